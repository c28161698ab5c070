/*
 * Runs a timed multiple-choice quiz built from the Firestore "Quiz" collection, spending stored
 * lives and awarding coins through Utils. onViewCreated creates the helpers first. setLives then
 * reads the saved life count and, if lives remain, getAllQues loads the questions, starts an
 * 11-second countdown and shows the first one. Each tap goes through checkAns, which colours the
 * card, restarts the countdown, adjusts coins or lives and, after a short delay, calls getQues.
 * lifeLine mirrors utils.live, and reaching zero through wrong answers or timeouts cancels the
 * timer and opens the zero-lives screen.
 */
package com.peltedor.premios.ui.winpoints

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.peltedor.premios.R
import com.peltedor.premios.model.Ques
import com.peltedor.premios.util.Loading
import com.peltedor.premios.util.Utils
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WinPointsQuizFragment : Fragment() {

    /**
     * Working copy of utils.live, loaded by setLives and lowered by minusLife, which writes each
     * new value back.
     */
    var lifeLine = 0
    /**
     * Index of the next question in quesList; getQues advances it after each display and wraps it
     * to 0.
     */
    var counter = 0
    lateinit var correctAns :String
    var quesList   = arrayListOf<Ques>()
    var timer : CountDownTimer?= null
    /**
     * Pending delayed switch to the next question; while it is active, checkAns ignores taps, so
     * one question can't be answered twice.
     */
    var nextQues: Job? = null
    lateinit var db: FirebaseFirestore
    lateinit var loading : Loading
    lateinit var utils: Utils


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_win_points_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before setLives, which reads utils, and before getAllQues, which uses db and
        // loading.
        init()

        setLives()
        // Each option passes its letter, compared with the ans field, and its card so that card
        // can be coloured.
        requireView().findViewById<TextView>(R.id.a).setOnClickListener {
            checkAns("a", requireView().findViewById(R.id.a_card))
        }
        requireView().findViewById<TextView>(R.id.b).setOnClickListener {
            checkAns("b", requireView().findViewById(R.id.b_card))
        }
        requireView().findViewById<TextView>(R.id.c).setOnClickListener {
            checkAns("c", requireView().findViewById(R.id.c_card))
        }
        requireView().findViewById<TextView>(R.id.d).setOnClickListener {
            checkAns("d", requireView().findViewById(R.id.d_card))
        }



    }

    private fun setLives() {
        lifeLine =utils.live
        Log.d("TAG", "setLives: $lifeLine")
        // Cases 3, 2 and 1 differ only in the icon; any other value, including 0, negatives or
        // values above 3, skips loading and goes to the zero-lives screen.
        when(lifeLine){
            3-> {
                requireView().findViewById<ImageView>(R.id.life_line).setImageResource(R.drawable.ic_live_three)
                getAllQues()
            }
            2->{
                requireView().findViewById<ImageView>(R.id.life_line).setImageResource(R.drawable.ic_live_two)
                getAllQues()
            }
            1->{
                requireView().findViewById<ImageView>(R.id.life_line).setImageResource(R.drawable.ic_live_one)
                getAllQues()
            }

            else -> {
                requireView().findViewById<ImageView>(R.id.life_line).setImageResource(R.drawable.ic_live_zero)
                findNavController().navigate(R.id.action_winPointsQuizFragment_to_zeroLiveFragment)

            }
        }
    }


    /**
     * Compares against correctAns, which is first set by getQues after the questions load; a tap
     * before that, or while the next question is pending, is ignored.
     */
    private fun checkAns(ans: String, card: MaterialCardView) {
        if (!::correctAns.isInitialized || nextQues?.isActive == true) return
        // Both branches restart the countdown, so the next question gets a fresh 11 seconds.
        if(correctAns == ans){
            restartTimer()
            greenColorCard(card)
            giveCoin()

        }else{
            restartTimer()
            minusLife()
            redColorCard(card)

        }
        // The job is tied to the view lifecycle, so it is cancelled if the view is destroyed
        // during the 300 ms delay; meanwhile the coloured card stays visible until resetButton
        // restores purple.
        nextQues = viewLifecycleOwner.lifecycleScope.launch {
            delay(300)
            getQues()
        }

    }

    private fun giveCoin() {
        // Each correct answer adds 100 to the stored total, e.g. 250 becomes 350.
        utils.setCoin(utils.coins + 100)
    }

    private fun greenColorCard(card: MaterialCardView) {
        val color = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.text_green))
        card.setCardBackgroundColor(color)
    }
    private fun redColorCard(card: MaterialCardView) {
        val color = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.red))
        card.setCardBackgroundColor(color)
    }


    /**
     * Reads every document in the "Quiz" collection in a single call. Missing fields become the
     * text "null" through toString(). The countdown only starts after a successful load that
     * holds at least one question.
     */
    private fun getAllQues() {
        loading.showLoading()

        db.collection("Quiz").get().addOnCompleteListener {
            // The query completes asynchronously; if the view is gone by then, the result is
            // dropped so the requireView calls below don't throw.
            if (view == null) return@addOnCompleteListener
            if (it.isSuccessful) {
                // quesList is appended to, not cleared, and keeps the order the query returns.
                for (x in it.result!!) {
                    val ques = Ques(
                        x.data["ques"].toString(),
                        x.data["a"].toString(),
                        x.data["b"].toString(),
                        x.data["c"].toString(),
                        x.data["d"].toString(),
                        x.data["ans"].toString(),
                        x.data["img"].toString()
                    )
                    quesList.add(ques)
                }
                if (quesList.isEmpty()) {
                    loading.hideLoading()
                    return@addOnCompleteListener
                }
                startTimer()
                loading.hideLoading()
                getQues()

            } else {
                // On failure the loader is hidden, a toast shows the message, and no timer or
                // question starts.
                loading.hideLoading()
                Toast.makeText(requireContext(), "Error " + it.exception!!.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
    private fun getQues(){

        // Wraps around, so the questions repeat in order. getAllQues calls nothing here for an
        // empty list, so index 0 exists.
        if(counter >= quesList.size){
            counter = 0
        }
        Log.d("TAGQues", "getQues: upper aya ")
        val ques = quesList[counter]
        Log.d("TAGQues", "getQues: ander aya ")
        requireView().findViewById<TextView>(R.id.ques).text = ques.ques
        requireView().findViewById<TextView>(R.id.a).text    = ques.a
        requireView().findViewById<TextView>(R.id.b).text    = ques.b
        requireView().findViewById<TextView>(R.id.c).text    = ques.c
        requireView().findViewById<TextView>(R.id.d).text    = ques.d
        // Holds the right option's letter, matched literally against "a" to "d" in checkAns.
        correctAns       = ques.ans
        // Incremented after use; with 3 questions the order is 0, 1, 2, then wraps to 0.
        counter++
        resetButton()
    }

    /**
     * Restores all four cards to purple, clearing the green or red left by checkAns.
     */
    private fun resetButton() {
        val color = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.purple))
        requireView().findViewById<MaterialCardView>(R.id.a_card).setCardBackgroundColor(color)
        requireView().findViewById<MaterialCardView>(R.id.b_card).setCardBackgroundColor(color)
        requireView().findViewById<MaterialCardView>(R.id.c_card).setCardBackgroundColor(color)
        requireView().findViewById<MaterialCardView>(R.id.d_card).setCardBackgroundColor(color)
    }
  /**
   * Decrements lifeLine, stores it in utils.live and updates the icon, so from 3 a miss leaves 2.
   * A result of 0 or below stores 0 and stops the quiz. The case 3 is reached only if lifeLine
   * started above 3.
   */
  fun minusLife() {
      lifeLine--

      when(lifeLine){
          3->{
              utils.live = 3
              requireView().findViewById<ImageView>(R.id.life_line).setImageResource(R.drawable.ic_live_three)
          }
          2->{
              utils.live = 2
              requireView().findViewById<ImageView>(R.id.life_line).setImageResource(R.drawable.ic_live_two)
          }
          1->{
              utils.live = 1
              requireView().findViewById<ImageView>(R.id.life_line).setImageResource(R.drawable.ic_live_one)
          }
          else->{
              utils.live = 0
              requireView().findViewById<ImageView>(R.id.life_line).setImageResource(R.drawable.ic_live_zero)
              stopQuiz()

          }
      }

  }

    /**
     * Clears isTimerRunning before cancelling, so later restartTimer calls do nothing; timer!!
     * relies on startTimer having run.
     */
    private fun stopQuiz() {
        isTimerRunning = false
        timer!!.cancel()
        findNavController().navigate(R.id.action_winPointsQuizFragment_to_zeroLiveFragment)

    }

    private fun init() {
        db = FirebaseFirestore.getInstance()
        loading= Loading(requireContext())
        utils = Utils(requireContext())
    }

    /**
     * Set on the first tick and cleared by stopQuiz; restartTimer acts only while it is true.
     */
    var isTimerRunning = false
    private fun startTimer() {

        // Runs 11000 ms with a tick each 1000 ms; each tick shows whole seconds left by integer
        // division, so 10500 ms shows 10.
        timer = object : CountDownTimer(11000,1000 ){
            override fun onTick(millisUntilFinished: Long) {
                isTimerRunning = true
                val value = millisUntilFinished/1000
                Log.d("TAGValue", "onTick: $value")
                requireView().findViewById<TextView>(R.id.coin).text  = value.toString()

            }
            // On timeout the next question is shown, the countdown restarts and a life is lost, as
            // with a wrong answer but without colouring a card.
            override fun onFinish() {
                getQues()
                restartTimer()
                minusLife()

            }
        }
        timer!!.start()

    }
    /**
     * Cancel then start reuses the same CountDownTimer from the full 11 seconds; before the first
     * tick, or after stopQuiz, it does nothing.
     */
    fun restartTimer() {
        if (timer != null && isTimerRunning) {
            timer!!.cancel()
            timer!!.start()
        }
    }


    override fun onStop() {
        super.onStop()
        Log.d("TAGQues", "onStop: ")
        // Stops ticks while the fragment is not visible. isTimerRunning stays true, so the next
        // answer's restartTimer starts the countdown again.
        timer?.cancel()

    }
}
