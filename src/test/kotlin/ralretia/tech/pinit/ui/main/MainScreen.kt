package ralretia.tech.pinit.ui.main

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine
import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.util.Constants
import java.util.UUID

/** Drives the main screen for the tests of this package. */
object MainScreen {

    fun prefs(): SharedPreferences = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("m.tech.basemvi.util.APP_PREFERENCES", Context.MODE_PRIVATE)

    /**
     * Starts the app without its sample notes, as an unpaid user who has not been asked to rate yet;
     * [showRate] is the rate request a third new note leaves for the main screen.
     */
    fun start(showRate: Boolean = false): MainFragment {
        prefs().edit().putBoolean("IS_FIRST_START_APP", false).commit()
        Constants.removeAds = false
        Constants.showRate = showRate
        Constants.showRateToday = false
        Constants.checkTrackingIAP = ""
        return AppDriver.currentFragment(AppDriver.launch()) as MainFragment
    }

    fun note(
        title: String,
        createdAt: Long,
        style: String = "Text note",
        body: String = "",
        color: String = "#FFFFFF",
        label: String? = null,
        modifiedAt: Long = createdAt
    ): Note {
        val note = Note(
            UUID.randomUUID().toString(), createdAt, style, title, color, color, "#F7F7F7",
            modifiedAt = modifiedAt, isOwl = false
        )
        if (style == "Check list") note.checkList.add(CheckableLine(body, "ALIGN_LEFT", false, 0, false))
        else note.documents.add(DocumentLine(body, "ALIGN_LEFT", 0, false))
        label?.let { note.labels.add(Label(createdAt, it, "#63C6EF")) }
        return note
    }

    /** Stores notes the way the note editor does, through the activity's view model, and waits for the list. */
    fun save(main: MainFragment, vararg notes: Note) {
        runBlocking { notes.forEach { main.mainViewModel.dummySaveNote(it) } }
        AppDriver.settleUntil { main.noteAdapter.list.map { it.id }.containsAll(notes.map { it.id }) }
        AppDriver.settle(500)
    }

    fun titles(main: MainFragment): List<String?> = main.noteAdapter.list.map { it.title }

    /** Waits for the list to show these titles in this order, then checks it does. */
    fun assertTitles(main: MainFragment, expected: List<String>) {
        AppDriver.settleUntil { titles(main) == expected }
        assertEquals(expected, titles(main))
    }

    fun click(main: MainFragment, id: Int) {
        main.requireView().findViewById<View>(id).performClick()
        AppDriver.settle(1500)
    }

    fun longPress(main: MainFragment, title: String) {
        row(main, title).performLongClick()
        AppDriver.settle(1000)
    }

    /** The card the list shows for the note with this title. */
    fun row(main: MainFragment, title: String): View {
        val list = main.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle).text.toString() == title }
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun <T : View> firstView(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) firstView(root.getChildAt(i), type)?.let { return it }
        return null
    }
}
