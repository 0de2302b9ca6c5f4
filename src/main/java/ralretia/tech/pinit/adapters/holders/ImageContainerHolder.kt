/*
 * Shows the images of an ImageLineContainer as a two-column grid inside one row of the note,
 * handing them to a nested ImageNoteAdapter.
 */
package ralretia.tech.pinit.adapters.holders

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager

import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.ImageNoteAdapter
import ralretia.tech.pinit.adapters.NoteComponentsAdapter
import ralretia.tech.pinit.models.domain.ImageLineContainer

// Image list view of the item layout, looked up by id on each access.
private val View.rvImageNote: RecyclerView
    get() = findViewById(R.id.rvImageNote)

class ImageContainerHolder(
    itemView: View,
    private val interaction: NoteComponentsAdapter.Interaction?,
    private val glide: RequestManager
): RecyclerView.ViewHolder(itemView) {

    fun bind(item: ImageLineContainer) {
        itemView.rvImageNote.apply {
            // A new layout manager and adapter are made on each bind, so a recycled holder shows
            // only the new container; adapterPosition tells image callbacks which note row holds
            // them.
            layoutManager = GridLayoutManager(context, 2)
            adapter = ImageNoteAdapter(interaction, glide, item, adapterPosition, item.isItemEditable)
        }
    }

}
