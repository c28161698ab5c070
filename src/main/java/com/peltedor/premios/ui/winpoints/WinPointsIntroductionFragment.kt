/*
 * Shows an introduction screen with two image buttons. The start button moves to the quiz screen
 * through a navigation graph action, and the back button pops the back stack.
 */
package com.peltedor.premios.ui.winpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.peltedor.premios.R

class WinPointsIntroductionFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_win_points_introduction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set in onViewCreated, where requireView is non-null. The action id must be defined for
        // this fragment's destination in the navigation graph, or navigate throws.
        requireView().findViewById<ImageView>(R.id.start).setOnClickListener {
            findNavController().navigate(R.id.action_winPointsIntroductionFragment_to_winPointsQuizFragment)
        }
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            findNavController().navigateUp()
        }

    }

}
