/*
 * Wraps one ProgressDialog the user cannot dismiss; showLoading shows it, and hideLoading cancels
 * it only while it is showing.
 */
package com.peltedor.premios.util

import android.app.ProgressDialog
import android.content.Context

class Loading(context: Context) {

    var progressDialog = ProgressDialog(context).apply {
        setMessage("Loading...")
        setCancelable(false)
    }

    fun showLoading() {
        progressDialog.show()
    }

    fun hideLoading() {
        if (progressDialog.isShowing) {
            progressDialog.cancel()

        }
    }

}
