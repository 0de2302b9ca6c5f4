/*
 * Checks that a saved note can be shared as plain text or as a PNG image, and that its header and
 * details dialog show the stored modified and created times. Each test launches the app through
 * AppDriver and saves a note with the NoteScreens helpers. The share tests then go through
 * openShareMenu and pick an option, and sharedIntent unwraps the ACTION_SEND intent from the
 * chooser the activity started. NoteScreens.clearFileProviderCache runs before each test and
 * AppDriver.close after it.
 */
package ralretia.tech.pinit.ui.note

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.note.NoteScreens.click
import ralretia.tech.pinit.ui.note.NoteScreens.openListedNote
import ralretia.tech.pinit.ui.note.NoteScreens.saveNewTextNote
import ralretia.tech.pinit.ui.note.NoteScreens.savedNote
import ralretia.tech.pinit.ui.note.NoteScreens.view
import java.io.File
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusReportingActivity::class])
class NoteShareTest {

    @Before
    fun startAsANewProcess() = NoteScreens.clearFileProviderCache()

    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun noteIsSharedAsText() {
        val activity = AppDriver.launch()
        val note = openShareMenu(activity, "Recipe", "flour and water")
        // Picking text shares at once, so the chooser is already queued when sharedIntent reads
        // it.
        click(note, R.id.tvShare_astext)

        val send = sharedIntent(activity)
        assertEquals("text/plain", send.type)
        assertEquals("Recipe", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text carries the title with a "Title: " prefix and the body, so both must
        // appear in it.
        assertTrue(text.contains("Title: Recipe") && text.contains("flour and water"))
    }

    @Test
    fun noteIsSharedAsImage() {
        val activity = AppDriver.launch()
        val note = openShareMenu(activity, "Poster", "a picture of this note")
        click(note, R.id.tvShare_asimage, 2000)

        val send = sharedIntent(activity)
        assertEquals("image/png", send.type)
        // The read-grant bit must be set in the flags, or the app that receives the content URI
        // could not open the image.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("owl.notes.notepad.notesappforandroid.notepadappforandroidfree.provider", stream.authority)
        assertEquals("img.png", stream.lastPathSegment)
        assertTrue(File(File(activity.cacheDir, "images"), "img.png").length() > 0)
    }

    @Test
    fun detailsShowTheCreatedTimeAndTheNoteTheModifiedTime() {
        val activity = AppDriver.launch()
        saveNewTextNote(activity, "Diary", "a long day")
        val saved = savedNote(activity, "Diary")
        val note = openListedNote(activity, "Diary")
        // The expected header uses a short month, day, 12-hour time and AM/PM in the default
        // locale, and capitalize upper-cases only the first character.
        val modified = SimpleDateFormat("MMM dd hh:mm a").format(saved.modifiedAt).capitalize()
        // The header is the last_edit string followed directly by the formatted time, with nothing
        // added between them.
        assertEquals(activity.getString(R.string.last_edit) + modified,
            view(note).findViewById<TextView>(R.id.tvTime)!!.text.toString())

        click(note, R.id.ivMore)
        click(note, R.id.tvNoteDetail2)
        // The details dialog is the most recently shown dialog, so no other dialog may open after
        // tvNoteDetail2 is tapped.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Diary", dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // The created date is compared as a two-digit day, full month name and four-digit year.
        assertEquals(SimpleDateFormat("dd MMMM yyyy").format(saved.createdAt),
            dialog.findViewById<TextView>(R.id.tvCreatedAt)!!.text.toString())
        // A note saved with no reminder shows the no_reminder string in the dialog.
        assertEquals(activity.getString(R.string.no_reminder), dialog.findViewById<TextView>(R.id.tvReminder)!!.text.toString())
    }

    /**
     * Saves a note, reopens it from the list and taps More and then Share. It returns the note
     * screen so the caller can tap a share option on it.
     */
    private fun openShareMenu(activity: MainActivity, title: String, body: String): NoteFragment {
        saveNewTextNote(activity, title, body)
        val note = openListedNote(activity, title)
        click(note, R.id.ivMore)
        click(note, R.id.tvShare2)
        return note
    }

    /** The intent offered in the share sheet the note started. */
    private fun sharedIntent(activity: MainActivity): Intent {
        // nextStartedActivity hands out started intents in order, so the chooser has to be the
        // first activity this test started.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, and !! fails the test if it is
        // missing.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send
    }
}
