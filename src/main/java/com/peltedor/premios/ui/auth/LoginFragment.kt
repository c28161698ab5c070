/*
 * Login screen that reads an email and password, signs in through FirebaseAuth with a Loading
 * indicator shown, then moves to home on success or toasts the failure message. The click handler
 * calls loginUser, and the task listener ends the flow.
 */
package com.peltedor.premios.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.peltedor.premios.R
import com.peltedor.premios.util.Loading
import com.google.firebase.auth.FirebaseAuth

class LoginFragment : Fragment() {
    /**
     * Both fields are assigned in onViewCreated, so they exist only after the view is created; the
     * click handler and loginUser rely on that order.
     */
    lateinit var auth: FirebaseAuth
    lateinit var loading: Loading

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        auth = FirebaseAuth.getInstance()
        loading = Loading(requireContext())
        requireView().findViewById<ImageView>(R.id.continue_btn).setOnClickListener {
            // The fields are read at click time, not at setup, so the text typed last is what gets
            // sent.
            val email = requireView().findViewById<EditText>(R.id.email).text.toString()
            val pass = requireView().findViewById<EditText>(R.id.password).text.toString()
            // Only empty strings are rejected, so an entry of spaces alone still goes to
            // FirebaseAuth.
            if (email.isNotEmpty() && pass.isNotEmpty()) {
                loginUser(email, pass)
            } else
                Toast.makeText(requireContext(), "Enter all details", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loginUser(email: String, pass: String) {
        // The indicator is shown before the call and hidden first thing in the listener, so it
        // goes away on success and on failure alike.
        loading.showLoading()
        auth.signInWithEmailAndPassword(email, pass).addOnCompleteListener {
            loading.hideLoading()
            if (it.isSuccessful) {
                findNavController().navigate(R.id.action_loginFragment_to_homeFragment)
            } else {
                // The failed task's exception supplies the text; with the in-memory auth below, a
                // wrong password gives "Error -> Wrong password.".
                Toast.makeText(
                    requireContext(),
                    "Error -> ${it.exception!!.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
