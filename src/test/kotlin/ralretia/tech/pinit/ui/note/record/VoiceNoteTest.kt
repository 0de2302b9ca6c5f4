/*
 * Tests the voice clip flow reached from a note's Record tab: the permission request, recording a
 * clip into the note, playing it with its progress bar, and deleting it. recordClip drives the
 * recorder screen until its timer shows at least a second, writes bytes to the recording path,
 * stops, and returns the note's single AudioLine. audioHolders reads the AudioHolder rows from the
 * note's list. Tests that need the recorder grant the permissions through Robolectric's
 * application shadow before they tap Record.
 */
package ralretia.tech.pinit.ui.note.record

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.holders.AudioHolder
import ralretia.tech.pinit.models.domain.AudioLine
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.note.NoteFragment
import ralretia.tech.pinit.ui.note.NoteScreens
import ralretia.tech.pinit.util.FileExtensions
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VoiceNoteTest {

    private val permissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun recordedClipIsAddedToTheNote() {
        val activity = AppDriver.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val note = NoteScreens.createNote(activity, R.id.add_text_note)

        val clip = recordClip(activity, note)

        val musicDir = FileExtensions.getMusicAppStorageDir(activity).path
        // The clip must be stored in the app's music directory under a name that starts with
        // "record", and the assertion message shows the actual path.
        assertTrue(clip.path, clip.path.startsWith(musicDir + "/record"))
        assertTrue(File(clip.path).length() > 0)
        // The regex accepts 00:01 to 00:09, matching the second or more the recorder ran.
        assertTrue(clip.length, clip.length.matches(Regex("00:0[1-9]")))
        val holder = audioHolder(note)
        // The clip's row in the note shows the same length as the stored AudioLine.
        assertEquals(clip.length, holder.itemView.findViewById<TextView>(R.id.tvLength).text.toString())
    }

    @Test
    fun recorderOpensOnlyOnceTheMicrophoneIsAllowed() {
        val activity = AppDriver.launch()
        val note = NoteScreens.createNote(activity, R.id.add_text_note)

        // When the microphone is refused, the note screen stays in front.
        answerRecordPermission(activity, note, PackageManager.PERMISSION_DENIED)
        assertTrue(AppDriver.currentFragment(activity) is NoteFragment)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // Once the permissions are granted, answering the request opens the recorder screen.
        answerRecordPermission(activity, note, PackageManager.PERMISSION_GRANTED)
        assertTrue(AppDriver.currentFragment(activity) is RecordFragment)
    }

    @Test
    fun clipPlaysWithItsProgressBar() {
        val activity = AppDriver.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val note = NoteScreens.createNote(activity, R.id.add_text_note)
        val clip = recordClip(activity, note)
        // Robolectric's media player needs media info for the clip's path before it can play it.
        // This gives it a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.path), ShadowMediaPlayer.MediaInfo(3000, 0))

        val row = audioHolder(note).itemView
        row.findViewById<View>(R.id.ivPlayPause).performClick()
        AppDriver.settle(1500)

        val progressBar = row.findViewById<RoundCornerProgressBar>(R.id.progressBar)
        assertTrue(note.player!!.isPlaying)
        // The bar's maximum is the clip's 3000 ms duration.
        assertEquals(3000f, progressBar.max)
        // After about 1500 ms of play the progress must fall between 500 and 2000, which leaves
        // room for timing slack.
        assertTrue(progressBar.progress.toString(), progressBar.progress in 500f..2000f)

        // After 3000 ms more the clip has ended. The bar resets to 0, the icon goes back to play,
        // and currentPlayingPos returns to -1.
        AppDriver.settle(3000)
        // The row is looked up again instead of reusing the one from before playback.
        val rowAfter = audioHolder(note).itemView
        assertEquals(0f, rowAfter.findViewById<RoundCornerProgressBar>(R.id.progressBar).progress)
        assertEquals(R.drawable.ic_play,
            shadowOf(rowAfter.findViewById<ImageView>(R.id.ivPlayPause).drawable).createdFromResId)
        assertEquals(-1, note.currentPlayingPos)
    }

    @Test
    fun deletedClipLeavesTheNote() {
        val activity = AppDriver.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val note = NoteScreens.createNote(activity, R.id.add_text_note)
        val clip = recordClip(activity, note)

        audioHolder(note).itemView.findViewById<View>(R.id.ivDelete).performClick()
        AppDriver.settle(1000)
        // Deleting asks for confirmation in a MaterialDialog, and its positive button confirms.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        AppDriver.settleUntil("the clip to leave the note") { audioHolders(note).isEmpty() }

        // The clip is removed from the note's stored records.
        assertTrue(note.note.audioRecords.isEmpty())
        // The file itself stays on disk
        assertTrue(File(clip.path).exists())
    }

    /** Records through the recorder screen until its timer has counted a second, and comes back to the note. */
    private fun recordClip(activity: MainActivity, note: NoteFragment): AudioLine {
        // Selecting the Record item in the bottom navigation opens the recorder screen, as long as
        // the permissions are already granted.
        note.requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.record
        AppDriver.settle(1000)
        AppDriver.settleUntil("the recorder screen") { AppDriver.currentFragment(activity) is RecordFragment }
        val record = AppDriver.currentFragment(activity) as RecordFragment
        val tvTime = record.requireView().findViewById<TextView>(R.id.tvTime)
        // The timer counts on a background thread in real time
        AppDriver.settleUntil("the recorder's timer to count a second") { tvTime.text.toString() != "00:00" }
        // The assertion message shows the timer text if it went past nine seconds.
        assertTrue(tvTime.text.toString(), tvTime.text.matches(Regex("00:0[1-9]")))
        // The platform's recorder writes the clip to the path it was given; Robolectric's writes nothing
        File(record.recordPath).writeBytes(ByteArray(1024) { it.toByte() })

        record.requireView().findViewById<View>(R.id.tvStop).performClick()
        AppDriver.settleUntil("the note to show the clip") {
            AppDriver.currentFragment(activity) === note && audioHolders(note).isNotEmpty()
        }
        // NoteScreens.settleLines runs before the stored record is read.
        NoteScreens.settleLines(note)
        // single() fails if the recording did not add exactly one clip.
        return note.note.audioRecords.single()
    }

    /** Taps Record, checks the system is asked for the microphone and storage, and answers with [result]. */
    private fun answerRecordPermission(activity: MainActivity, note: NoteFragment, result: Int) {
        note.requireView().findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.record
        AppDriver.settle(1000)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        // Answers all three permissions with the same result, so the array size must match the
        // permissions array.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3) { result })
        AppDriver.settle(1000)
    }

    /**
     * Only rows currently attached to the list are read, so a clip row scrolled out of view would
     * not be found.
     */
    private fun audioHolders(note: NoteFragment): List<AudioHolder> {
        val list = note.requireView().findViewById<RecyclerView>(R.id.rvNoteComponent)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<AudioHolder>()
    }

    private fun audioHolder(note: NoteFragment) = audioHolders(note).single()
}
