/*
 * Binds one Note to a grid card in a RecyclerView. bind wires tap and long-press to the adapter's
 * Interaction, then fills in the date and time, title, body preview, type icon, labels, two
 * thumbnails and card color, and finally tints the icon and text. Each update step checks a
 * Constants flag and shows or hides its views. In owl mode the text and icon turn white and the
 * card color is faded. A top-level timestamp shared by every instance throttles selections.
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
 * Shared by every Note2GridHolder. It holds the time in milliseconds of the last accepted
 * selection and starts at 0, so the first tap always passes.
 */
var lastClickTime2Grid: Long = 0

class Note2GridHolder(itemView: View,
    private val interaction: NoteAdapter.Interaction?,
    private val glide: RequestManager,
    private val isOwl: Boolean) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: Note) = with(itemView){
        setPreventDoubleClick(1000) {
            // Ignore selections within 2 seconds of the last one across all grid holders
            if (System.currentTimeMillis() - lastClickTime2Grid > 2000) {
                // adapterPosition is read when the tap happens, not at bind time, so it reflects
                // the holder's current position, which can be RecyclerView.NO_POSITION (-1) if the
                // item was just removed.
                interaction?.onItemSelected(adapterPosition, item)
                // The time is stored only when a selection passes, so ignored taps don't extend
                // the window. For example, after an accepted tap at 10000, a tap at 11500 is
                // ignored (gap 1500) and a tap at 12001 is accepted.
                lastClickTime2Grid = System.currentTimeMillis()
            }
        }
        setOnLongClickListener {
            interaction?.onItemLongPressed(adapterPosition, item)
            // Returning true consumes the long press, so Android does not also deliver a click for
            // the same gesture.
            return@setOnLongClickListener true
        }
        // Owl mode is applied last, so its tint covers whichever icon updateStyle chose and
        // whatever text updateContent set.
        updateContent(item,this)
        updateStyle(item,this)
        updateLabel(item,this)
        updateImage(item,this)
        updateColor(item,this)
        updateOwlMode(this)
    }

    /**
     * Both branches set a color because holders are recycled, and a tint left from a previous bind
     * would otherwise stay.
     */
    private fun updateOwlMode(itemView: View) = with(itemView){
        if (isOwl) {
            findViewById<ImageView>(R.id.ivType).setColorFilter(Color.WHITE)
            findViewById<TextView>(R.id.tvTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvBody).setTextColor(Color.WHITE)
        } else {
            findViewById<ImageView>(R.id.ivType).setColorFilter(Color.BLACK)
            findViewById<TextView>(R.id.tvTitle).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.tvBody).setTextColor(Color.BLACK)
        }
    }

    private fun updateContent(item: Note, itemView: View) = with(itemView){
        findViewById<TextView>(R.id.tvMonthYear).text = SimpleDateFormat("dd/MM/yyyy").format(item.createdAt).capitalize()
        // The pattern gives 12-hour time, so 14:05 shows as 2:05 followed by the locale's PM
        // marker.
        findViewById<TextView>(R.id.tvHourMinute).text = SimpleDateFormat("h:mm a").format(item.createdAt).capitalize()
        findViewById<TextView>(R.id.tvTitle).text = item.title
        // The preview uses the first document's text, else the first checklist item's, else an
        // empty string, which clears text left by a recycled bind. When the flag is off, INVISIBLE
        // keeps the view's space, so the card keeps its size.
        if (Constants.showSmallTitle) {
            findViewById<TextView>(R.id.tvBody).visibility = View.VISIBLE
            val documents = item.documents
            if (documents.size > 0) {
                // The overload that takes a mode flag exists only from API 24 (N). Older devices
                // use the one-argument form.
                findViewById<TextView>(R.id.tvBody).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        documents[0].text,
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else Html.fromHtml(documents[0].text)
            }else{
                val checkList = item.checkList
                if (checkList.size > 0) {
                    findViewById<TextView>(R.id.tvBody).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(
                            checkList[0].text,
                            Html.FROM_HTML_MODE_COMPACT
                        )
                    } else Html.fromHtml(checkList[0].text)
                } else {
                    findViewById<TextView>(R.id.tvBody).text = ""
                }
            }
        } else {
            findViewById<TextView>(R.id.tvBody).visibility = View.INVISIBLE
        }
    }

    private fun updateStyle(item: Note, itemView: View) = with(itemView){
        if (Constants.showNoteType) {
            findViewById<ImageView>(R.id.ivType).visibility = View.VISIBLE
            // The match is on exact strings, so any other style, including a differently spelled
            // one, gets the text-file icon.
            when (item.style) {
                "Voice note" -> {
                    findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_mic)
                }

                "Check list" -> {
                    findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_check_square)
                }

                "Image note" -> {
                    findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_image_note)
                }

                else -> {
                    findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_file_text)
                }
            }
        }else{
            findViewById<ImageView>(R.id.ivType).visibility = View.INVISIBLE
        }
    }

    private fun updateImage(item: Note, itemView: View) = with(itemView){
        if(Constants.showPicture && item.images.size!=0){
            findViewById<ImageView>(R.id.ivNote1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivNote2).visibility = View.VISIBLE
            var container: ImageLineContainer? = null
            val images = item.images
            // Show the images of the container with the lowest priority value
            var priority = Int.MAX_VALUE
            // The comparison is strictly less-than, so ties keep the earlier container. For
            // priorities [3, 1, 1], the second one wins. If every container has Int.MAX_VALUE,
            // none is chosen and nothing is loaded.
            for(groupImage in images)
                if(groupImage.priority < priority){
                    priority = groupImage.priority
                    container = groupImage
                }
            if(images.size > 0 && container!=null)
                if(container.listImages.size > 0) {
                    // Only the first two URLs of the chosen container are loaded; without a second,
                    // the second thumbnail is emptied of the picture an earlier note left in it.
                    glide.loadImage(container.listImages[0].url,findViewById<ImageView>(R.id.ivNote1))
                    if (container.listImages.size > 1)
                        glide.loadImage(container.listImages[1].url,findViewById<ImageView>(R.id.ivNote2))
                    else glide.clear(findViewById<ImageView>(R.id.ivNote2))
                }
        }else{
            findViewById<ImageView>(R.id.ivNote1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivNote2).visibility = View.INVISIBLE
        }
    }

    private fun updateLabel(item: Note, itemView: View) = with(itemView){
        if(!Constants.showLabel){
            findViewById<RecyclerView>(R.id.rvLabel).visibility = View.INVISIBLE
        }else{
            findViewById<RecyclerView>(R.id.rvLabel).apply {
                visibility = View.VISIBLE
                // A new layout manager and LabelAdapter are created on every bind, so no label
                // state is carried over from the note this holder showed before.
                layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
                val labelAdapter = LabelAdapter()
                adapter = labelAdapter
                labelAdapter.submitList(item.labels)
            }
        }
    }

    private fun updateColor(note: Note, itemView: View) = with(itemView){
        // note.color is used as it is unless owl mode is on and baseColor is one of the twelve
        // listed values.
        var color = note.color
        // In owl mode the base color is shown with a low alpha
        if(isOwl) {
            // The 1A prefix makes an #AARRGGBB value with alpha 0x1A (26/255, about 10% opacity).
            // For example, #EC333B becomes #1AEC333B.
            when (note.baseColor) {
                "#F7ABB0" -> color = "#1AF7ABB0"
                "#EC333B" -> color = "#1AEC333B"
                "#90421B" -> color = "#1A90421B"
                "#FFF112" -> color = "#1AFFF112"
                "#8FDE40" -> color = "#1A8FDE40"
                "#59FFC3" -> color = "#1A59FFC3"
                "#63C6EF" -> color = "#1A63C6EF"
                "#F68635" -> color = "#1AF68635"
                "#3E3E95" -> color = "#1A3E3E95"
                "#A7528A" -> color = "#1AA7528A"
                "#B5B5B5" -> color = "#1AB5B5B5"
                "#FFFFFF" -> color = "#1AFFFFFF"
            }
        }
        // Color.parseColor accepts #RRGGBB and #AARRGGBB and throws IllegalArgumentException for
        // any string it cannot parse.
        findViewById<CardView>(R.id.bgNoteColor).setCardBackgroundColor(Color.parseColor(color))
    }
}
