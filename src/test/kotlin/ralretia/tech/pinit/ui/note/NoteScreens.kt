package ralretia.tech.pinit.ui.note

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onegravity.rteditor.RTEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.di.AppModule
import ralretia.tech.pinit.models.cache.NoteCacheEntity
import ralretia.tech.pinit.ui.MainActivity
import org.robolectric.Shadows.shadowOf
import ralretia.tech.pinit.ui.main.MainFragment
import java.time.Duration

/**
 * Steps on the main and note screens shared by the note editor tests: each goes through the views the user
 * touches, and the stored notes are read back through the app's own database.
 */
object NoteScreens {

    /** Opens the add menu with the fab and picks [addItem] (R.id.add_text_note, add_check_list, ...). */
    fun createNote(activity: MainActivity, addItem: Int): NoteFragment {
        val main = AppDriver.currentFragment(activity)
        main.requireView().findViewById<View>(R.id.fab).performClick()
        settle(1000)
        main.requireView().findViewById<View>(addItem).performClick()
        settle(3000)
        return shownNote(activity)
    }

    /** Creates a text note with [title] and [body] and leaves it with the back arrow, which saves it. */
    fun saveNewTextNote(activity: MainActivity, title: String, body: String): MainFragment {
        val note = createNote(activity, R.id.add_text_note)
        view(note).findViewById<EditText>(R.id.edtTitle).setText(title)
        type(editorAt(note, 0), body)
        return leave(activity, note)
    }

    /** Taps the card of the listed note titled [title]. */
    fun openListedNote(activity: MainActivity, title: String): NoteFragment {
        val main = AppDriver.currentFragment(activity) as MainFragment
        val position = main.noteAdapter.list.indexOfFirst { it.title == title }
        val list = main.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle(3000)
        return shownNote(activity)
    }

    /**
     * Leaves the note with its back arrow and returns the main screen, once it lists the stored notes again: the note
     * is stored and the list read back on background threads.
     */
    fun leave(activity: MainActivity, note: NoteFragment): MainFragment {
        view(note).findViewById<View>(R.id.ivBack).performClick()
        settle(3000)
        AppDriver.awaitList(activity)
        settle(500)
        return AppDriver.currentFragment(activity) as MainFragment
    }

    /**
     * Lets the main looper and the clock run together for [millis]: the note screen also waits on background
     * dispatchers in clock time (its line lock is held for 800 ms) and hops back to the main looper in between.
     */
    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        var looperTime = 0L
        while (looperTime < millis || System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            looperTime += 50
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Settles until the note screen shows the note's lines and has released its line lock. It rebuilds its lines on a
     * background dispatcher whenever the note changes, and diffs them on another thread.
     */
    fun settleLines(note: NoteFragment) {
        settle(500)
        AppDriver.settleUntil("the note screen to show the note's lines") { showsItsLines(note) && !note.isUpdatingLines }
        settle(300)
    }

    /** Whether the lines the note screen shows are the note's lines, all of them. */
    private fun showsItsLines(note: NoteFragment): Boolean {
        if (!note.isNoteInitialized || note.view == null) return false
        val lines = note.note.run { documents + audioRecords + images + checkList }
        val shown = note.mAdapter.currentList
        return shown.size == lines.size && lines.all { line -> shown.any { it === line } }
    }

    /** Waits for the note screen to show, then for it to show the note's lines, and returns it. */
    fun shownNote(activity: MainActivity): NoteFragment {
        AppDriver.settleUntil("the note screen") { AppDriver.currentFragment(activity) is NoteFragment }
        return (AppDriver.currentFragment(activity) as NoteFragment).also { settleLines(it) }
    }

    fun view(fragment: Fragment): View = fragment.requireView()

    /** The editor of line [position] of the note; R.id.editorDoc for text lines, R.id.editor for checklist items. */
    fun editorAt(note: NoteFragment, position: Int, id: Int = R.id.editorDoc): RTEditText =
        lineAt(note, position).findViewById(id)!!

    fun lineAt(note: NoteFragment, position: Int): View {
        val lines = view(note).findViewById<RecyclerView>(R.id.rvNoteComponent)!!
        return lines.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun lineCount(note: NoteFragment): Int =
        view(note).findViewById<RecyclerView>(R.id.rvNoteComponent)!!.adapter!!.itemCount

    /** Puts the cursor at the end of [editor], as a tap on it does. */
    fun focus(editor: RTEditText) {
        editor.requestFocus()
        editor.setSelection(editor.length())
    }

    /** Puts the cursor at the end of [editor] and types [text]. */
    fun type(editor: RTEditText, text: String) {
        focus(editor)
        editor.text!!.insert(editor.length(), text)
        settle(1000)
    }

    fun tapBottomNav(note: NoteFragment, navId: Int, itemId: Int) {
        view(note).findViewById<BottomNavigationView>(navId)!!.selectedItemId = itemId
        settleLines(note)
    }

    fun editOk(note: NoteFragment): TextView = view(note).findViewById(R.id.tvEditOk)!!

    fun click(fragment: Fragment, id: Int, settleMillis: Long = 1000) {
        view(fragment).findViewById<View>(id)!!.performClick()
        settle(settleMillis)
    }

    fun listedTitles(main: MainFragment): List<String> {
        val list = main.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tvTitle)!!.text.toString()
        }
    }

    /**
     * FileProvider keeps the roots it read in a static cache, which in a real app lives as long as the process. Under
     * Robolectric it outlives the test, whose files live in directories of their own.
     */
    fun clearFileProviderCache() {
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
    }

    /** The notes in the app's database, read as the app builds and reads it. */
    fun savedNotes(activity: MainActivity): List<NoteCacheEntity> {
        val db = AppModule.provideAppDatabase(activity.applicationContext)
        try {
            return runBlocking(Dispatchers.IO) { AppModule.provideNoteDao(db).notesNotLiveData }
        } finally {
            db.close()
        }
    }

    fun savedNote(activity: MainActivity, title: String): NoteCacheEntity =
        savedNotes(activity).single { it.title == title }
}
