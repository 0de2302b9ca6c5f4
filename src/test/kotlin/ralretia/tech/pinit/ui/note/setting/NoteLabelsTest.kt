/*
 * Tests the labels screen reached from a note's settings: assigning labels, the limit of two
 * labels per note, creating, renaming, recolouring and deleting a label, refusing a blank name,
 * and closing the app while a save is pending. labelNames reads the screen's adapter and
 * storedLabelNames queries the labels table. awaitLabels waits until both satisfy a condition,
 * because storing and reloading labels happen on background threads. Each test launches the app
 * and works on the daily_writing sample note.
 */
package ralretia.tech.pinit.ui.note.setting

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.note.setting.label.ChooseLabelFragment
import ralretia.tech.pinit.ui.note.setting.label.CreateEditLabelFragment
import ralretia.tech.pinit.ui.note.setting.label.NoteLabelAdapter

@RunWith(RobolectricTestRunner::class)
class NoteLabelsTest {

    private lateinit var app: SettingsDriver
    private lateinit var title: String

    @Before
    fun openLabelsOfSampleNote() {
        app = SettingsDriver(AppDriver.launch())
        title = app.activity.getString(R.string.daily_writing)
    }

    @After
    fun closeApp() = AppDriver.close()

    /** The labels the list on the screen holds. */
    private fun labelNames(list: RecyclerView) = (list.adapter as NoteLabelAdapter).getLabels().map { it.name }

    /**
     * Reads the name column row by row until moveToNext is false, and use closes the cursor.
     * Without ORDER BY the row order is not fixed, so callers check only membership and counts.
     */
    private fun storedLabelNames() = app.stored {
        query("SELECT name FROM labels", emptyArray()).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
    }

    /**
     * Waits until the labels the labels screen lists and the stored ones satisfy [done]: the app stores labels and
     * reads them back for the list on background threads.
     */
    private fun awaitLabels(what: String, done: (listed: List<String>, stored: List<String>) -> Boolean) =
        AppDriver.settleUntil(what) {
            // The labels screen must also be showing, so a condition met while another screen is
            // open does not count.
            app.screen is ChooseLabelFragment && done(labelNames(app.view(R.id.recyclerView)), storedLabelNames())
        }

    /** Opens the labels screen from the note's settings, once it lists the labels. */
    private fun openLabels() {
        app.tap(R.id.ivNoteSetting)
        app.tap(R.id.layoutLabel)
        awaitLabels("the labels screen to list the labels") { listed, _ -> listed.isNotEmpty() }
    }

    @Test
    fun assignedLabelIsSavedAndShownOnTheCard() {
        val note = app.openNote(title)
        val had = note.labels.map { it.name }
        openLabels()
        // Picks the first listed label that the note does not already have.
        val other = labelNames(app.view(R.id.recyclerView)).first { it !in had }
        app.row(R.id.recyclerView, R.id.tvLabelName, other).performClick()
        AppDriver.settle(1500)
        // The tapped row shows its check mark once the label is assigned.
        assertTrue(app.row(R.id.recyclerView, R.id.tvLabelName, other).findViewById<View>(R.id.ivCheck).isShown)

        app.tap(R.id.ivBack)
        // After going back, the note's settings list shows two labels.
        assertEquals(2, app.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        app.leaveNote()

        // The stored labels keep their order: the ones the note had come first and the new one
        // last. The card shows them in the same order.
        assertEquals(had + other, app.storedNote(note.id).labels.map { it.name })
        val cardLabels = app.card(title).findViewById<RecyclerView>(R.id.rvLabel)
        assertEquals(had + other, (0 until cardLabels.adapter!!.itemCount).map {
            cardLabels.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvLabel).text.toString()
        })
    }

    @Test
    fun thirdLabelIsRefused() {
        val note = app.openNote(title)
        openLabels()
        // The sample note already has one label, so free[0] makes two and free[1] goes past the
        // limit, as the asserts below show.
        val free = labelNames(app.view(R.id.recyclerView)).filter { name -> note.labels.none { it.name == name } }
        app.row(R.id.recyclerView, R.id.tvLabelName, free[0]).performClick()
        AppDriver.settle(1500)
        app.row(R.id.recyclerView, R.id.tvLabelName, free[1]).performClick()
        AppDriver.settle(1500)
        // free[0] is stored on a background thread, so the checks wait until it shows in storage.
        AppDriver.settleUntil("the second label to be stored") {
            app.storedNote(note.id).labels.any { it.name == free[0] }
        }

        assertEquals(app.activity.getString(R.string.max_labels_reached_per_note), ShadowToast.getTextOfLatestToast())
        // The refused label is not added to the note the screen holds, to its check mark, or to
        // storage.
        assertEquals(2, (app.screen as ChooseLabelFragment).note.labels.size)
        assertFalse(app.row(R.id.recyclerView, R.id.tvLabelName, free[1]).findViewById<View>(R.id.ivCheck).isShown)
        assertEquals(2, app.storedNote(note.id).labels.size)
    }

    @Test
    fun labelIsCreatedRenamedRecolouredAndDeleted() {
        val note = app.openNote(title)
        openLabels()

        // Create "Travel" in the third colour
        app.tap(R.id.tvCreate)
        app.view<EditText>(R.id.edtLabelName).setText("Travel")
        // Row index 2 is the third colour swatch.
        app.tapRow(R.id.recyclerView, 2, 500)
        app.tap(R.id.tvOk, 2500)
        awaitLabels("the new label") { listed, stored -> "Travel" in listed && "Travel" in stored }
        assertTrue(app.screen is ChooseLabelFragment)
        assertTrue("Travel" in labelNames(app.view(R.id.recyclerView)))
        // Five labels are stored: the four present before plus "Travel".
        assertEquals(5, storedLabelNames().size)
        // and put it on the note
        app.row(R.id.recyclerView, R.id.tvLabelName, "Travel").performClick()
        AppDriver.settle(1500)
        AppDriver.settleUntil("the label to be stored on the note") {
            app.storedNote(note.id).labels.any { it.name == "Travel" }
        }

        // Rename and recolour it from its menu
        app.row(R.id.recyclerView, R.id.tvLabelName, "Travel").findViewById<View>(R.id.ivMore).performClick()
        AppDriver.settle(1000)
        app.tap(R.id.tvEdit)
        assertEquals("Travel", app.view<EditText>(R.id.edtLabelName).text.toString())
        app.view<EditText>(R.id.edtLabelName).setText("Trips")
        app.tapRow(R.id.recyclerView, 5, 500)
        app.tap(R.id.tvOk, 2500)
        // "Travel" disappearing from storage shows the label was renamed in place and not added as
        // a second one.
        awaitLabels("the renamed label") { listed, stored -> "Trips" in listed && "Travel" !in stored }
        assertTrue("Trips" in labelNames(app.view(R.id.recyclerView)))
        assertFalse("Travel" in storedLabelNames())
        // The rename and the new colour also reach the label stored on the note.
        val onNote = app.storedNote(note.id).labels.single { it.name == "Trips" }
        assertEquals("#8FDE40", onNote.color)

        // Delete it
        app.row(R.id.recyclerView, R.id.tvLabelName, "Trips").findViewById<View>(R.id.ivMore).performClick()
        AppDriver.settle(1000)
        app.tap(R.id.tvDelete)
        // Deleting asks for confirmation in a dialog, and tvRemove confirms it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRemove).performClick()
        AppDriver.settle(1500)
        awaitLabels("the deleted label to go") { listed, stored -> "Trips" !in listed && "Trips" !in stored }
        assertFalse("Trips" in labelNames(app.view(R.id.recyclerView)))
        assertFalse("Trips" in storedLabelNames())
        // The deleted label is also removed from the note.
        assertTrue(app.storedNote(note.id).labels.none { it.name == "Trips" })
    }

    @Test
    fun labelScreenClosedWhileSavingLeavesNoDialog() {
        app.openNote(title)
        openLabels()
        app.tap(R.id.tvCreate)
        app.view<EditText>(R.id.edtLabelName).setText("Travel")
        // performClick is used here so the test can check the loading dialog while the save is
        // still pending.
        app.view<View>(R.id.tvOk).performClick()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)

        // The app goes away during the second the screen waits after saving
        AppDriver.close()
        // Closing the app dismisses the loading dialog.
        assertFalse(loading.isShowing)
        // This lets the step that is delayed after saving run with the app already gone.
        AppDriver.settle(2000)
    }

    @Test
    fun emptyLabelNameIsRefused() {
        app.openNote(title)
        openLabels()
        app.tap(R.id.tvCreate)

        // A name made only of spaces counts as empty and brings the enter_label_name toast.
        app.view<EditText>(R.id.edtLabelName).setText("   ")
        app.tap(R.id.tvOk)
        assertEquals(app.activity.getString(R.string.enter_label_name), ShadowToast.getTextOfLatestToast())
        assertTrue(app.screen is CreateEditLabelFragment)

        // Back with no name leaves a new label unsaved
        app.tap(R.id.ivBack)
        assertTrue(app.screen is ChooseLabelFragment)
        // Both the list and storage still hold the four labels, so nothing was saved.
        assertEquals(4, labelNames(app.view(R.id.recyclerView)).size)
        assertEquals(4, storedLabelNames().size)
    }
}
