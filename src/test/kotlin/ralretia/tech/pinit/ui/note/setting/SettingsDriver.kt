package ralretia.tech.pinit.ui.note.setting

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.shawnlin.numberpicker.NumberPicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.holders.lastClickTime
import ralretia.tech.pinit.di.AppModule
import ralretia.tech.pinit.models.cache.NoteCacheEntity
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.persistence.AppDatabase
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.note.NoteScreens
import java.time.Duration

/**
 * Taps through the note settings screens of a running app and reads back what they stored.
 */
class SettingsDriver(val activity: MainActivity) {

    val screen get() = AppDriver.currentFragment(activity)

    fun <T : View> view(id: Int): T = screen.requireView().findViewById(id)

    fun tap(id: Int, millis: Long = 1500) {
        view<View>(id).performClick()
        AppDriver.settle(millis)
    }

    /** The shown row of a list on the current screen whose text view [textId] reads [text]. */
    fun row(listId: Int, textId: Int, text: String): View {
        val list = view<RecyclerView>(listId)
        return (0 until list.adapter!!.itemCount)
            .mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .first { it.findViewById<TextView>(textId).text.toString() == text }
    }

    fun tapRow(listId: Int, position: Int, millis: Long = 1500) {
        view<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(millis)
    }

    fun card(title: String) = row(R.id.recyclerView, R.id.tvTitle, title)

    /** Opens the note from its card on the main screen and returns the note the editor shows. */
    fun openNote(title: String): Note {
        // Cards ignore a tap within a second of the last one on any card, this run or an earlier test's
        lastClickTime = 0
        card(title).performClick()
        AppDriver.settle(3000)
        return NoteScreens.shownNote(activity).note
    }

    /** Back from a settings screen to the note, and from the note to the main screen. */
    fun leaveNote() {
        tap(R.id.tvBack)
        backToList()
    }

    /**
     * From the note back to the main screen, which stores the note, once the list shows the stored notes again: the
     * note is stored and the list read back on background threads.
     */
    fun backToList() {
        tap(R.id.ivBack, 3000)
        AppDriver.awaitList(activity)
        AppDriver.settle(500)
    }

    /** Turns a wheel to [value] as a drag would; the wheel moves in computeScroll, once per drawn frame. */
    fun turnWheel(id: Int, value: Int) {
        val wheel = view<NumberPicker>(id)
        wheel.smoothScrollToPosition(value)
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            wheel.computeScroll()
        }
        AppDriver.settle(500)
    }

    /** The database as the app builds it. */
    fun <T> stored(read: AppDatabase.() -> T): T {
        val db = AppModule.provideAppDatabase(activity.applicationContext)
        try {
            return runBlocking(Dispatchers.IO) { db.read() }
        } finally {
            db.close()
        }
    }

    fun storedNote(id: String): NoteCacheEntity = stored { runBlocking { getNoteDao().getNote(id) } }
}
