/*
 * Shows a list of extra-point links as tappable icons in a RecyclerView, picking each icon from
 * the item's type. A tap appends the item's key to the "webLink" string list in TinyDB, sets
 * WinPointExtraFragment.givePoints to true, opens the link with an ACTION_VIEW intent, then calls
 * the listener with the position. submitList only swaps the list reference and makes no notify
 * call.
 */
package com.peltedor.premios.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.peltedor.premios.R
import com.peltedor.premios.db.TinyDB
import com.peltedor.premios.model.WinPointExtra
import com.peltedor.premios.ui.winpointextra.WinPointExtraFragment

class WinExtraPointAdaptor(): RecyclerView.Adapter<WinExtraPointAdaptor.Views>() {

    /**
     * Lateinit, so a tap before setUpOnItemClickListener throws once the click handler reaches the
     * callback.
     */
    lateinit var onItemClick: OnItemClickListener
    var winPointsList : ArrayList<WinPointExtra> = ArrayList()
    lateinit var context: Context
    lateinit var tinyDB: TinyDB


    interface OnItemClickListener{
        fun itemClicked(position: Int)
    }

    fun submitList(winPointExtraList: ArrayList<WinPointExtra>){
        winPointsList = winPointExtraList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Views {
        // Setting context and tinyDB here means both exist before any bind uses them.
        context = parent.context
        tinyDB = TinyDB(context)
        return Views(LayoutInflater.from(parent.context).inflate(R.layout.layout_link, parent, false))
    }

    override fun onBindViewHolder(holder: Views, position: Int) {
        holder.itemAction(winPointsList[position])
        // The handler uses the position captured at bind time, not the holder's current position.
        holder.itemView.findViewById<ImageView>(R.id.linkChannel).setOnClickListener {
            // No check for an existing key, so a repeated tap stores the same key again.
            var webLinksList: ArrayList<String> = tinyDB.getListString("webLink")
            webLinksList.add(winPointsList[position].key)
            tinyDB.putListString("webLink", webLinksList)
            WinPointExtraFragment.givePoints = true
            val openLink = Intent(Intent.ACTION_VIEW, Uri.parse(winPointsList[position].link))
            context.startActivity(openLink)
            onItemClick.itemClicked(position)

        }
    }

    class Views(itemView: View): RecyclerView.ViewHolder(itemView){
        fun itemAction(winPointExtra: WinPointExtra){
            // A type outside these five keeps whatever image the view already had, including one
            // from an earlier bind.
            when(winPointExtra.type){
                "youtube"-> itemView.findViewById<ImageView>(R.id.linkChannel).setImageResource(R.drawable.youtube_img)
                "tiktok" -> itemView.findViewById<ImageView>(R.id.linkChannel).setImageResource(R.drawable.tiktok_img)
                "whatsapp_a" -> itemView.findViewById<ImageView>(R.id.linkChannel).setImageResource(R.drawable.whatsapp_ami)
                "whatsapp_g" -> itemView.findViewById<ImageView>(R.id.linkChannel).setImageResource(R.drawable.whatsapp_grpos)
                "insta" -> itemView.findViewById<ImageView>(R.id.linkChannel).setImageResource(R.drawable.insta_img)
            }
        }

    }

    fun setUpOnItemClickListener(onItemClickListener: OnItemClickListener){
        this.onItemClick = onItemClickListener
    }

    override fun getItemCount(): Int {
        return winPointsList.size
    }
}
