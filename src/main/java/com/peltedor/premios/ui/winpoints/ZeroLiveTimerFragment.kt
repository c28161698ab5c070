/*
 * Screen that shows how much of the 24-hour wait from Utils is left, in hours and minutes, and
 * whose back button pops it off the navigation stack.
 */
package com.peltedor.premios.ui.winpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.peltedor.premios.R
import com.peltedor.premios.util.Utils

/**
 * Shown instead of the zero-lives screen while its 24-hour wait runs.
 */
class ZeroLiveTimerFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_zero_live_timer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getWaitLeft gives milliseconds, and integer division drops partial minutes: 5,000,000 ms
        // gives 83 min, shown as "1 h 23 min". When no wait runs, 0 ms shows "0 h 0 min".
        val minutes = Utils(requireContext()).waitLeft / 60000
        requireView().findViewById<TextView>(R.id.time_left).text =
            "Try again in ${minutes / 60} h ${minutes % 60} min"
        // navigateUp returns to whichever destination sits below this one.
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            findNavController().navigateUp()
        }
    }
}
