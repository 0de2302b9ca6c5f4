/*
 * Binds an AudioLine to a row with play/pause and delete buttons and a length label, and forwards
 * clicks to the adapter's Interaction. Each bind sets the row's look from the item's flags. A
 * play/pause click swaps the icon and asks the interaction to start or stop, handing it the
 * progress bar.
 */
package ralretia.tech.pinit.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar

import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.NoteComponentsAdapter
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView

class AudioHolder(
    itemView: View,
    private val interaction: NoteComponentsAdapter.Interaction?
) : RecyclerView.ViewHolder(itemView) {

    val TAG = "AppDebug"

    fun bind(item: AudioLine) {

        itemView.apply {
            val ivDelete = findViewById<ImageView>(R.id.ivDelete)
            val ivPlayPause = findViewById<ImageView>(R.id.ivPlayPause)
            val progressBar = findViewById<RoundCornerProgressBar>(R.id.progressBar)
            val layoutDelete = findViewById<LinearLayout>(R.id.layout_delete)
            val tvLength = findViewById<TextView>(R.id.tvLength)

            // adapterPosition is read when the click fires, not at bind time, so it matches the
            // row's current place. RecyclerView gives NO_POSITION (-1) once the row is gone.
            ivDelete.setPreventDoubleClickScaleView(300L) {
                interaction?.onAudioDeleted(adapterPosition, item)
            }

            ivPlayPause.setPreventDoubleClickScaleView(500L) {
                // The click leaves item.isPlaying unchanged here. It sends the wanted state, false
                // to stop and true to start, and the icon shows the state being moved to.
                if (item.isPlaying) {
                    ivPlayPause.setImageResource(R.drawable.ic_play)
                    interaction?.onAudioPlayPause(
                        adapterPosition,
                        item,
                        false,
                        progressBar
                    )
                } else {
                    ivPlayPause.setImageResource(R.drawable.ic_pause)
                    interaction?.onAudioPlayPause(adapterPosition, item, true, progressBar)
                }
            }

            // A reset wins over the stored flag: it clears the bar and sets isPlaying false, so
            // the choice below shows play.
            if (item.shouldReset) {
                progressBar.progress = 0F
                ivPlayPause.setImageResource(R.drawable.ic_play)
                item.isPlaying = false
            }

            if (item.isPlaying) {
                ivPlayPause.setImageResource(R.drawable.ic_pause)
            } else {
                ivPlayPause.setImageResource(R.drawable.ic_play)
            }

            if (item.editable) {
                layoutDelete.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the delete slot's space, so rows line up
                // whether or not they can be edited.
                layoutDelete.visibility = View.INVISIBLE
            }

            tvLength.text = item.length

        }
    }

}
