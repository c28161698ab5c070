/*
 * Home screen with two buttons that lead to the two win-points screens through the navigation
 * graph's actions from home.
 */
package com.peltedor.premios.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.peltedor.premios.R

class HomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both navigate calls use action ids that resolve only while home is the current
        // destination; NavController throws IllegalArgumentException when an action is not found
        // from where it stands.
        requireView().findViewById<Button>(R.id.win_points_btn).setOnClickListener {
            findNavController().navigate(R.id.action_homeFragment_to_winPointsIntroductionFragment)
        }
        requireView().findViewById<Button>(R.id.win_extra_points_btn).setOnClickListener {
            findNavController().navigate(R.id.action_homeFragment_to_winPointExtraFragment)
        }
    }
}
