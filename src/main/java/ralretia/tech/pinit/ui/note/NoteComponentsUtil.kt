/*
 * Extension functions on NoteFragment that edit the note's line list, move keyboard focus between
 * text lines, place picked images into neighbouring image groups and play audio rows with a
 * progress bar. Additions change the note's collections and then call updateProperties(false),
 * while removals submit a trimmed copy straight to the adapter. Playback shares player,
 * currentPlayingPos and updateProgressJob: togglePlayPause stops any running track before
 * startPlaying, and stopPlaying or the completion listener reset the row and set currentPlayingPos
 * back to -1. isUpdatingLines blocks addCheckableLine while a removal settles.
 */
package ralretia.tech.pinit.ui.note

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.models.domain.BaseItem
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.ImageLine
import ralretia.tech.pinit.models.domain.ImageLineContainer
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.displayToast

/**
 * Clears shouldFocus on every text and checklist item, so the one line flagged afterwards is the
 * only focus request.
 */
private fun NoteFragment.resetFocus() {
    mAdapter.currentList.forEach {
        if (it is DocumentLine) {
            it.shouldFocus = false
        }
        if (it is CheckableLine) {
            it.shouldFocus = false
        }
    }
}

fun NoteFragment.refreshFocusOnDelete(position: Int) {
    Log.d(TAG, "refreshFocusOnDelete " + position)
    resetFocus()
    // Focus goes to the line just above the removed one; deleting position 3 flags index 2 if it
    // is a text or checklist line, while position 0 leaves nothing focused.
    if (position - 1 >= 0) {
        // Audio and image rows above take no focus, so after resetFocus no line is flagged in that
        // case.
        when (val item = mAdapter.currentList.get(position - 1)) {
            is AudioLine -> {
            }
            is ImageLineContainer -> {
            }
            is DocumentLine -> {
                Log.d(TAG, "DocumentLine " + item)
                item.shouldFocus = true
            }
            is CheckableLine -> {
                Log.d(TAG, "CheckableLine " + item)
                item.shouldFocus = true
            }
        }
    }
}

fun NoteFragment.removeItemInAdapter(position: Int) {
    // The flag stays set for one second after submitting, and during that time addCheckableLine
    // returns without adding a line.
    isUpdatingLines = true
    activity?.currentFocus?.clearFocus()
    // currentList is read-only, so the removal is made on a copy, which is then submitted.
    val mutableList = ArrayList<BaseItem>().apply { addAll(mAdapter.currentList) }
    mutableList.removeAt(position)
    mAdapter.submitList(mutableList)
    // Handler() binds to the calling thread's looper, so the flag is cleared there one second
    // later.
    Handler().postDelayed({
        isUpdatingLines = false
    }, 1000)
}

fun NoteFragment.addCheckableLine() {
    if (isUpdatingLines) return
    resetFocus()
    // Priority currentPriority + 1 places the new line directly after the current one.
    val newCheckableLine = CheckableLine("", "ALIGN_LEFT", false, currentPriority + 1, true)
    newCheckableLine.shouldFocus = true
    note.checkList.add(newCheckableLine)
    pressedEnterKey = true
    updateProperties(false)
}

/**
 * Returns the container at that priority only while it holds fewer than two images; for a full
 * container, another line type or no match it returns null.
 */
fun NoteFragment.validateAddImage(priority: Int): ImageLineContainer? {
    return when (val component = findComponentByPriority(priority)) {
        is ImageLineContainer -> {
            if (component.listImages.size < 2) {
                component
            } else null
        }
        else -> null
    }
}

fun NoteFragment.addImageLine(path: String) {
    // The image joins the container just before the current line if it has room (appended at its
    // end), else the one just after (inserted at its front); with current priority 5 and a
    // one-image container at 4, it is appended there.
    val beforeLine = validateAddImage(currentPriority - 1)
    val afterLine = validateAddImage(currentPriority + 1)
    if (beforeLine != null) {
        beforeLine.listImages.add(ImageLine(path))
        updateProperties(false)
    } else if (afterLine != null) {
        afterLine.listImages.add(0, ImageLine(path))
        updateProperties(false)
    } else {
        // With no neighbour that has room, a new single-image container is created at
        // currentPriority + 1.
        try {
            if (isNoteInitialized) {
                val lines = ArrayList<ImageLine>().apply { add(ImageLine(path)) }
                note.images.add(ImageLineContainer(lines, currentPriority + 1, true))
            }
            // When the current line is the last one, an empty text line at currentPriority + 2
            // follows the new image, so the note does not end on the image.
            if (currentPriority == maxPriority()) note.documents.add(
                DocumentLine(
                    "",
                    "ALIGN_LEFT",
                    currentPriority + 2,
                    false
                )
            )
            isUpdatingLines = false
            updateProperties(false)
        } catch (e: Exception) {
            val params = Bundle()
            params.putString("ImageError", e.message)
            MainActivity.logEvent("Dev_Test", params)
        }
    }
}

fun NoteFragment.togglePlayPause(
    position: Int, item: AudioLine, isPlay: Boolean, progressBar: RoundCornerProgressBar
) {
    if (isPlay) {
        // Only one track plays at a time: a running one is stopped and its row reset before the
        // new position is stored.
        if (currentPlayingPos != -1) {
            stopPlaying()
        }
        item.isPlaying = true
        activity?.currentFocus?.clearFocus()
        currentPlayingPos = position
        startPlaying(item.path, progressBar)
    } else {
        stopPlaying()
    }
}

private fun NoteFragment.startPlaying(audioRecordPath: String, progressBarPlayProgress: RoundCornerProgressBar) {
    Log.d(TAG, "startPlaying: Test " + audioRecordPath)
    // Reuses the existing player or makes a new one; stopPlaying releases and nulls it after
    // active playback.
    player = player ?: MediaPlayer()
    player = player?.apply {
        try {
            val file = File(audioRecordPath)
            // For a missing file the row is reset, polling is cancelled and the position is
            // cleared, then apply exits without playing.
            if (!file.exists()) {
                activity?.displayToast(getString(R.string.audio_file_deleted))
                val changeState = mAdapter.currentList[currentPlayingPos] as AudioLine
                changeState.shouldReset = true
                mAdapter.notifyItemChanged(currentPlayingPos)
                updateProgressJob.cancel()
                currentPlayingPos = -1
                return@apply
            }
            // reset() returns a reused player to the idle state, so setDataSource can be called
            // again.
            reset()
            setDataSource(audioRecordPath)
            // On natural completion the row at currentPlayingPos is reset; exceptions from a stale
            // position are swallowed so the cleanup below still runs.
            setOnCompletionListener {
                try {
                    val changeState = mAdapter.currentList[currentPlayingPos]
                    if (changeState is AudioLine) {
                        changeState.shouldReset = true
                        mAdapter.notifyItemChanged(currentPlayingPos)
                    }
                } catch (ex: Exception) {

                }
                updateProgressJob.cancel()
                currentPlayingPos = -1
            }
            // prepare() is synchronous, and its IOException is handled below by stopping and
            // showing a toast.
            prepare()
            start()
            restartUpdateProgressBar(progressBarPlayProgress)
        } catch (e: IOException) {
            Log.e(TAG, "NoteComponentsUtil, MP prepare() failed $e")
            stopPlaying()
            activity?.displayToast(getString(R.string.record_not_ready))
        }
    }
}

private fun NoteFragment.restartUpdateProgressBar(progressBar: RoundCornerProgressBar) {
    // Any earlier polling coroutine is cancelled and a fresh Job is created, because a cancelled
    // Job cannot start new children.
    updateProgressJob.cancel()
    player?.apply {
        // Max and progress are both in milliseconds, so a 10000 ms clip at position 2500 fills a
        // quarter of the bar.
        progressBar.max = duration.toFloat()
        updateProgressJob = Job()
        CoroutineScope(Dispatchers.Main + updateProgressJob).launch {
            // Waits 250 ms, then updates every 100 ms until the player reports it is no longer
            // playing.
            delay(250)
            try {
                while (true) {
                    if (isPlaying.not()) break
                    delay(100)
                    progressBar.progress = currentPosition.toFloat()
                }
            } catch (ex: Exception) {

            }
        }
    } ?: activity?.apply {
        displayToast(R.string.sth_went_wrong)
    }
}

fun NoteFragment.stopPlaying() {
    if (currentPlayingPos != -1) {
        // During active playback the player is fully released and nulled, so the next startPlaying
        // builds a new one.
        if (player?.isPlaying == true) {
            updateProgressJob.cancel()
            player?.setOnCompletionListener(null)
            player?.pause()
            player?.stop()
            player?.release()
            player = null
            val audioLine = mAdapter.currentList[currentPlayingPos]
            if (audioLine is AudioLine) {
                audioLine.shouldReset = true
                mAdapter.notifyItemChanged(currentPlayingPos)
            }
            currentPlayingPos = -1
        } else if (currentPlayingPos != -1) {
            val audioLine = mAdapter.currentList[currentPlayingPos]
            if (audioLine is AudioLine) {
                updateProgressJob.cancel()
                audioLine.shouldReset = true
                mAdapter.notifyItemChanged(currentPlayingPos)
                currentPlayingPos = -1
            }
        }
    }
}

/**
 * True for position 0, or when the item above is an image container or audio row and the current
 * line has the highest priority.
 */
fun NoteFragment.isLastItem(position: Int): Boolean {
    if (position == 0) return true
    if (position > 0 &&
        (mAdapter.currentList[position - 1] is ImageLineContainer || mAdapter.currentList[position - 1] is AudioLine) &&
        currentPriority == maxPriority()
    ) {
        if (mAdapter.currentList[position - 1] is ImageLineContainer) return true
        if (currentPriority == maxPriority()) return true
    }
    return false
}

fun NoteFragment.updateColor() {
    if (isNoteInitialized) {
        // Color.parseColor throws IllegalArgumentException on an unparseable note color, and
        // view!! throws if the fragment has no view.
        view!!.findViewById<ConstraintLayout>(R.id.bgNoteBody).setBackgroundColor(Color.parseColor(note.color))
        view!!.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(note.colorToolbar))
    }
}
