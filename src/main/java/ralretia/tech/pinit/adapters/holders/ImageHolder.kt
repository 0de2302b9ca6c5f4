/*
 * Binds one image of a container's grid: loads it with Glide, shows the delete button only when
 * the container is editable, and reports taps and deletions through Interaction. Here
 * adapterPosition is the image's place inside the grid, while containerPos is the container's
 * place in the note, so callbacks carry both.
 */
package ralretia.tech.pinit.adapters.holders

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager

import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.NoteComponentsAdapter
import ralretia.tech.pinit.models.domain.ImageLine
import ralretia.tech.pinit.models.domain.ImageLineContainer
import ralretia.tech.pinit.util.loadImage
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView

// Views of the item layout, looked up by id on each access.
private val View.ivDelete: ImageView
    get() = findViewById(R.id.ivDelete)

private val View.ivImageNote: ImageView
    get() = findViewById(R.id.ivImageNote)

private val View.cardView: CardView
    get() = findViewById(R.id.cardView)

class ImageHolder(
    itemView: View,
    private val interaction: NoteComponentsAdapter.Interaction?,
    private val glide: RequestManager,
    private val imageContainer: ImageLineContainer,
    private val containerPos: Int,
    private val isEditable: Boolean
): RecyclerView.ViewHolder(itemView) {

    fun bind(item: ImageLine) {
        itemView.ivDelete.setPreventDoubleClickScaleView(300L) {
            // Passing both positions and the container lets the receiver find the image within its
            // container and the container within the note.
            interaction?.onImageDeleted(adapterPosition, item, containerPos, imageContainer)
        }

        itemView.ivImageNote.setPreventDoubleClick(400L) {
            interaction?.onImageSelected(adapterPosition, item, imageContainer, itemView.ivImageNote)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The URL becomes the transition name, so the view handed over with onImageSelected
            // can be matched in a shared-element transition; the property exists only from
            // Lollipop on.
            itemView.ivImageNote.transitionName = item.url
        }

        // Visibility is set in both branches so a recycled view never keeps a delete button from
        // an earlier bind.
        if(isEditable) {
            itemView.ivDelete.visibility = View.VISIBLE
        } else {
            itemView.ivDelete.visibility = View.GONE
        }

        // Margins are raw pixels here, so 8 means 8 px. Position 1 gets a start margin and every
        // other position gets an end margin; the other margin is reset for a recycled view.
        val layoutParams = itemView.cardView.layoutParams as ViewGroup.MarginLayoutParams
        if(adapterPosition == 1) {
            layoutParams.marginStart = 8
            layoutParams.marginEnd = 0
        } else {
            layoutParams.marginEnd = 8
            layoutParams.marginStart = 0
        }

        glide.loadImage(item.url, itemView.ivImageNote)
    }


}
