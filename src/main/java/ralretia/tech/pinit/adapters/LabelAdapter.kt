/*
 * Shows labels as colored cards in a RecyclerView, keeping its own list that submitList replaces
 * whole. Each LabelHolder sets the label name and paints the card in the label color. It picks
 * black or white text to contrast with the card and shrinks the text when the small flag is true.
 * The interaction is handed to each holder.
 */
package ralretia.tech.pinit.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Label

class LabelAdapter(
    // when true, labels are drawn with smaller text
    private val smallVersion: Boolean? = null,
    private val interaction: Interaction? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list = ArrayList<Label>()
    /**
     * Returns the live backing list, not a copy, so a caller's changes reach the adapter, which
     * only shows them at its next bind or submitList.
     */
    fun getColorList(): ArrayList<Label> {
        return list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LabelHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_note_label, parent, false),
            interaction
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LabelHolder -> {
                holder.bind(list[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun submitList(list: List<Label>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    inner class LabelHolder(
        itemView: View,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Label) {
            if (smallVersion == true) {
                itemView.findViewById<TextView>(R.id.tvLabel).textSize = 9f
            }
            // Only the exact string #FFFFFF gets black text; a lowercase #ffffff or any other
            // light color still gets white.
            if (item.color == "#FFFFFF") {
                itemView.findViewById<TextView>(R.id.tvLabel).setTextColor(Color.BLACK)
            } else itemView.findViewById<TextView>(R.id.tvLabel).setTextColor(Color.WHITE)

            itemView.findViewById<TextView>(R.id.tvLabel).text = item.name
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            itemView.findViewById<CardView>(R.id.bgLabel).setCardBackgroundColor(
                Color.parseColor(
                    item.color
                )
            )
        }
    }

    interface Interaction {
        fun onItemSelected(position: Int, item: Label)
    }
}
