/*
 * Shows a list of extra-point entries read from the Firestore "win_points_extra" collection,
 * leaving out any whose key is already in the list stored locally under "webLink". onViewCreated
 * calls init first, which builds Firestore, the loading dialog, utils, the adapter with its click
 * handler, and the stored keys. It then shows the coin balance and fetches. The fetch fills
 * winPointsExtra and hands it to the adapter, or shows the empty layout when nothing remains. A
 * clicked entry is removed five seconds later, and the companion flag givePoints, when set,
 * credits 200 coins on the next resume.
 */
package com.peltedor.premios.ui.winpointextra

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.peltedor.premios.R
import com.peltedor.premios.adapter.WinExtraPointAdaptor
import com.peltedor.premios.db.TinyDB
import com.peltedor.premios.model.WinPointExtra
import com.peltedor.premios.util.Loading
import com.peltedor.premios.util.Utils
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WinPointExtraFragment : Fragment() {

    lateinit var winExtraPointAdaptor: WinExtraPointAdaptor
    lateinit var db: FirebaseFirestore
    lateinit var utils : Utils
    lateinit var loading : Loading
    lateinit var tinyDB: TinyDB


    /**
     * Holds the filtered fetch result, and this same list object is passed to the adapter;
     * getAllLinks clears it before each fetch so entries never pile up across calls.
     */
    var winPointsExtra = ArrayList<WinPointExtra>()
    /**
     * Filled in init from TinyDB under "webLink"; getAllLinks drops any document whose key equals
     * one of these strings.
     */
    var webLinks = ArrayList<String>()


    companion object{
        // Shared by all instances rather than held per fragment; onResume turns it into one
        // 200-coin credit and resets it, so a single set pays only once.
        var givePoints = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       return inflater.inflate(R.layout.fragment_win_point_extra, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, because utils, db, loading and webLinks are lateinit and are read on the
        // following lines.
        init()

        requireView().findViewById<TextView>(R.id.coin).text = utils.coins.toString()

        getAllLinks()

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            findNavController().navigateUp()
        }

    }

    private fun getAllLinks() {

        loading.showLoading()
        winPointsExtra.clear()
        db.collection("win_points_extra").get().addOnCompleteListener {
            // The Firestore callback can arrive after the view is destroyed, and returning here
            // keeps the requireView calls below from throwing.
            if (view == null) return@addOnCompleteListener
            if (it.isSuccessful) {

                for(doc in it.result){
                    // Skip entries whose key is already among the stored web links
                    if (!webLinks.any { x -> x== doc.data?.get("key").toString() }){

                        // A missing field is stored as the text "null", since toString on a null
                        // value yields that. Example: stored keys ["a"] and documents keyed "a"
                        // and "b" leave one entry, for "b".
                        winPointsExtra.add(WinPointExtra(
                            doc.data?.get("type").toString(),
                            doc.data?.get("link").toString(),
                            doc.data?.get("key").toString()
                        ))
                    }

                }

                // The loading dialog is hidden on every path: by setUpAdapter when there are
                // entries, and directly in the other two branches.
                if (winPointsExtra.size > 0){
                    Log.d("TAGGER", "getAllLinks: "+winPointsExtra.size)

                    setUpAdapter(winPointsExtra)
                }else{
                    loading.hideLoading()

                    requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }





            } else {
                loading.hideLoading()
                Toast.makeText(requireContext(), "Error ${it.exception!!.message}", Toast.LENGTH_SHORT)
                    .show()
            }

        }
    }

    private fun setUpAdapter(winPointsExtra: ArrayList<WinPointExtra>) {
        // The adapter receives the fragment's own list, and notifyDataSetChanged then redraws
        // every row.
        winExtraPointAdaptor.submitList(winPointsExtra)
        winExtraPointAdaptor.notifyDataSetChanged()
        loading.hideLoading()

    }

    private fun init(){
        db = FirebaseFirestore.getInstance()
        loading = Loading(requireContext())
        utils = Utils(requireContext())
        winExtraPointAdaptor = WinExtraPointAdaptor()
        winExtraPointAdaptor.setUpOnItemClickListener(object : WinExtraPointAdaptor.OnItemClickListener{
            override fun itemClicked(position: Int) {

                // After five seconds, drop the clicked entry and refresh the coin count. The
                // coroutine is tied to the view lifecycle, so it is dropped if the screen goes
                // first. The entry is kept, not its position, which an earlier removal can shift.
                val item = winExtraPointAdaptor.winPointsList[position]
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(5000)
                    val index = winExtraPointAdaptor.winPointsList.indexOf(item)
                    // A negative index means the entry is already gone, for example when the same
                    // row was clicked twice and the first coroutine removed it.
                    if (index < 0) return@launch
                    winExtraPointAdaptor.winPointsList.removeAt(index)
                    winExtraPointAdaptor.notifyItemRemoved(index)
                    winExtraPointAdaptor.notifyDataSetChanged()
                    // Re-reads the balance from utils, so any coins credited during the delay are
                    // shown.
                    requireView().findViewById<TextView>(R.id.coin).text = utils.coins.toString()

                    if (winExtraPointAdaptor.winPointsList.size ==0
                        ){
                        requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                }





            }

        })
        // requireView is non-null here only because init is called from onViewCreated, after the
        // layout has been inflated.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = winExtraPointAdaptor

        tinyDB = TinyDB(requireContext())
        webLinks = tinyDB.getListString("webLink")
    }

    override fun onResume() {
        super.onResume()

        // onResume also runs after the first onViewCreated, so utils is already set. Example: a
        // balance of 300 with the flag set shows 500, and the flag is cleared.
        if (givePoints){
            utils.setCoin(utils.coins+200)
            requireView().findViewById<TextView>(R.id.coin).text = utils.coins.toString()
            givePoints = false
        }
    }

}
