package com.peltedor.premios.db

import android.content.Context
import org.json.JSONArray

/**
 * Lists of strings kept in SharedPreferences, in the order they were stored.
 */
class TinyDB(context: Context) {
    private val prefs = context.getSharedPreferences("tinydb", Context.MODE_PRIVATE)

    fun getListString(key: String): ArrayList<String> {
        // A key never stored reads as "[]", an empty list.
        val json = JSONArray(prefs.getString(key, "[]"))
        return (0 until json.length()).mapTo(ArrayList()) { json.getString(it) }
    }

    fun putListString(key: String, list: ArrayList<String>) {
        // apply writes to disk later, but reads see the new list at once.
        prefs.edit().putString(key, JSONArray(list).toString()).apply()
    }
}
