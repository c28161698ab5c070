/*
 * Shows a screen where the user enters a key to gain lives. On view creation it builds the
 * Firestore, loading and utility helpers. When utils.waitFor24Hour() returns true it navigates to
 * the timer screen; otherwise it reads every document of the "Links" collection, picks one at
 * random, stores its key and makes the visit card open that document's link. The continue button
 * compares the typed text with the stored key, and a match calls utils.setLive(3) and navigates
 * up.
 */
package com.peltedor.premios.ui.winpoints

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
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
import com.peltedor.premios.model.Links
import com.peltedor.premios.util.Loading
import com.peltedor.premios.util.Utils
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Random

class ZeroLiveFragment : Fragment() {

    lateinit var db: FirebaseFirestore
    /**
     * Filled only by getLink; an empty query result leaves it empty, so no key or card action is
     * ever set.
     */
    var linkList: ArrayList<Links> = arrayListOf()
    lateinit var loading: Loading
    /**
     * Stays null until setLink runs, so any non-empty entry made before the links load is rejected
     * as a wrong key.
     */
    var key: String? = null
    lateinit var utils: Utils


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_zero_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first because db, loading and utils are lateinit and are used by every step
        // below.
        init()
        if (utils.waitFor24Hour()) {
            findNavController().navigate(R.id.action_zeroLiveFragment_to_zeroLiveTimerFragment2)

        } else {
            getLink()
        }
        // Called with true after either branch, on every view creation.
        utils.waitFor24Hour(true)

        requireView().findViewById<ImageView>(R.id.continue_btn).setOnClickListener {
            if (!requireView().findViewById<EditText>(R.id.key_et).text.isNullOrEmpty()) {
                // Exact, case-sensitive string match against the key chosen in setLink.
                if (requireView().findViewById<EditText>(R.id.key_et).text.toString() == key) {
                    utils.setLive(3)
                    Toast.makeText(requireContext(), "3 Lives added Successfully.", Toast.LENGTH_SHORT)
                        .show()
                    findNavController().navigateUp()

                } else {
                    Toast.makeText(requireContext(), "Wrong Key, Try Again", Toast.LENGTH_SHORT)
                        .show()

                }
            } else {
                Toast.makeText(requireContext(), "Key can't be empty, Try Again", Toast.LENGTH_SHORT)
                    .show()

            }

        }
        requireView().findViewById<TextView>(R.id.not_intersted).setOnClickListener {
            findNavController().navigateUp()
        }


    }

    private fun getLink() {
        loading.showLoading()
        db.collection("Links").get().addOnCompleteListener { task ->
            if (view == null) return@addOnCompleteListener
            if (task.isSuccessful) {
                for (document in task.result!!) {
                    val key = document.data["key"].toString()
                    val link = document.data["link"].toString()
                    val randomIds: List<String> = document.data["randomLinks"] as List<String>
                    // Both boolean flags start false; randomLinks is carried over as stored.
                    linkList.add(Links(key, link, false, false, randomIds))

                }
                if (linkList.size > 0) {
                    // nextInt(n) returns 0 to n-1, so with 3 loaded links the index is 0, 1 or 2.
                    val random_index = Random().nextInt(linkList.size)
                    setLink(linkList[random_index])
                } else {
                    // Empty collection: the dialog closes, but key stays null and the card has no
                    // click action.
                    loading.hideLoading()
                }
            } else {
                loading.hideLoading()
                Toast.makeText(
                    requireContext(),
                    "Error ${task.exception!!.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun setLink(links: Links) {
        key = links.key
        Log.d("TAG", "setLink:$key ")
        // Only once this runs does tapping the card start an ACTION_VIEW intent for the chosen
        // link.
        requireView().findViewById<MaterialCardView>(R.id.visit_card).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(links.link)
            startActivity(intent)
        }
        // Closes the dialog that getLink opened, on the success path.
        loading.hideLoading()
    }

    private fun init() {

        db = FirebaseFirestore.getInstance()
        loading = Loading(requireContext())
        utils = Utils(requireContext())
    }
}
