/*
 * Shows the images of one image line container in a RecyclerView, with one ImageHolder per image.
 * Every holder is given the container, the container's position and the editable flag, so that a
 * tap or a delete can name both the image and the container it belongs to.
 */
package ralretia.tech.pinit.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.holders.ImageHolder
import ralretia.tech.pinit.models.domain.ImageLineContainer

class ImageNoteAdapter(
    private val interaction: NoteComponentsAdapter.Interaction? = null,
    private val glide: RequestManager,
    private val imgContainer: ImageLineContainer,
    private val containerPos: Int,
    private val isEditable: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
        // containerPos and isEditable are fixed when the adapter is built, so a container that
        // moves to another position needs a new adapter.
        return ImageHolder(view, interaction, glide, imgContainer, containerPos, isEditable)
    }

    override fun getItemCount(): Int {
        return imgContainer.listImages.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImageHolder).bind(imgContainer.listImages[position])
    }
}
