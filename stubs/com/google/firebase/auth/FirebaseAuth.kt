// Stand-in for Firebase Authentication, which is not served here: accounts are kept in memory for as
// long as the app runs. Only the members the app calls.
package com.google.firebase.auth

import android.util.Patterns
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser(val uid: String)

class AuthResult(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    private val passwords = HashMap<String, String>()
    private val users = HashMap<String, FirebaseUser>()

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = when {
        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> fail("Email address is not valid.")
        password.length < 6 -> fail("Password must have at least 6 characters.")
        email in users -> fail("An account with this email already exists.")
        else -> {
            passwords[email] = password
            users[email] = FirebaseUser(UUID.randomUUID().toString())
            Tasks.forResult(AuthResult(users[email]))
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = when {
        email !in users -> fail("No account with this email.")
        passwords[email] != password -> fail("Wrong password.")
        else -> Tasks.forResult(AuthResult(users[email]))
    }

    /**
     * Failures are plain Exceptions carrying only a message, unlike Firebase, which fails with
     * typed exceptions such as FirebaseAuthWeakPasswordException.
     */
    private fun fail(message: String) = Tasks.forException<AuthResult>(Exception(message))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
