package com.peltedor.premios

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnRegisterScreen() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        for (id in listOf(R.id.name, R.id.email, R.id.password, R.id.continue_btn)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
    }
}
