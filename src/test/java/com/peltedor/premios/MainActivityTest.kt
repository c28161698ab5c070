/*
 * Robolectric tests that drive MainActivity through its register, login, home, quiz, zero-lives
 * and extra-points flows by typing, tapping and reading views. They share state with the app
 * through the in-memory FirebaseAuth and FirebaseFirestore singletons, SharedPreferences (via
 * Utils and TinyDB) and the main looper. Each test calls start() or home() first, then uses tap(),
 * which idles the looper so posted task listeners and navigation have run before the next
 * assertion.
 */
package com.peltedor.premios

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.peltedor.premios.db.TinyDB
import com.peltedor.premios.util.Utils
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * This is a getter rather than a stored value, so after controller.recreate() it returns the
     * new activity instance.
     */
    private val activity get() = controller.get()
    /**
     * idle() runs the tasks already posted, and idleFor() moves the clock forward and runs
     * whatever falls due, which is how the countdowns are tested.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * This is the same singleton the app reads, so documents written here are what the app's
     * queries return.
     */
    private val db = FirebaseFirestore.getInstance()
    /**
     * A random address per test keeps each test's account apart in the shared auth store, which
     * rejects an email that already exists.
     */
    private val email = "${UUID.randomUUID()}@mail.com"

    private fun start() {
        // setup() takes the activity through create, start and resume, and idling lets the start
        // destination settle.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        looper.idle()
    }

    /**
     * findViewById returns the first match in the whole hierarchy, so for list rows it finds the
     * first row.
     */
    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    private fun tap(id: Int) {
        view<View>(id).performClick()
        // Task listeners are posted to the main looper, so without this idle a click's result
        // would not yet be visible.
        looper.idle()
    }

    /**
     * The !! fails the test if the graph has no current destination.
     */
    private fun at() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun icon(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId
    /**
     * This pops the next started intent; if none was started, reading its action throws.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity.let { it.action to it.dataString }

    private fun register(password: String) {
        type(R.id.name, "Ana")
        type(R.id.email, email)
        type(R.id.password, password)
        tap(R.id.continue_btn)
    }

    /**
     * "secret1" has seven characters, above the six the auth stub requires, so registration
     * succeeds and lands on home.
     */
    private fun home() {
        start()
        register("secret1")
    }

    @Test
    fun startsOnRegisterScreen() {
        start()
        for (id in listOf(R.id.name, R.id.email, R.id.password, R.id.continue_btn)) {
            assertEquals(View.VISIBLE, view<View>(id).visibility)
        }
    }

    @Test
    fun registerWritesTheUserAndGoesHome() {
        start()
        type(R.id.name, "Ana")
        tap(R.id.continue_btn)
        assertEquals("Enter all details", toast())
        // "12345" has five characters, so the stub refuses it and the screen stays on register.
        register("12345")
        assertTrue(toast().startsWith("Error -> "))
        assertEquals(R.id.registerFragment, at())
        register("secret1")
        assertEquals(R.id.homeFragment, at())
        // result is available at once because the stub's tasks complete immediately, and each
        // document comes back as a copy of its map.
        val users = db.collection("Users").get().result.map { it.data }
        // The check compares whole maps, so the user document must hold exactly these two fields.
        assertTrue(mapOf("name" to "Ana", "email" to email) in users)
    }

    @Test
    fun loginLinkSignsInARegisteredAccount() {
        // The account exists before the app starts because the stub's create completes
        // synchronously.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        start()
        tap(R.id.login)
        type(R.id.email, email)
        // A known email with the wrong password fails as "Wrong password.", and the login screen
        // stays.
        type(R.id.password, "secret2")
        tap(R.id.continue_btn)
        assertTrue(toast().startsWith("Error -> "))
        assertEquals(R.id.loginFragment, at())
        type(R.id.password, "secret1")
        tap(R.id.continue_btn)
        assertEquals(R.id.homeFragment, at())
    }

    @Test
    fun homeOpensBothWinPointsScreensAndBackReturns() {
        home()
        tap(R.id.win_points_btn)
        assertEquals(R.id.winPointsIntroductionFragment, at())
        tap(R.id.back)
        tap(R.id.win_extra_points_btn)
        assertEquals(R.id.winPointExtraFragment, at())
        tap(R.id.back)
        assertEquals(R.id.homeFragment, at())
    }

    @Test
    fun quizPaysRightAnswersAndTakesLivesForWrongOnesAndTimeOuts() {
        home()
        tap(R.id.win_points_btn)
        // Only this test fills "Quiz", so it is still empty here: no question, no countdown.
        tap(R.id.start)
        // Neither the tap nor 11 seconds costs a life, so live stays at Utils' default of 3.
        tap(R.id.a)
        looper.idleFor(Duration.ofSeconds(11))
        assertEquals(3, Utils(activity).live)
        activity.onBackPressedDispatcher.onBackPressed()
        looper.idle()
        for (i in 1..2) {
            db.collection("Quiz").document("q$i").set(
                mapOf("ques" to "Q$i", "a" to "A$i", "b" to "B$i", "c" to "C$i", "d" to "D$i", "ans" to "a", "img" to "")
            )
        }
        // No idle follows the click, so the question load is still pending when the activity is
        // recreated.
        view<View>(R.id.start).performClick()
        controller.recreate() // the phone turns while the questions load
        looper.idle()
        assertEquals(listOf("Q1", "A1", "B1", "C1", "D1"), listOf(R.id.ques, R.id.a, R.id.b, R.id.c, R.id.d).map(::text))
        assertEquals(R.drawable.ic_live_three, icon(R.id.life_line))
        val utils = Utils(activity)
        tap(R.id.a)
        // A second tap on the right answer within the 300 ms before the next question leaves coins
        // at 100, starting from the default 0.
        tap(R.id.a)
        assertEquals(100, utils.coins)
        assertEquals(
            ContextCompat.getColor(activity, R.color.text_green),
            view<MaterialCardView>(R.id.a_card).cardBackgroundColor.defaultColor
        )
        looper.idleFor(Duration.ofMillis(300))
        assertEquals("Q2", text(R.id.ques))
        // The correct answer is "a", so "b" costs a life: 3 becomes 2, and the icon changes with
        // it.
        tap(R.id.b)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(2, utils.live)
        assertEquals(R.drawable.ic_live_two, icon(R.id.life_line))
        // 11 seconds without an answer count as a timeout and take one more life.
        looper.idleFor(Duration.ofSeconds(11))
        assertEquals(1, utils.live)
        tap(R.id.b)
        // The last life lost sends the user to the zero-lives screen.
        assertEquals(0, utils.live)
        assertEquals(R.id.zeroLiveFragment, at())
    }

    @Test
    fun zeroLivesGivesLivesForTheRightKeyThenWaits() {
        db.collection("Links").document("l1").set(
            mapOf("key" to "K1", "link" to "https://example.com/k1", "randomLinks" to listOf<String>())
        )
        home()
        val utils = Utils(activity)
        // This writes through Utils.setLive, so the app reads 0 when start is tapped.
        utils.live = 0
        tap(R.id.win_points_btn)
        tap(R.id.start)
        assertEquals(R.id.zeroLiveFragment, at())
        tap(R.id.visit_card)
        assertEquals(Intent.ACTION_VIEW to "https://example.com/k1", opened())
        tap(R.id.continue_btn)
        assertEquals("Key can't be empty, Try Again", toast())
        type(R.id.key_et, "K2")
        tap(R.id.continue_btn)
        assertEquals("Wrong Key, Try Again", toast())
        type(R.id.key_et, "K1")
        tap(R.id.continue_btn)
        // The matching key restores 3 lives and returns to the intro screen.
        assertEquals("3 Lives added Successfully.", toast())
        assertEquals(3, utils.live)
        assertEquals(R.id.winPointsIntroductionFragment, at())
        utils.live = 0
        tap(R.id.start)
        assertEquals(R.id.zeroLiveTimerFragment2, at())
        // The wait is running by now, and just under 86,400,000 ms are left, which gives 1,439
        // whole minutes, shown as 23 h 59 min.
        assertEquals("Try again in 23 h 59 min", text(R.id.time_left))
    }

    @Test
    fun extraPointsLinkPaysOnReturnAndLeavesTheList() {
        db.collection("win_points_extra").document("e1").set(mapOf("type" to "tiktok", "link" to "l1", "key" to "k1"))
        db.collection("win_points_extra").document("e2").set(mapOf("type" to "youtube", "link" to "https://y.t/2", "key" to "k2"))
        db.collection("win_points_extra").document("e3").set(mapOf("type" to "insta", "link" to "https://i.g/3", "key" to "k3"))
        home()
        // k1 is marked as already visited, so only e2 and e3 are listed, with e2 first.
        TinyDB(activity).putListString("webLink", arrayListOf("k1"))
        Utils(activity).setCoin(50)
        tap(R.id.win_extra_points_btn)
        assertEquals(2, view<RecyclerView>(R.id.recyclerView).childCount)
        assertEquals(R.drawable.youtube_img, icon(R.id.linkChannel))
        assertEquals("50", text(R.id.coin))
        tap(R.id.linkChannel)
        // Tapping the row appends its key before the link opens.
        assertEquals(listOf("k1", "k2"), TinyDB(activity).getListString("webLink"))
        assertEquals(Intent.ACTION_VIEW to "https://y.t/2", opened())
        controller.pause().resume()
        // Resuming after the visit pays 200 coins, so 50 becomes 250.
        assertEquals("250", text(R.id.coin))
        tap(R.id.back)
        looper.idleFor(Duration.ofSeconds(5))
        // With k1 and k2 visited, only the insta entry remains.
        tap(R.id.win_extra_points_btn)
        val list = view<RecyclerView>(R.id.recyclerView)
        assertEquals(R.drawable.insta_img, icon(R.id.linkChannel))
        tap(R.id.linkChannel)
        tap(R.id.linkChannel)
        looper.idleFor(Duration.ofSeconds(5))
        // Once the last entry has been visited, the list hides and the empty layout shows.
        assertEquals(View.VISIBLE, view<View>(R.id.emptyLayout).visibility)
        assertEquals(View.GONE, list.visibility)
    }
}
