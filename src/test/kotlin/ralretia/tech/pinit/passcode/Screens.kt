package ralretia.tech.pinit.passcode

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.NoteAdapter
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.persistence.NoteDao
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainFragment
import ralretia.tech.pinit.ui.note.NoteScreens

/** Small steps on the app's screens shared by the private folder and passcode tests. */

/** The preferences the app keeps PASSCODE and EMAIL in, as AppModule opens them. */
fun appPrefs(): SharedPreferences = ApplicationProvider.getApplicationContext<Context>()
    .getSharedPreferences("m.tech.basemvi.util.APP_PREFERENCES", Context.MODE_PRIVATE)

fun MainActivity.screen() = AppDriver.currentFragment(this)

fun <T : View> MainActivity.find(id: Int): T = screen().requireView().findViewById(id)

fun MainActivity.tap(id: Int) {
    find<View>(id).performClick()
    AppDriver.settle(1500)
}

/** Types [code] on a keypad whose digit keys are [keys] (index = digit). */
fun MainActivity.typeCode(code: String, keys: List<Int>) {
    code.forEach { tap(keys[it - '0']) }
    AppDriver.settle(1000)
}

/** Keypad of the unlock screen (PassCodeFragment). */
val UNLOCK_KEYS = listOf(R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9)

/** Keypad of the entry screen used to create and change a passcode (EnterPassCodeFragment). */
val ENTRY_KEYS = listOf(R.id.numb0, R.id.numb1, R.id.numb2, R.id.numb3, R.id.numb4, R.id.numb5, R.id.numb6, R.id.numb7, R.id.numb8, R.id.numb9)

/** The notes the home list shows, in order, once it has read them from the database on a background thread. */
fun MainActivity.listedNotes(): List<Note> {
    AppDriver.awaitList(this)
    return (find<RecyclerView>(R.id.recyclerView).adapter as NoteAdapter).list.toList()
}

fun MainActivity.listedTitles() = listedNotes().map { it.title }

fun MainActivity.longPressNote(title: String?) {
    val list = find<RecyclerView>(R.id.recyclerView)
    list.findViewHolderForAdapterPosition(listedTitles().indexOf(title))!!.itemView.performLongClick()
    AppDriver.settle(1500)
}

fun MainActivity.openNote(title: String?) {
    val list = find<RecyclerView>(R.id.recyclerView)
    list.findViewHolderForAdapterPosition(listedTitles().indexOf(title))!!.itemView.performClick()
    AppDriver.settle(3000)
    NoteScreens.shownNote(this)
}

/** The home screen's own DAO, used off the main thread as Room requires. */
fun <T> MainActivity.inDb(block: suspend NoteDao.() -> T): T {
    val dao = (screen() as MainFragment).noteDao
    return runBlocking(Dispatchers.IO) { dao.block() }
}
