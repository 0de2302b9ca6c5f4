/*
 * Robolectric tests of the long-press menu on a note card: showing a note's details, deleting it
 * after a confirmation dialog, and moving it into the private folder, which depends on whether a
 * passcode is stored. Each test saves notes, long-presses a card by its title and clicks menu
 * entries, settling after each step. Results are checked on the list and in the database through
 * noteDao.
 */
package ralretia.tech.pinit.ui.main

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.main.MainScreen.assertTitles
import ralretia.tech.pinit.ui.main.MainScreen.click
import ralretia.tech.pinit.ui.main.MainScreen.latestDialog
import ralretia.tech.pinit.ui.main.MainScreen.longPress
import ralretia.tech.pinit.ui.main.MainScreen.note
import ralretia.tech.pinit.ui.main.MainScreen.prefs
import ralretia.tech.pinit.ui.main.MainScreen.save

@RunWith(RobolectricTestRunner::class)
class NoteOptionsTest {

    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun longPressShowsDetailsAndDeletes() {
        val main = MainScreen.start()
        val groceries = note("Groceries", 1_000)
        save(main, groceries, note("Packing", 2_000))

        longPress(main, "Groceries")
        // A long press shows the option menu inside the main screen rather than in a separate
        // dialog.
        assertEquals(View.VISIBLE, main.requireView().findViewById<View>(R.id.noteOptionMenu).visibility)
        click(main, R.id.tvNoteDetail)
        val details = latestDialog()
        assertEquals("Groceries", details.findViewById<TextView>(R.id.tvTitle).text.toString())
        // A note saved without a reminder shows the no-reminder string in its details.
        assertEquals(main.getString(R.string.no_reminder), details.findViewById<TextView>(R.id.tvReminder).text.toString())
        details.dismiss()
        AppDriver.settle(1000)

        longPress(main, "Groceries")
        click(main, R.id.tvDelete)
        // Deleting needs the positive button of the confirmation dialog; assertTitles then waits
        // for the list to drop the note.
        confirm()
        assertTitles(main, listOf("Packing"))
        // The note must be removed from storage, not only from the list.
        assertNull(runBlocking { main.noteDao.getNote(groceries.id) })
    }

    @Test
    fun deletingTheLastNoteLeavesAnEmptyList() {
        val main = MainScreen.start()
        save(main, note("Groceries", 1_000))

        longPress(main, "Groceries")
        click(main, R.id.tvDelete)
        confirm()
        assertTitles(main, emptyList())
        assertEquals(0, runBlocking { main.noteDao.count() })
        // With the last note deleted, the empty-list state must not show the private-folder
        // message.
        assertEquals(View.GONE, main.requireView().findViewById<View>(R.id.tvNoPrivateNote).visibility)
    }

    @Test
    fun movingToPrivateFolderNeedsAPasscode() {
        val main = MainScreen.start()
        val groceries = note("Groceries", 1_000)
        save(main, groceries, note("Packing", 2_000))

        // No passcode yet: the app asks to create one, "Later" changes nothing
        longPress(main, "Groceries")
        click(main, R.id.tvNoteOwl)
        latestDialog().findViewById<View>(R.id.tvNo).performClick()
        AppDriver.settle(1000)
        // Both notes are still listed after "Later", so nothing was moved.
        assertEquals(2, main.noteAdapter.itemCount)

        // Any stored passcode is enough for the move to happen at once, with no dialog.
        prefs().edit().putString("PASSCODE", "1234").commit()
        longPress(main, "Groceries")
        click(main, R.id.tvNoteOwl)
        assertTitles(main, listOf("Packing"))
        // The moved note is stored with isOwl set to 1, which takes it off the main list.
        assertEquals(1, runBlocking { main.noteDao.getNote(groceries.id) }!!.isOwl)

        // "Create now" opens the create-passcode screen
        prefs().edit().remove("PASSCODE").commit()
        longPress(main, "Packing")
        click(main, R.id.tvNoteOwl)
        // The prompt's tvRemove button is the one that leads to creating a passcode.
        latestDialog().findViewById<View>(R.id.tvRemove).performClick()
        AppDriver.settle(1000)
        assertEquals(R.id.createPassCodeFragment, main.navController.currentDestination!!.id)
    }

    /**
     * Clicks the positive action of the latest dialog, which must be a MaterialDialog.
     */
    private fun confirm() {
        (latestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }
}
