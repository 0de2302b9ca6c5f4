/*
 * Shows a grid or list of NoteColor swatches in a RecyclerView: each holder fills its card with
 * the item's color string and shows a check image only when the item is selected. The adapter owns
 * one mutable list. submitList replaces its contents and redraws every row. Taps go back through
 * the optional Interaction with the holder's position at tap time and the bound item.
 */
package ralretia.tech.pinit.ui.note.setting.label

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_select_color_label.view.*

import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.note.setting.color.NoteColor
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show

class NoteColorAdapter(
    private val interaction: Interaction? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list: ArrayList<NoteColor> = arrayListOf()

    /**
     * Returns the same ArrayList, not a copy, so a caller that changes it has to notify the
     * adapter before rows update.
     */
    val colorList get() = list

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return NoteColorHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_color_label, parent, false), interaction
        )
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
     * Copies the given items into the owned list instead of keeping the caller's reference, then
     * rebinds every row because nothing is diffed.
     */
    fun submitList(list: List<NoteColor>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    class NoteColorHolder(
        itemView: View,
        private val interaction: Interaction?
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: NoteColor) = with(itemView) {

            // The listener is reattached on each bind. adapterPosition is read when the tap
            // happens, so it can be RecyclerView.NO_POSITION (-1) if the row is no longer laid
            // out.
            itemView.setPreventDoubleClickScaleView(300) {
                interaction?.onItemSelected(adapterPosition, item)
            }

            if (item.isSelected) {
                ivCheck.show(true)
                ivCheck.setImageResource(R.drawable.ic_check)
                // This is an exact, case-sensitive match: "#FFFFFF" switches to the yellow check,
                // but "#ffffff" keeps the default one.
                if (item.color == "#FFFFFF") {
                    ivCheck.setImageResource(R.drawable.ic_check_yellow)
                }
            } else {
                ivCheck.show(false)
            }

            // Color.parseColor throws IllegalArgumentException for strings it can't parse, such as
            // "FFFFFF" without the leading #.
            bgNoteColor.setCardBackgroundColor(Color.parseColor(item.color))
        }
    }


    interface Interaction {
        fun onItemSelected(position: Int, item: NoteColor)
    }

}
