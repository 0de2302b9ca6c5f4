/*
 * Renders the parts of a note (text documents, checklist lines, audio recordings and image
 * containers) as a mixed RecyclerView list whose contents are held by an AsyncListDiffer.
 * submitList hands a new list to the differ, which compares it with the old one off the main
 * thread and then dispatches the changes. getItemViewType maps each item's class to a type
 * constant, onCreateViewHolder builds the matching holder, and onBindViewHolder casts the item
 * back to that class. Every holder and every long press reports back through the single
 * Interaction, which the hosting screen implements.
 */
package ralretia.tech.pinit.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.bumptech.glide.RequestManager
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.holders.AudioHolder
import ralretia.tech.pinit.adapters.holders.CheckableHolder
import ralretia.tech.pinit.adapters.holders.DocumentHolder
import ralretia.tech.pinit.adapters.holders.ImageContainerHolder
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.models.domain.BaseItem
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.ImageLine
import ralretia.tech.pinit.models.domain.ImageLineContainer

class NoteComponentsAdapter(
    private val interaction: Interaction? = null,
    private val glide: RequestManager,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TAG: String = "AppDebug"

    /**
    view types and their holders:
    - type: document > DocumentHolder
    - checkable line > CheckableHolder
    - audio recording > AudioHolder
    - container image line > ImageContainerHolder
     */

    val TYPE_DOCUMENT = 0
    /**
     * The type constants are per-instance vals; getItemViewType and onCreateViewHolder must use
     * the same set.
     */
    val TYPE_CHECKABLE = 1
    val TYPE_AUDIO = 2
    val TYPE_IMAGE = 3

    val DIFF_CALLBACK: DiffUtil.ItemCallback<BaseItem> =
        object : DiffUtil.ItemCallback<BaseItem>() {

            // Items are matched by creation time, so two items created in the same instant count
            // as one, and editing any other field keeps an item's identity.
            override fun areItemsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {
                return oldItem.itemCreatedAt == newItem.itemCreatedAt
            }

            override fun areContentsTheSame(
                oldItem: BaseItem,
                newItem: BaseItem
            ): Boolean {
                // Always false, so every item that survives a diff is rebound on every submit,
                // even when nothing in it changed.
                return false
            }

        }

    /**
     * The differ reads DIFF_CALLBACK, so that property must be declared above this line; property
     * initializers run in order, and one declared later would still be null here.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DOCUMENT -> DocumentHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_document, parent, false),
                interaction
            )

            TYPE_CHECKABLE -> CheckableHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_check_list, parent, false),
                interaction
            )

            TYPE_AUDIO -> AudioHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_audio, parent, false),
                interaction
            )

            TYPE_IMAGE -> ImageContainerHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_image_container, parent, false),
                interaction,
                glide
            )

            else -> DocumentHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_document, parent, false),
                interaction
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = differ.currentList[position]
        // An item of any other class maps to TYPE_DOCUMENT.
        return when (item) {
            is DocumentLine -> TYPE_DOCUMENT
            is CheckableLine -> TYPE_CHECKABLE
            is AudioLine -> TYPE_AUDIO
            is ImageLineContainer -> TYPE_IMAGE
            else -> TYPE_DOCUMENT
        }
    }

    /**
     * Holder and item types agree because both come from getItemViewType for the same position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DocumentHolder -> {
                holder.bind(differ.currentList[position] as DocumentLine)
            }

            is CheckableHolder -> {
                holder.bind(differ.currentList[position] as CheckableLine)
            }

            is AudioHolder -> {
                holder.bind(differ.currentList[position] as AudioLine)
            }

            is ImageContainerHolder -> {
                holder.bind(differ.currentList[position] as ImageLineContainer)
            }
        }
        // The position is the one at bind time; returning true consumes the long press so that no
        // click follows.
        holder.itemView.setOnLongClickListener {
            interaction?.onTouchDrag(position, holder)
            true
        }
    }

    /**
     * Returns a fresh mutable copy of the differ's read-only list, so a caller can reorder or edit
     * it and hand it back through submitList without touching what is on screen.
     */
    val currentList: MutableList<BaseItem> get() {
        return differ.currentList.toMutableList()
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<BaseItem>) {
        // The differ treats the same list instance as unchanged, so callers should pass a new
        // list, such as the copy from currentList.
        differ.submitList(list)
    }

    interface Interaction {
        fun onTouchDrag(position: Int, holder: RecyclerView.ViewHolder)
        fun onPressEnterKey(position: Int)

        fun onTextSelectionChanged(
            isBold: Boolean,
            isItalic: Boolean,
            isUnderline: Boolean
        )

        //document
        fun onDocumentSelected(position: Int, item: DocumentLine)
        fun onDocumentDeleted(position: Int)
        fun onDocumentTextChanged(
            position: Int,
            htmlString: String,
            baseString: String,
            inLineOne: Boolean
        )

        //checkable line
        fun onCheckableLineSelected(position: Int, item: CheckableLine)
        fun onCheckableLineDeleted(position: Int)
        fun onCheckableTextChanged(
            position: Int,
            htmlString: String,
            baseString: String,
            inLineOne: Boolean
        )

        //audio recording
        fun onAudioDeleted(position: Int, item: AudioLine)
        fun onAudioPlayPause(
            position: Int,
            item: AudioLine,
            isPlay: Boolean,
            progressBar: RoundCornerProgressBar
        )

        // image container
        fun onImageSelected(
            position: Int,
            item: ImageLine,
            container: ImageLineContainer,
            imageView: ImageView
        )

        fun onImageDeleted(
            position: Int,
            item: ImageLine,
            containerPos: Int,
            container: ImageLineContainer
        )

        fun onSelectionBlack()
    }
}
