package com.peltedor.premios.util

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    // Created on first use, once the fragment is attached to an activity
    private val loading by lazy { Loading(requireActivity()) }
    /**
     * Throws if called before the fragment is attached.
     */
    fun showLoading() {
        loading.showLoading()
    }

    fun hideLoading() {
        loading.hideLoading()
    }
}
