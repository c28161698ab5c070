/*
 * Signs up a new user from the name, email and password fields. Once all three are non-empty, it
 * creates a Firebase Auth account and then writes a Users document keyed by that account's uid,
 * holding only the name and email. It moves to the home screen only after both async steps
 * succeed. The loading indicator is shown before the auth call and hidden on every completion
 * branch. A login link navigates back to the login screen.
 */
package com.peltedor.premios.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.peltedor.premios.R
import com.peltedor.premios.util.Loading
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class RegisterFragment : Fragment() {
    /**
     * The lateinit fields are assigned in init. Using them before init runs throws an
     * uninitialized-property exception.
     */
    lateinit var auth: FirebaseAuth
    lateinit var db: FirebaseFirestore
    lateinit var loading: Loading
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the listeners are attached, since registerUser relies on auth, db and
        // loading.
        init()
        requireView().findViewById<ImageView>(R.id.continue_btn).setOnClickListener {
            // Only checks for zero length, so a field holding just spaces passes. Any empty field
            // gives the same toast.
            if (requireView().findViewById<EditText>(R.id.name).text.isNotEmpty()) {
                if (requireView().findViewById<EditText>(R.id.email).text.isNotEmpty()) {
                    if (requireView().findViewById<EditText>(R.id.password).text.isNotEmpty()) {
                        registerUser(
                            requireView().findViewById<EditText>(R.id.name).text.toString(),
                            requireView().findViewById<EditText>(R.id.email).text.toString(),
                            requireView().findViewById<EditText>(R.id.password).text.toString()
                        )
                    } else
                        Toast.makeText(requireContext(), "Enter all details", Toast.LENGTH_SHORT).show()
                } else
                    Toast.makeText(requireContext(), "Enter all details", Toast.LENGTH_SHORT).show()
            } else
                Toast.makeText(requireContext(), "Enter all details", Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<TextView>(R.id.login).setOnClickListener {
            findNavController().navigate(R.id.action_registerFragment_to_loginFragment)
        }
    }

    private fun init() {
        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        loading = Loading(requireContext())
    }

    private fun registerUser(name: String, email: String, pass: String) {
        loading.showLoading()
        // Completes asynchronously. The loading indicator stays up until either this failure
        // branch or addUserToDatabase hides it.
        auth.createUserWithEmailAndPassword(email, pass).addOnCompleteListener {
            if (it.isSuccessful) {
                // The new account's uid becomes the document id, which ties the profile record to
                // the auth user.
                addUserToDatabase(it.result!!.user!!.uid, name, email, pass)
            } else {
                Toast.makeText(
                    requireContext(),
                    "Error -> ${it.exception!!.message}",
                    Toast.LENGTH_SHORT
                ).show()
                // Hiding here keeps the form usable for another attempt after a failed sign-up.
                loading.hideLoading()
            }
        }
    }

    private fun addUserToDatabase(id: String, name: String, email: String, pass: String) {
        val tempUser = hashMapOf<String, Any>()
        tempUser["name"] = name
        tempUser["email"] = email
        // set writes the whole map at this id, replacing any document already there.
        db.collection("Users").document(id).set(tempUser).addOnCompleteListener {
            if (it.isSuccessful) {

                loading.hideLoading()
                // Navigation waits for the Firestore write, so the home screen is reached only
                // with a stored profile.
                findNavController().navigate(R.id.action_registerFragment_to_homeFragment)
            } else {
                Toast.makeText(
                    requireContext(),
                    "Error -> ${it.exception!!.message}",
                    Toast.LENGTH_SHORT
                ).show()
                loading.hideLoading()
            }
        }
    }
}
