/*
 * Binds one Note to a RecyclerView row: bind wires the tap and long-press callbacks, then fills
 * text, type icon, labels, picture, background colour and reminder, and applies the owl-mode tints
 * last. Whether the body, type icon, labels and picture show is decided by Constants flags, read
 * again on every bind. Each helper sets view state in every branch, so a recycled row never keeps
 * the previous note's content. Views are found again with findViewById on every call, and the
 * picture helper also rewrites the ivType top constraint on the shared ConstraintLayout.
 */
package ralretia.tech.pinit.adapters.holders

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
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
 * Top-level, so one value is shared by every NoteHolder: a tap on any row blocks taps on all rows
 * until 1000 ms have passed.
 */
var lastClickTime: Long = 0

/**
 * interaction may be null, in which case taps and long presses do nothing; isOwl is fixed per
 * holder and picks the dark tints and translucent card colours.
 */
class NoteHolder(
    itemView: View,
    private val interaction: NoteAdapter.Interaction?,
    private val glide: RequestManager,
    private val isOwl: Boolean
) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * with(itemView) makes itemView the receiver, so the View extension helpers below call
     * findViewById on this row.
     */
    fun bind(item: Note) = with(itemView) {
        itemView.setPreventDoubleClick(2000L) {
            // This check runs on top of the 2000 ms passed to setPreventDoubleClick and uses the
            // shared timestamp; the timestamp is updated only when a tap is delivered.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                // adapterPosition is read when the tap happens, not when bind runs, so it reflects
                // the row's current place in the list.
                interaction?.onItemSelected(adapterPosition, item)
                lastClickTime = System.currentTimeMillis()
            }
        }
        setOnLongClickListener {
            interaction?.onItemLongPressed(adapterPosition, item)
            // Returning true consumes the long press.
            true
        }
        updateContent(item)
        updateStyle(item)
        updateLabel(item)
        updateImage(item)
        updateColor(item)
        updateReminder(item)
        updateOwlMode()
    }

    /**
     * Runs after updateReminder and updateStyle, so these tints and text colours win over anything
     * set earlier in bind.
     */
    private fun View.updateOwlMode() {
        if (isOwl) {
            findViewById<LinearLayout>(R.id.llReminder).backgroundTintList =
                ColorStateList.valueOf(Color.parseColor("#1AF8F6F9"))
            findViewById<ImageView>(R.id.ivAlarm).setColorFilter(Color.WHITE)
            findViewById<ImageView>(R.id.ivType).setColorFilter(Color.WHITE)
            findViewById<TextView>(R.id.tvReminder).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvBody).setTextColor(Color.WHITE)
        } else {
            findViewById<LinearLayout>(R.id.llReminder).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.grayLight))
            findViewById<ImageView>(R.id.ivAlarm).setColorFilter(Color.BLACK)
            findViewById<ImageView>(R.id.ivType).setColorFilter(Color.BLACK)
            findViewById<TextView>(R.id.tvReminder).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.tvTitle).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.tvBody).setTextColor(Color.BLACK)
        }
    }

    private fun View.updateReminder(item: Note) {
        // -1L marks a note without a reminder; any other value is formatted as epoch milliseconds.
        if (item.remindAt != -1L) {
            findViewById<LinearLayout>(R.id.llReminder).visibility = View.VISIBLE
            // Formats with a 12-hour clock, an am/pm marker and the day name, using the device's
            // default locale.
            val formattedTime = SimpleDateFormat("hh:mma EEE, dd/MM/yyyy").format(item.remindAt)
            findViewById<TextView>(R.id.tvReminder).text = formattedTime
        } else {
            findViewById<LinearLayout>(R.id.llReminder).visibility = View.GONE
        }
    }

    private fun View.updateContent(item: Note) {
        findViewById<TextView>(R.id.tvMonthYear).text =
            SimpleDateFormat("dd/MM/yyyy").format(item.createdAt).capitalize()
        findViewById<TextView>(R.id.tvHourMinute).text =
            SimpleDateFormat("hh:mm a").format(item.createdAt).capitalize()
        findViewById<TextView>(R.id.tvTitle).text = item.title
        val tvBody = findViewById<TextView>(R.id.tvBody)
        // INVISIBLE rather than GONE, so the body keeps its space in the layout.
        if (!Constants.showSmallTitle) {
            tvBody.visibility = View.INVISIBLE
            return
        } else {
            tvBody.visibility = View.VISIBLE
            // Documents win over the checklist.
            if (item.documents.size > 0) {
                val doc = item.documents[0]
                // The flags overload exists from API 24; older devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvBody.text = Html.fromHtml(doc.text, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    tvBody.text = Html.fromHtml(doc.text)
                }
            } else if (item.checkList.size > 0) {
                val checkableLine = item.checkList[0]
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvBody.text =
                        Html.fromHtml(checkableLine.text, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    tvBody.text = Html.fromHtml(checkableLine.text)
                }
            } else {
                // Cleared so a recycled row does not show the previous note's body.
                tvBody.text = ""
            }
        }
    }

    private fun View.updateStyle(item: Note) {
        val ivType = findViewById<ImageView>(R.id.ivType)
        if (!Constants.showNoteType) {
            ivType.visibility = View.INVISIBLE
            return
        }
        ivType.visibility = View.VISIBLE
        // Exact string match; any other style, including an unknown one, gets the plain text icon.
        when (item.style) {
            "Voice note" -> {
                ivType.setImageResource(R.drawable.ic_mic)
            }
            "Check list" -> {
                ivType.setImageResource(R.drawable.ic_check_square)
            }
            "Image note" -> {
                ivType.setImageResource(R.drawable.ic_image_note)
            }
            else -> {
                ivType.setImageResource(R.drawable.ic_file_text)
            }
        }
    }

    private fun View.updateImage(item: Note) {
        val ivNoteContainer = findViewById<CardView>(R.id.ivNoteContainer)
        // Hidden when pictures are turned off or the note has no image containers.
        if (!Constants.showPicture || item.images.size == 0) {
            ivNoteContainer.visibility = View.GONE
            // Without a picture, the type icon is anchored below the body text
            val layoutToClone = findViewById<ConstraintLayout>(R.id.layoutToClone)
            val newConstraintSet = ConstraintSet()
            // clone copies the layout's current constraints, which may come from an earlier bind
            // of this recycled row, so both branches set the ivType top anchor again.
            newConstraintSet.clone(layoutToClone)
            newConstraintSet.clear(
                owl.notes.notepad.notesappforandroid.notepadappforandroidfree.R.id.ivType,
                ConstraintSet.TOP
            )
            newConstraintSet.connect(
                owl.notes.notepad.notesappforandroid.notepadappforandroidfree.R.id.ivType,
                ConstraintSet.TOP,
                owl.notes.notepad.notesappforandroid.notepadappforandroidfree.R.id.tvBody,
                ConstraintSet.BOTTOM
            )
            newConstraintSet.applyTo(layoutToClone)
            return
        } else {
            ivNoteContainer.visibility = View.VISIBLE
            // With a picture, the type icon goes back below the picture card, as the layout has it
            val layoutToClone = findViewById<ConstraintLayout>(R.id.layoutToClone)
            val newConstraintSet = ConstraintSet()
            newConstraintSet.clone(layoutToClone)
            newConstraintSet.connect(R.id.ivType, ConstraintSet.TOP, R.id.ivNoteContainer, ConstraintSet.BOTTOM)
            newConstraintSet.applyTo(layoutToClone)
            val listImage = item.images
            // Strict < keeps the earliest container on ties; for priorities 3, 1, 1 the second
            // container is chosen.
            var currentPriority = Int.MAX_VALUE
            var currentImage: ImageLineContainer? = null
            // Show the first image of the container with the lowest priority
            for (image in listImage) {
                if (image.priority < currentPriority) {
                    currentPriority = image.priority
                    currentImage = image
                }
            }
            // A chosen container with an empty listImages leaves the card INVISIBLE, so it still
            // takes space and ivType stays anchored below it.
            if (listImage.size > 0 && currentImage != null && currentImage.listImages.size > 0) {
                ivNoteContainer.visibility = View.VISIBLE
                // Only the first image of the chosen container is loaded.
                val url = currentImage.listImages[0].url
                glide.loadImage(url, findViewById<ImageView>(R.id.ivNote))
            } else {
                ivNoteContainer.visibility = View.INVISIBLE
            }
        }
    }

    private fun View.updateLabel(item: Note) {
        val rvLabel = findViewById<RecyclerView>(R.id.rvLabel)
        if (!Constants.showLabel) {
            rvLabel.visibility = View.INVISIBLE
            return
        } else {
            rvLabel.visibility = View.VISIBLE
            // A new layout manager and LabelAdapter are created on every bind, so no label state
            // carries over between notes.
            rvLabel.layoutManager =
                LinearLayoutManager(rvLabel.context, LinearLayoutManager.HORIZONTAL, false)
            val labelAdapter = LabelAdapter()
            rvLabel.adapter = labelAdapter
            labelAdapter.submitList(item.labels)
        }
    }

    private fun View.updateColor(note: Note) {
        // note.color is used unless owl mode is on and baseColor matches one of the listed values.
        var color = note.color
        // Owl mode uses translucent variants of the base colors
        if (isOwl) {
            // Each match keeps the same RGB and adds the alpha byte 1A, for example "#EC333B"
            // becomes "#1AEC333B", which Color.parseColor reads as #AARRGGBB.
            when (note.baseColor) {
                "#FFFFFF" -> {
                    color = "#1AFFFFFF"
                }
                "#EC333B" -> {
                    color = "#1AEC333B"
                }
                "#F68635" -> {
                    color = "#1AF68635"
                }
                "#FFF112" -> {
                    color = "#1AFFF112"
                }
                "#8FDE40" -> {
                    color = "#1A8FDE40"
                }
                "#63C6EF" -> {
                    color = "#1A63C6EF"
                }
                "#3E3E95" -> {
                    color = "#1A3E3E95"
                }
                "#A7528A" -> {
                    color = "#1AA7528A"
                }
                "#B5B5B5" -> {
                    color = "#1AB5B5B5"
                }
                "#90421B" -> {
                    color = "#1A90421B"
                }
                "#59FFC3" -> {
                    color = "#1A59FFC3"
                }
                "#F7ABB0" -> {
                    color = "#1AF7ABB0"
                }
            }
        }
        // Color.parseColor throws IllegalArgumentException if the string is not a colour it can
        // parse.
        findViewById<CardView>(R.id.bgNoteColor).setCardBackgroundColor(Color.parseColor(color))
    }
}
