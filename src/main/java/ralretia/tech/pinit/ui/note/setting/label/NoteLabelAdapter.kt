/*
 * Lists Label entries as colored cards showing each label's name, with two callbacks per row.
 * submitList copies new labels into the owned list and redraws all rows, and getLabels hands out
 * that same list. Tapping the row reports onItemSelected and tapping ivMore reports
 * onLongItemSelected, both with the adapter position read at tap time. A selected label shows a
 * check. A label whose color is exactly "#FFFFFF" gets a yellow check and black text, while any
 * other color gets white text.
 */
package ralretia.tech.pinit.ui.note.setting.label

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_select_label.view.*

import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show

class NoteLabelAdapter(
    private val interaction: Interaction? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list: ArrayList<Label> = arrayListOf()

    /**
     * Returns the live backing list, not a copy, so edits through it need a notify call to appear.
     */
    fun getLabels() = list

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return LabelHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_label, parent, false), interaction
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
        notifyDataSetChanged()
    }


    class LabelHolder(
        itemView: View,
        private val interaction: Interaction?
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: Label) = with(itemView) {

            // The row and ivMore get separate listeners, with 300 and 600 passed as the interval
            // argument. onLongItemSelected fires from a plain tap on ivMore, not from a long
            // press.
            itemView.setPreventDoubleClick(300) {
                interaction?.onItemSelected(adapterPosition, item)
            }

            ivMore.setPreventDoubleClickScaleView(600) {
                interaction?.onLongItemSelected(adapterPosition, item)
            }

            if (item.isSelected) {
                ivCheck.show(true)
                ivCheck.setImageResource(R.drawable.ic_check)
                if (item.color == "#FFFFFF") {
                    ivCheck.setImageResource(R.drawable.ic_check_yellow)
                }
            } else {
                ivCheck.show(false)
            }

            // Text color uses the same exact string test as the check icon, so "#FFFFFF" gives
            // black text and "#FAFAFA" gives white.
            if (item.color == "#FFFFFF") {
                tvLabelName.setTextColor(Color.BLACK)
            } else {
                tvLabelName.setTextColor(Color.WHITE)
            }
            tvLabelName.text = item.name
            // Color.parseColor throws IllegalArgumentException if the label's color string can't
            // be parsed.
            noteLabel.setCardBackgroundColor(Color.parseColor(item.color))
        }
    }


    interface Interaction {
        fun onItemSelected(position: Int, item: Label)
        fun onLongItemSelected(position: Int, item: Label)
    }


}
