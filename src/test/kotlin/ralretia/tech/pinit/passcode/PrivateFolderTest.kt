/*
 * Each test starts with passcode 1234 already committed to the app's preferences, then launches
 * the app and reads the home list through the shared helpers. unlock() opens the unlock screen
 * from the owl icon and types a code. inDb() sets or reads the private flag through the home
 * screen's own DAO, so the list contents and the stored flag can be checked together.
 */
package ralretia.tech.pinit.passcode

import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainFragment
import ralretia.tech.pinit.ui.main.PassCodeFragment
import ralretia.tech.pinit.ui.note.NoteFragment
import ralretia.tech.pinit.ui.note.setting.NoteSettingsFragment

/** The private folder: unlocking it, leaving it, and moving notes in and out (J18, J19). */
@RunWith(RobolectricTestRunner::class)
class PrivateFolderTest {

    @Before
    fun passcodeIsSet() {
        // Runs before each test's launch, so the owl icon opens the unlock screen instead of the
        // create prompt.
        appPrefs().edit().putString("PASSCODE", "1234").putString("EMAIL", "someone@mail.com").commit()
    }

    @After
    fun closeApp() = AppDriver.close()

    private fun MainActivity.unlock(code: String) {
        tap(R.id.ivOwl)
        assertTrue(screen() is PassCodeFragment)
        typeCode(code, UNLOCK_KEYS)
        // The longer settle lets a right code navigate back to the home list showing the folder.
        AppDriver.settle(2000)
    }

    /**
     * The tests expect 1 for a note in the folder and 0 for one outside it.
     */
    private fun MainActivity.isOwl(id: String) = inDb { getNote(id).isOwl }

    @Test
    fun rightPasscodeShowsOnlyPrivateNotesAndHomeLeaves() {
        val app = AppDriver.launch()
        // Destructuring needs at least two listed notes. The later check that home shows only
        // other means the list starts with exactly these two.
        val (private, other) = app.listedNotes()
        // The note is marked private in the database directly, before any unlock.
        app.inDb { setOwlNote(private.id) }

        app.unlock("1234")

        assertTrue(app.screen() is MainFragment)
        assertEquals(listOf(private.title), app.listedTitles())
        // Inside the folder the home icon is the way out, and after it the owl icon returns.
        assertEquals(View.VISIBLE, app.find<View>(R.id.ivHome).visibility)
        app.tap(R.id.ivHome)
        AppDriver.settle(2000)
        assertEquals(listOf(other.title), app.listedTitles())
        assertEquals(View.VISIBLE, app.find<View>(R.id.ivOwl).visibility)
    }

    @Test
    fun wrongPasscodeShakesAndStaysLocked() {
        val app = AppDriver.launch()

        app.unlock("9999")

        assertTrue(app.screen() is PassCodeFragment)
        // A wrong code leaves the unlock screen showing the wrong-code text.
        assertEquals(View.VISIBLE, app.find<TextView>(R.id.tvWrong).visibility)
        // The shake ends by clearing the digits, so the next try starts afresh
        app.typeCode("1234", UNLOCK_KEYS)
        AppDriver.settle(2000)
        assertTrue(app.screen() is MainFragment)
        assertEquals(View.VISIBLE, app.find<View>(R.id.ivHome).visibility)
    }

    @Test
    fun hiddenSwipeOpensTheUnlockScreenWhenTheOwlIconIsOff() {
        // With OWL_ICON off the icon is gone, so the fling is the only way to the unlock screen.
        appPrefs().edit().putBoolean("OWL_ICON", false).commit()
        val app = AppDriver.launch()
        assertEquals(View.GONE, app.find<View>(R.id.ivOwl).visibility)

        AppDriver.fling(app, 0.9f, 0.3f)

        assertTrue(app.screen() is PassCodeFragment)
    }

    @Test
    fun longPressMenuMovesANoteInAndOut() {
        val app = AppDriver.launch()
        val note = app.listedNotes().first()
        val title = note.title

        app.longPressNote(title)
        // The same menu item moves a note into the folder from home and out of it from inside.
        app.tap(R.id.tvNoteOwl)
        AppDriver.settle(2000)
        // The note is moved and the list read again on background threads, in either order
        AppDriver.settleUntil("the note to leave the list") { title !in app.listedTitles() }
        assertTrue(title !in app.listedTitles())

        app.unlock("1234")
        assertEquals(listOf(title), app.listedTitles())
        // The list change is backed by the stored flag, not just by what is shown.
        assertEquals(1, app.isOwl(note.id))
        app.longPressNote(title)
        app.tap(R.id.tvNoteOwl)
        AppDriver.settle(2000)
        // The folder held only this note, so it must end up empty.
        AppDriver.settleUntil("the note to leave the folder") { app.listedTitles().isEmpty() }
        assertEquals(emptyList<String>(), app.listedTitles())

        app.tap(R.id.ivHome)
        AppDriver.settle(2000)
        assertTrue(title in app.listedTitles())
        assertEquals(0, app.isOwl(note.id))
    }

    @Test
    fun noteMenuAndNoteSettingsMoveANoteInAndOut() {
        val app = AppDriver.launch()
        val note = app.listedNotes().first()
        val title = note.title

        // Into the folder from the note's menu
        app.openNote(title)
        assertTrue(app.screen() is NoteFragment)
        app.tap(R.id.ivMore)
        app.tap(R.id.tvNoteOwl2)
        // The toast text is matched exactly as the app spells it.
        assertEquals("Sucess", ShadowToast.getTextOfLatestToast())
        app.tap(R.id.ivBack)
        AppDriver.settle(2000)
        assertTrue(title !in app.listedTitles())

        // Out of it from the note's settings
        app.unlock("1234")
        assertEquals(1, app.isOwl(note.id))
        app.openNote(title)
        app.tap(R.id.ivNoteSetting)
        assertTrue(app.screen() is NoteSettingsFragment)
        // Unticking the check in note settings takes the note out of the folder; the two back taps
        // return to the folder's list.
        app.tap(R.id.ivCheckOwl)
        app.tap(R.id.tvBack)
        app.tap(R.id.ivBack)
        AppDriver.settle(2000)
        assertEquals(emptyList<String>(), app.listedTitles())
        app.tap(R.id.ivHome)
        AppDriver.settle(2000)
        assertTrue(title in app.listedTitles())
        assertEquals(0, app.isOwl(note.id))
    }
}
