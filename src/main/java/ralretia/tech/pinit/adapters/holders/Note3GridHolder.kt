/*
 * Binds a Note into one grid cell of a RecyclerView: bind wires tap and long-press to the
 * adapter's Interaction, then runs six update steps that fill the dates, title, body preview, type
 * icon, labels, up to two images, card color and tint. Each step except the colour and tint steps
 * first reads a global switch in Constants and hides its view when that switch is off. The isOwl
 * flag is fixed per holder and selects the translucent card colors and white text and icon. Taps
 * are throttled twice: a 1000 ms window in setPreventDoubleClick and a 2000 ms timestamp shared by
 * all holders.
 */
package ralretia.tech.pinit.adapters.holders

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import java.text.SimpleDateFormat
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.LabelAdapter
import ralretia.tech.pinit.adapters.NoteAdapter
import ralretia.tech.pinit.models.domain.ImageLineContainer
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.loadImage
import ralretia.tech.pinit.util.setPreventDoubleClick

/**
 * Top-level, so every Note3GridHolder shares it; it holds the time a selection was last forwarded,
 * letting at most one tap through per 2000 ms across all cells.
 */
var lastClickTime3Grid = 0L

/**
 * interaction may be null, in which case taps do nothing and long presses are still consumed.
 */
class Note3GridHolder constructor(
    itemView: View,
    private val interaction: NoteAdapter.Interaction?,
    private val glide: RequestManager,
    private val isOwl: Boolean
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Hàm update dữ liệu cho item note
     */
    fun bind(item: Note) = with(itemView) {
        itemView.setPreventDoubleClick(1000L) {
            val currentTime = System.currentTimeMillis()
            // With the stamp at 10000 ms, a tap at 11500 is dropped (1500 is not over 2000) and
            // one at 12100 is forwarded, after which the stamp becomes the current time.
            if (currentTime - lastClickTime3Grid > 2000) {
                // adapterPosition is read when the tap fires, not at bind time, so it follows
                // moves made since binding and can be RecyclerView.NO_POSITION for a removed item.
                interaction?.onItemSelected(adapterPosition, item)
                // Update the last click time
                lastClickTime3Grid = System.currentTimeMillis()
            }
        }
        itemView.setOnLongClickListener {
            interaction?.onItemLongPressed(adapterPosition, item)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }

        updateContent(item, this)
        updateStyle(item, this)
        updateLabel(item, this)
        updateImage(item, this)
        updateColor(item, this)
        // Runs on every bind in both branches, so a recycled cell never keeps the other mode's
        // tint on the icon or text.
        updateOwlMode(this)
    }

    private fun updateOwlMode(itemView: View) {
        if (isOwl) {
            itemView.findViewById<ImageView>(R.id.ivType).setColorFilter(Color.WHITE)
            itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.WHITE)
            itemView.findViewById<TextView>(R.id.tvBody).setTextColor(Color.WHITE)
        } else {
            itemView.findViewById<ImageView>(R.id.ivType).setColorFilter(Color.BLACK)
            itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.BLACK)
            itemView.findViewById<TextView>(R.id.tvBody).setTextColor(Color.BLACK)
        }
    }

    /**
     * Hàm update nội dung cho các phần tử có trong itemlayout
     */
    private fun updateContent(item: Note, itemView: View) {
        // A new formatter is built on each bind and uses the device's default locale; in an
        // English locale a time of 14:07 shows as "2:07 PM".
        itemView.findViewById<TextView>(R.id.tvMonthYear).text =
            SimpleDateFormat("dd/MM/yyyy").format(item.createdAt)
                .capitalize()

        itemView.findViewById<TextView>(R.id.tvHourMinute).text =
            SimpleDateFormat("h:mm a").format(item.createdAt)
                .capitalize()

        itemView.findViewById<TextView>(R.id.tvTitle).text = item.title


        // INVISIBLE, unlike GONE, keeps the body's space, so the cell layout does not shift; the
        // old text stays but is hidden.
        if (!Constants.showSmallTitle) {
            itemView.findViewById<TextView>(R.id.tvBody).visibility = View.INVISIBLE
            return
        }
        itemView.findViewById<TextView>(R.id.tvBody).visibility = View.VISIBLE

        val documents = item.documents
        // Documents take precedence: the checklist is looked at only when the note has no
        // documents at all.
        if (documents.size > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Only the first document line is previewed. From API 24 the flags put a line break
                // after each block element.
                itemView.findViewById<TextView>(R.id.tvBody).text =
                    Html.fromHtml(
                        documents[0].text,
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                    )
            } else {
                // Below API 24 only the one-argument fromHtml exists, so block elements get the
                // platform's default separators.
                itemView.findViewById<TextView>(R.id.tvBody).text =
                    Html.fromHtml(documents[0].text)
            }

        } else {
            // The checklist is previewed only when there are no documents, using its first line.
            val checkList = item.checkList
            if (checkList.size > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    itemView.findViewById<TextView>(R.id.tvBody).text =
                        Html.fromHtml(
                            checkList[0].text,
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                        )
                } else {
                    itemView.findViewById<TextView>(R.id.tvBody).text =
                        Html.fromHtml(checkList[0].text)
                }
            } else {
                // Emptied so a recycled cell does not show the previous note's preview.
                itemView.findViewById<TextView>(R.id.tvBody).text = ""
            }
        }
    }

    /**
     * Hàm update style cho note gồm 4 type
     */
    private fun updateStyle(item: Note, itemView: View) {
        if (!Constants.showNoteType) {
            itemView.findViewById<ImageView>(R.id.ivType).visibility = View.INVISIBLE
            return
        }
        itemView.findViewById<ImageView>(R.id.ivType).visibility = View.VISIBLE

        // Matching is on exact strings; any other style value falls through to the text-file icon.
        when (item.style) {
            "Voice note" -> itemView.findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_mic)
            "Image note" -> itemView.findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_image_note)
            "Check list" -> itemView.findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_check_square)
            else -> itemView.findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_file_text)
        }
    }

    /**
     * Hàm update ảnh cho note
     */
    private fun updateImage(item: Note, itemView: View) {
        // Both slots are hidden together, whether the switch is off or the note has no image
        // containers.
        if (!Constants.showPicture || item.images.size == 0) {
            itemView.findViewById<ImageView>(R.id.ivNote1).visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.ivNote2).visibility = View.INVISIBLE
            return
        }

        itemView.findViewById<ImageView>(R.id.ivNote1).visibility = View.VISIBLE
        itemView.findViewById<ImageView>(R.id.ivNote2).visibility = View.VISIBLE

        // Picks the container with the lowest priority; strict less-than makes the first one win a
        // tie, so priorities 3, 1, 1 select the second container.
        var selectedContainer: ImageLineContainer? = null
        var minPriority = Int.MAX_VALUE
        for (container in item.images) {
            if (container.priority < minPriority) {
                minPriority = container.priority
                selectedContainer = container
            }
        }

        if (item.images.size > 0) {
            // Only the chosen container is used; if it holds no images, neither slot is loaded or
            // cleared here.
            if (selectedContainer != null && selectedContainer.listImages.size > 0) {
                // Ảnh mới đc chọn để hiển thị
                val selectedImage = selectedContainer.listImages[0]
                glide.loadImage(selectedImage.url, itemView.findViewById<ImageView>(R.id.ivNote1))

                // The second slot is loaded only when the chosen container holds at least two
                // images; else it is emptied of the picture an earlier note left in it.
                if (selectedContainer.listImages.size > 1) {
                    // Ảnh mới đc chọn để hiển thị
                    val secondImage = selectedContainer.listImages[1]
                    glide.loadImage(secondImage.url, itemView.findViewById<ImageView>(R.id.ivNote2))
                } else {
                    glide.clear(itemView.findViewById<ImageView>(R.id.ivNote2))
                }
            }
        }
    }

    /**
     * Hàm update label cho note
     */
    private fun updateLabel(item: Note, itemView: View) {
        if (!Constants.showLabel) {
            itemView.findViewById<RecyclerView>(R.id.rvLabel).visibility = View.INVISIBLE
            return
        }

        // A new horizontal LinearLayoutManager and LabelAdapter are made on every bind, then
        // filled with this note's labels via submitList.
        itemView.findViewById<RecyclerView>(R.id.rvLabel).apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val labelAdapter = LabelAdapter(true)
            adapter = labelAdapter
            labelAdapter.submitList(item.labels)
        }
    }

    /**
     * Hàm update màu cho note
     */
    private fun updateColor(note: Note, itemView: View) {
        // Outside owl mode the card uses note.color as given.
        var finalColor = note.color
        if (isOwl) {
            // Known baseColor values get the same RGB with alpha 0x1A prepended, about 10% opacity
            // (26 of 255), so "#EC333B" becomes "#1AEC333B"; any other baseColor falls back to
            // note.color, not to baseColor.
            finalColor = when (note.baseColor) {
                "#FFFFFF" -> "#1AFFFFFF"
                "#FFF112" -> "#1AFFF112"
                "#90421B" -> "#1A90421B"
                "#EC333B" -> "#1AEC333B"
                "#A7528A" -> "#1AA7528A"
                "#3E3E95" -> "#1A3E3E95"
                "#B5B5B5" -> "#1AB5B5B5"
                "#63C6EF" -> "#1A63C6EF"
                "#59FFC3" -> "#1A59FFC3"
                "#F7ABB0" -> "#1AF7ABB0"
                "#F68635" -> "#1AF68635"
                "#8FDE40" -> "#1A8FDE40"
                else -> finalColor
            }
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and that
        // would propagate out of bind.
        itemView.findViewById<CardView>(R.id.bgNoteColor).setCardBackgroundColor(Color.parseColor(finalColor))
    }
}
