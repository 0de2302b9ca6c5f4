/*
 * Shows notes in a RecyclerView in one of three layouts, chosen once per adapter through viewAs,
 * which takes the VIEW_ constants as its values. Rows are built by NoteHolder, Note2GridHolder or
 * Note3GridHolder, and each is given the interaction, the Glide request manager and the owl-mode
 * flag. The list is a plain ArrayList that submitList replaces whole.
 */
package ralretia.tech.pinit.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.holders.Note2GridHolder
import ralretia.tech.pinit.adapters.holders.Note3GridHolder
import ralretia.tech.pinit.adapters.holders.NoteHolder
import ralretia.tech.pinit.models.domain.Note

/**
 * Values for viewAs. Any value other than 0 or 1 falls through to the three-column grid.
 */
const val VIEW_LIST = 0
const val VIEW_2_GRID = 1
const val VIEW_3_GRID = 2

/**
 * Shows the notes as a list or a two- or three-column grid; viewAs picks the holder for every row.
 */
class NoteAdapter(
    private val viewAs: Int,
    private val interaction: Interaction,
    private val glide: RequestManager,
    private val isOwlMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable; a caller that writes to it directly must notify the adapter itself.
     */
    val list = ArrayList<Note>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is ignored. The choice rests only on viewAs, so every row in one adapter uses
        // the same holder class.
        return when (viewAs) {
            VIEW_LIST -> NoteHolder(
                inflater.inflate(R.layout.item_note, parent, false),
                interaction,
                glide,
                isOwlMode
            )
            VIEW_2_GRID -> Note2GridHolder(
                inflater.inflate(R.layout.item_note_2_grid, parent, false),
                interaction,
                glide,
                isOwlMode
            )
            else -> Note3GridHolder(
                inflater.inflate(R.layout.item_note_3_grid, parent, false),
                interaction,
                glide,
                isOwlMode
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class was fixed in onCreateViewHolder, so exactly one branch matches.
        when (holder) {
            is NoteHolder -> holder.bind(list[position])
            is Note2GridHolder -> holder.bind(list[position])
            is Note3GridHolder -> holder.bind(list[position])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Replaces every note and redraws all rows.
     */
    fun submitList(list: List<Note>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    interface Interaction {
        fun onItemSelected(position: Int, item: Note)

        fun onItemLongPressed(adapterPosition: Int, item: Note)
    }
}
