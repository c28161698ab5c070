// Stand-in for Cloud Firestore, which is not served here: one in-memory store for the app, where what
// set writes, get returns in the order written. Only the members the app calls.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any>>>()

    fun collection(name: String) = CollectionReference(collections.getOrPut(name) { LinkedHashMap() })

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference(private val documents: LinkedHashMap<String, Map<String, Any>>) {
    fun document(id: String) = DocumentReference(documents, id)

    /**
     * Returned in write order; Firestore sorts query results by document ID by default.
     */
    fun get(): Task<QuerySnapshot> =
        Tasks.forResult(QuerySnapshot(documents.values.map { QueryDocumentSnapshot(HashMap(it)) }))
}

class DocumentReference(private val documents: LinkedHashMap<String, Map<String, Any>>, private val id: String) {
    fun set(data: Map<String, Any>): Task<Void> {
        documents[id] = HashMap(data)
        return Tasks.forResult(null)
    }
}

class QuerySnapshot(documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> by documents

class QueryDocumentSnapshot(val data: Map<String, Any>)
