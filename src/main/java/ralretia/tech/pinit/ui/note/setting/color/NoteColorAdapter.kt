/*
 * Shows note colors as swatches in a RecyclerView and passes taps to an optional Interaction.
 * submitList fills the adapter's own list and triggers a full rebind, and onBindViewHolder hands
 * each entry to NoteColorHolder.bind to draw it. The selection state lives in each NoteColor's
 * isSelected flag, and nothing here changes it, so the caller must update the items and resubmit
 * them to move the check mark.
 */
package ralretia.tech.pinit.ui.note.setting.color

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import ralretia.tech.pinit.R
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show

class NoteColorAdapter(private val interaction: Interaction? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list = ArrayList<NoteColor>()

    /**
     * Returns the backing list itself rather than a copy, so any edits made through it appear only
     * after a notify call or a new submitList.
     */
    val colorList: ArrayList<NoteColor> get() {
        return list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_color, parent, false)
        return NoteColorHolder(view, interaction)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NoteColorHolder -> {
                holder.bind(list[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The entries are copied into the adapter's own list, so later edits to the list passed in
     * don't reach the adapter, although both lists share the same NoteColor objects.
     */
    fun submitList(list: List<NoteColor>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    class NoteColorHolder(
        itemView: View,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: NoteColor) {
            // The position is read when the tap happens, not at bind time, so it matches the
            // holder's current place in the list.
            itemView.setPreventDoubleClickScaleView(300L) {
                interaction?.onItemSelected(adapterPosition, item)
            }
            if (item.isSelected) {
                itemView.findViewById<ImageView>(R.id.ivCheck).show(true)
                itemView.findViewById<ImageView>(R.id.ivCheck)
                    .setImageResource(R.drawable.ic_check)
                // A white swatch gets a different check icon, which replaces the one set just
                // above.
                if (item.color == "#FFFFFF") {
                    itemView.findViewById<ImageView>(R.id.ivCheck)
                        .setImageResource(R.drawable.ic_check_yellow)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.ivCheck).show(false)
            }

            if (item.color == "#FFFFFF") {
                itemView.findViewById<CardView>(R.id.bgNoteColor).cardElevation = 10f
            } else {
                itemView.findViewById<CardView>(R.id.bgNoteColor).cardElevation = 0f
            }

            // Color.parseColor throws IllegalArgumentException on a string it can't parse, so
            // every color must be in a form such as "#RRGGBB".
            itemView.findViewById<CardView>(R.id.bgNoteColor)
                .setCardBackgroundColor(Color.parseColor(item.color))
        }
    }


    interface Interaction {
        fun onItemSelected(position: Int, item: NoteColor)
    }
}
