/*
 * Drives the note screen under Robolectric through the views a user touches: writing and editing
 * text and checklist notes, styling text, dragging checklist items, swipe and double-tap gestures,
 * and leaving a note quickly or after the keyboard moves. Every test launches the app through
 * AppDriver and closes it afterwards. Most steps use NoteScreens helpers that let the main looper
 * and the clock run, so that storing and line rebuilding on background threads finish before
 * anything is asserted. Results are read back from the app's database and are often checked again
 * by reopening the note. Flings, double taps and drags are built here from raw MotionEvents.
 */
package ralretia.tech.pinit.ui.note

import android.graphics.Typeface
import android.os.Looper
import android.os.SystemClock
import android.text.Layout
import android.text.style.AlignmentSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainFragment
import ralretia.tech.pinit.ui.main.MainScreen
import ralretia.tech.pinit.ui.note.NoteScreens.click
import ralretia.tech.pinit.ui.note.NoteScreens.createNote
import ralretia.tech.pinit.ui.note.NoteScreens.editOk
import ralretia.tech.pinit.ui.note.NoteScreens.editorAt
import ralretia.tech.pinit.ui.note.NoteScreens.leave
import ralretia.tech.pinit.ui.note.NoteScreens.lineAt
import ralretia.tech.pinit.ui.note.NoteScreens.lineCount
import ralretia.tech.pinit.ui.note.NoteScreens.listedTitles
import ralretia.tech.pinit.ui.note.NoteScreens.openListedNote
import ralretia.tech.pinit.ui.note.NoteScreens.saveNewTextNote
import ralretia.tech.pinit.ui.note.NoteScreens.settle
import ralretia.tech.pinit.ui.note.NoteScreens.settleLines
import org.robolectric.Shadows.shadowOf
import ralretia.tech.pinit.ui.note.NoteScreens.savedNote
import ralretia.tech.pinit.ui.note.NoteScreens.savedNotes
import ralretia.tech.pinit.ui.note.NoteScreens.tapBottomNav
import ralretia.tech.pinit.ui.note.NoteScreens.type
import ralretia.tech.pinit.ui.note.NoteScreens.view
import ralretia.tech.pinit.ui.note.setting.NoteSettingsFragment
import ralretia.tech.pinit.util.Constants

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusReportingActivity::class])
class NoteEditorTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun newTextNoteIsSavedOnBackAndListed() {
        val activity = AppDriver.launch()
        val main = saveNewTextNote(activity, "Groceries", "milk and eggs")

        // documents[0] is the note's first text line, and textRaw holds the body as the app stored
        // it.
        assertEquals("milk and eggs", savedNote(activity, "Groceries").documents[0].textRaw)
        assertTrue(listedTitles(main).contains("Groceries"))
    }

    @Test
    fun emptyNewNoteIsNotSaved() {
        val activity = AppDriver.launch()
        val before = savedNotes(activity).size
        val main = leave(activity, createNote(activity, R.id.add_text_note))

        assertEquals(before, savedNotes(activity).size)
        // The main list also shows no extra card for the abandoned note.
        assertEquals(before, main.noteAdapter.itemCount)
    }

    @Test
    fun savedNoteIsEditedAndStoredWithOk() {
        val activity = AppDriver.launch()
        saveNewTextNote(activity, "Trip", "pack bags")
        val note = openListedNote(activity, "Trip")
        // A saved note opens read-only: the button reads Edit and the first line's editor is
        // disabled.
        assertEquals(activity.getString(R.string.edit), editOk(note).text)
        assertFalse(editorAt(note, 0).isEnabled)

        // The tap switches to edit mode, and the same button then reads OK.
        click(note, R.id.tvEditOk)
        assertEquals(activity.getString(R.string.ok), editOk(note).text)
        view(note).findViewById<EditText>(R.id.edtTitle)!!.setText("Trip to Rome")
        type(editorAt(note, 0), " and tickets")
        // The longer settle gives the OK tap time to switch back and start storing the note.
        click(note, R.id.tvEditOk, 2000)
        // OK stores the note on a background thread
        AppDriver.settleUntil("the edited note to be stored") { savedNotes(activity).any { it.title == "Trip to Rome" } }

        assertEquals(activity.getString(R.string.edit), editOk(note).text)
        // type puts the cursor at the end of the existing text, so the stored body is the old text
        // with the new words appended.
        assertEquals("pack bags and tickets", savedNote(activity, "Trip to Rome").documents[0].textRaw)
        assertTrue(listedTitles(leave(activity, note)).contains("Trip to Rome"))
    }

    @Test
    fun textStylesAreSavedAndShownAgain() {
        val activity = AppDriver.launch()
        val note = createNote(activity, R.id.add_text_note)
        view(note).findViewById<EditText>(R.id.edtTitle)!!.setText("Styled")
        val editor = editorAt(note, 0)
        type(editor, "Big news")
        // Selecting the whole line makes each style tap apply to all of "Big news".
        editor.setSelection(0, editor.length())
        settle(1000)
        // The style buttons are used only after the selection has settled and the style container
        // is shown.
        assertEquals(View.VISIBLE, view(note).findViewById<View>(R.id.textStyleContainer)!!.visibility)
        tapBottomNav(note, R.id.bottom_nav_text, R.id.text_bold)
        tapBottomNav(note, R.id.bottom_nav_text, R.id.text_italic)
        tapBottomNav(note, R.id.bottom_nav_text, R.id.text_underline)
        // One tap on align turns the line from its starting alignment to centre, as the stored
        // align value shows below.
        tapBottomNav(note, R.id.bottom_nav_text, R.id.text_align)
        // Leaving with the back arrow stores the styles along with the text.
        leave(activity, note)

        val saved = savedNote(activity, "Styled").documents[0]
        assertEquals("ALIGN_CENTER", saved.align)
        // The reopened editor shows spans rebuilt from the stored note, not the ones typed in this
        // session.
        val reopened = editorAt(openListedNote(activity, "Styled"), 0).text!!
        assertEquals("Big news", reopened.toString())
        // Bold and italic are looked for as StyleSpans of each style, so the check passes when
        // both styles are among the spans.
        val styles = reopened.getSpans(0, reopened.length, StyleSpan::class.java).map { it.style }
        assertTrue(styles.contains(Typeface.BOLD) && styles.contains(Typeface.ITALIC))
        assertEquals(1, reopened.getSpans(0, reopened.length, UnderlineSpan::class.java).size)
        assertEquals(Layout.Alignment.ALIGN_CENTER,
            reopened.getSpans(0, reopened.length, AlignmentSpan::class.java).single().alignment)
    }

    @Test
    fun checklistItemsAreAddedTickedDeletedAndKept() {
        val activity = AppDriver.launch()
        val note = createNote(activity, R.id.add_check_list)
        view(note).findViewById<EditText>(R.id.edtTitle)!!.setText("Chores")
        // Checklist items keep their text in R.id.editor, not in the text-line editor.
        type(editorAt(note, 0, R.id.editor), "Buy milk")
        // The keyboard's next key adds an item below
        editorAt(note, 0, R.id.editor).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        // Waits for the new item row to exist before typing into position 1.
        settleLines(note)
        type(editorAt(note, 1, R.id.editor), "Bake bread")
        // The toolbar's checklist item adds one more
        tapBottomNav(note, R.id.bottom_nav, R.id.check_list)
        // The three lines are "Buy milk", "Bake bread" and the empty item the toolbar just added.
        assertEquals(3, lineCount(note))
        // Backspace on the empty item deletes it, leaving an empty text line in its place
        editorAt(note, 2, R.id.editor).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        settleLines(note)
        // The class names show the first two lines are still checklist items and the third is now
        // a plain text line.
        assertEquals(listOf("CheckableLine", "CheckableLine", "DocumentLine"),
            note.mAdapter.currentList.map { it.javaClass.simpleName })
        // Item 0 is ticked once and item 1 is ticked twice, so the stored states come out as true
        // and then false.
        lineAt(note, 0).findViewById<ImageView>(R.id.ivCheckBox)!!.performClick()
        lineAt(note, 1).findViewById<ImageView>(R.id.ivCheckBox)!!.performClick()
        settle(500)
        lineAt(note, 1).findViewById<ImageView>(R.id.ivCheckBox)!!.performClick()
        leave(activity, note)

        // Stored items are sorted by priority, which carries their order in the note, before being
        // compared.
        val saved = savedNote(activity, "Chores").checkList.sortedBy { it.priority }
        // Item text is stored as HTML, so it is reduced to plain text before comparing.
        assertEquals(listOf("Buy milk", "Bake bread"), saved.map { stripHtml(it.text) })
        assertEquals(listOf(true, false), saved.map { it.isChecked })
        val reopened = openListedNote(activity, "Chores")
        // On the reopened note the ticked item shows the filled box and the unticked one the empty
        // box, compared by the drawable's resource id.
        assertEquals(listOf(R.drawable.ic_check_filled, R.drawable.ic_checked_empty), (0..1).map {
            shadowOf(lineAt(reopened, it).findViewById<ImageView>(R.id.ivCheckBox)!!.drawable).createdFromResId
        })
    }

    @Test
    fun checklistItemDraggedBelowTheLastKeepsItsPlace() {
        val activity = AppDriver.launch()
        val title = activity.getString(R.string.todo_list)
        // The items' order is read from storage before the drag, so the expected order follows
        // whatever the note holds.
        val items = savedNote(activity, title).checkList.sortedBy { it.priority }.map { stripHtml(it.text) }
        val note = openListedNote(activity, title)

        // Item 0 is dropped below item 2, so an order of a, b, c becomes b, c, a.
        dragLine(note, 0, 2)
        val moved = listOf(items[1], items[2], items[0])
        // The new order is checked three times: on screen right after the drop, in storage after
        // leaving, and on the reopened note.
        assertEquals(moved, (0..2).map { editorAt(note, it, R.id.editor).text.toString() })
        leave(activity, note)

        assertEquals(moved, savedNote(activity, title).checkList.sortedBy { it.priority }.map { stripHtml(it.text) })
        val reopened = openListedNote(activity, title)
        assertEquals(moved, (0..2).map { editorAt(reopened, it, R.id.editor).text.toString() })
    }

    @Test
    fun gesturesOpenSettingsEditAndLeaveTheNote() {
        // The quick-gesture flag is set before the app launches.
        Constants.usingQuickGesture = true
        val activity = AppDriver.launch()
        saveNewTextNote(activity, "Gestures", "swipe me")
        val note = openListedNote(activity, "Gestures")

        // Right half towards the left: the note's settings
        fling(activity, view(note).findViewById(R.id.swipeView)!!, 0.85f, 0.15f)
        assertTrue(AppDriver.currentFragment(activity) is NoteSettingsFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        settle(3000)
        // Back from the settings screen returns to the same note instance, not a new one.
        assertTrue(AppDriver.currentFragment(activity) === note)
        settleLines(note)
        val swipeView = view(note).findViewById<View>(R.id.swipeView)!!

        // Double tap: edit mode
        doubleTap(activity, swipeView)
        assertEquals(activity.getString(R.string.ok), editOk(note).text)
        // In edit mode the typed words are appended to "swipe me".
        type(editorAt(note, 0), " now")

        // Left half towards the right: back to the list, saving the change
        Thread.sleep(1100)
        fling(activity, swipeView, 0.15f, 0.85f)
        // Leaving stores the note on a background thread, so the test waits until the main screen
        // is current.
        AppDriver.settleUntil("the main screen") { AppDriver.currentFragment(activity) is MainFragment }
        assertTrue(AppDriver.currentFragment(activity) is MainFragment)
        // The swipe saved the edit just as the back arrow would.
        assertEquals("swipe me now", savedNote(activity, "Gestures").documents[0].textRaw)
    }

    @Test
    fun noteLeftWithinHalfASecondOfOpeningIsLeftCleanly() {
        val activity = AppDriver.launch()
        // Uses the app's own daily_writing note.
        val title = activity.getString(R.string.daily_writing)
        // The first open of a saved note shows the double-tap tutorial, whose animation frames move the clock on
        val main = leave(activity, openListedNote(activity, title))
        val position = main.noteAdapter.list.indexOfFirst { it.title == title }
        // The card is tapped directly instead of through openListedNote, whose settle would let
        // three seconds of clock time pass.
        main.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The note is shown and then left with no clock time passing in between.
        settleWithoutTime { AppDriver.currentFragment(activity) is NoteFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        settleWithoutTime { AppDriver.currentFragment(activity) is MainFragment }

        // Half a second after the note showed
        settle(1000)
        // Whatever the note screen scheduled for later must not take the app away from the main
        // screen.
        assertTrue(AppDriver.currentFragment(activity) is MainFragment)
    }

    @Test
    fun keyboardClosingBehindTheNotesSettingsIsHarmless() {
        val activity = AppDriver.launch()
        // Uses the app's own daily_writing note, so the note is opened without typing anything
        // first.
        val note = openListedNote(activity, activity.getString(R.string.daily_writing))
        click(note, R.id.ivNoteSetting, 2000)
        assertTrue(AppDriver.currentFragment(activity) is NoteSettingsFragment)
        // The keyboard moves while the settings screen is in front of the note.
        keyboardUpAndDown(activity)

        activity.onBackPressedDispatcher.onBackPressed()
        settle(3000)
        // The note instance from before is the current fragment again.
        assertTrue(AppDriver.currentFragment(activity) === note)
        // Back on the note, the first keyboard close shows how to leave it
        keyboardUpAndDown(activity)
        // The tutorial that shows how to leave by dragging left is visible after that first
        // keyboard close.
        assertEquals(View.VISIBLE, view(note).findViewById<View>(R.id.layout_tutorial_drag_left)!!.visibility)
    }

    /** Runs what is due on the main looper, giving background threads real time but letting no clock time pass, until [done]. */
    private fun settleWithoutTime(done: () -> Boolean) {
        // At most 500 rounds of 20 ms, about ten seconds of real time, before the final check;
        // once done holds, the remaining rounds do nothing.
        repeat(500) {
            if (!done()) {
                // idle() runs only what is due at the current looper time, so the paused clock
                // does not move.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
        assertTrue(done())
    }

    /** The soft keyboard slides up and down again: the window's visible frame shrinks and grows back, as keyboard listeners see it. */
    private fun keyboardUpAndDown(activity: MainActivity) {
        // The full height is read once, so the frame goes to half of it and back: 800 becomes 400
        // and then 800 again.
        val height = ShadowDisplay.getDefaultDisplay().height
        for (visible in listOf(height / 2, height)) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visible)
            // Each new height is followed by a global-layout dispatch on the decor view's tree,
            // which is what layout listeners are notified by.
            activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        }
    }

    /**
     * Returns the view's centre in window coordinates, as x and then y.
     */
    private fun center(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return intArrayOf(location[0] + view.width / 2, location[1] + view.height / 2)
    }

    private fun fling(activity: MainActivity, view: View, fromX: Float, toX: Float) {
        // The fling stays at the height of the view's centre, while x spans the display width.
        val y = center(view)[1].toFloat()
        val width = activity.resources.displayMetrics.widthPixels
        val start = SystemClock.uptimeMillis()
        // Down, two moves at one and two thirds of the way, and up, 20 ms apart; from 0.85 to 0.15
        // on a 1000-pixel width, x goes 850, about 617, about 383, then 150 over 60 ms.
        val events = listOf(
            MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, width * fromX, y, 0),
            MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, width * (fromX + (toX - fromX) / 3), y, 0),
            MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_MOVE, width * (fromX + 2 * (toX - fromX) / 3), y, 0),
            MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, width * toX, y, 0)
        )
        // Events go through the activity, which routes them to whichever view lies under each
        // point.
        events.forEach { activity.dispatchTouchEvent(it) }
        settle(3000)
    }

    private fun doubleTap(activity: MainActivity, view: View) {
        // Two taps at the view's centre, each 50 ms long, with the second down 150 ms after the
        // first, each tap with its own down time.
        val (x, y) = center(view).map { it.toFloat() }
        val start = SystemClock.uptimeMillis()
        listOf(
            MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0),
            MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0),
            MotionEvent.obtain(start + 150, start + 150, MotionEvent.ACTION_DOWN, x, y, 0),
            MotionEvent.obtain(start + 150, start + 200, MotionEvent.ACTION_UP, x, y, 0)
        ).forEach { activity.dispatchTouchEvent(it) }
        settle(2000)
    }

    /**
     * Long-presses line [from], drags it down in small steps until its bottom passes that of line [below], and lets go
     * there at once: held at the list's bottom edge, the drag scrolls on every frame, and Robolectric's frames never
     * let the clock pass.
     */
    private fun dragLine(note: NoteFragment, from: Int, below: Int) {
        // The line list receives the touches, so the drag is driven through the list itself.
        val list = view(note).findViewById<RecyclerView>(R.id.rvNoteComponent)!!
        val x = list.width / 2f
        val startY = (lineAt(note, from).top + lineAt(note, from).bottom) / 2f
        // endY moves the touch by the distance between the two rows' bottoms plus one pixel; for
        // row 0 spanning 0 to 100 and row 2 ending at 300, startY is 50 and endY is 251.
        val endY = startY + lineAt(note, below).bottom - lineAt(note, from).bottom + 1
        val time = SystemClock.uptimeMillis()
        // The down event gives the list's touch handling a starting point before the long press
        // starts the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, startY, 0))
        lineAt(note, from).performLongClick()
        var y = startY
        while (y < endY) {
            settle(50)
            // Steps of 10 pixels, with the last clamped to endY: from 50 the moves go 60, 70 and
            // so on up to 250, then 251.
            y = minOf(y + 10, endY)
            // Move times use the current uptime, which the settles before each step have advanced.
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // Waits for the lines rebuilt in their new order.
        settleLines(note)
    }

    /**
     * Compact mode turns the stored HTML into plain text, and trim drops the line breaks fromHtml
     * leaves around it.
     */
    private fun stripHtml(html: String) =
        android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_COMPACT).toString().trim()

    @Test
    fun emptyChecklistItemsStayWhenTheNoteScrolls() {
        // All 30 empty items are still in the note after it has been scrolled.
        assertEquals(30, openScrolledNoteOfEmptyLines("Packing", "Check list").note.checkList.size)
    }

    @Test
    fun emptyTextLinesStayWhenTheNoteScrolls() {
        assertEquals(30, openScrolledNoteOfEmptyLines("Draft", "Text note").note.documents.size)
    }

    /** Stores a note of 30 empty lines, opens it and scrolls to its end, which rebinds the rows of its first lines. */
    private fun openScrolledNoteOfEmptyLines(title: String, style: String): NoteFragment {
        val activity = AppDriver.launch()
        // MainScreen.note supplies the first line, and the loop adds 29 empty ones with priorities
        // 1 to 29, 30 lines in all.
        val stored = MainScreen.note(title, System.currentTimeMillis(), style = style)
        for (n in 1 until 30) {
            if (style == "Check list") stored.checkList.add(CheckableLine("", "ALIGN_LEFT", false, n, false))
            else stored.documents.add(DocumentLine("", "ALIGN_LEFT", n, false))
        }
        // The note is stored through the main screen so that it appears in the list before it is
        // opened.
        MainScreen.save(AppDriver.currentFragment(activity) as MainFragment, stored)
        val note = openListedNote(activity, title)
        // Position 29 is the last line, so the rows of the first lines scroll off screen.
        view(note).findViewById<RecyclerView>(R.id.rvNoteComponent)!!.scrollToPosition(29)
        settleLines(note)
        return note
    }
}
