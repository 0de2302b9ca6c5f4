/*
 * Checks that a note's colour and style, chosen in its settings, are stored and shown on the note
 * screen and on its card in the list. Before each test, start launches the app and resolves the
 * title of the daily_writing sample note. The colour test picks a swatch and checks the three
 * stored colour fields. The style test creates a new text note, switches it to a check list, and
 * checks the stored style and the card's icon.
 */
package ralretia.tech.pinit.ui.note.setting

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.note.NoteFragment

@RunWith(RobolectricTestRunner::class)
class NoteColorAndTypeTest {

    private lateinit var app: SettingsDriver
    private lateinit var title: String

    @Before
    fun start() {
        app = SettingsDriver(AppDriver.launch())
        title = app.activity.getString(R.string.daily_writing)
    }

    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun colourIsSavedAndShownOnTheNoteAndItsCard() {
        val id = app.openNote(title).id
        app.tap(R.id.ivNoteSetting)
        app.tap(R.id.layoutColor)
        app.tapRow(R.id.recyclerView, 2, 500)  // #EC333B
        app.tap(R.id.tvOk)
        // The picked colour shows at once on the settings screen's colour card.
        assertEquals(Color.parseColor("#EC333B"), app.view<CardView>(R.id.bgNoteColor).cardBackgroundColor.defaultColor)

        app.tap(R.id.tvBack)
        // Back on the note, the body takes a second colour, which is stored as color.
        assertEquals(Color.parseColor("#FFE7E7"), (app.view<ConstraintLayout>(R.id.bgNoteBody).background as ColorDrawable).color)
        app.backToList()

        val stored = app.storedNote(id)
        // The three colours are stored as baseColor, color and colorToolbar, in that order.
        assertEquals(listOf("#EC333B", "#FFE7E7", "#FFB7BA"), listOf(stored.baseColor, stored.color, stored.colorToolbar))
        // The list card uses the stored color, not the picked baseColor.
        assertEquals(Color.parseColor("#FFE7E7"), app.card(title).findViewById<CardView>(R.id.bgNoteColor).cardBackgroundColor.defaultColor)
    }

    @Test
    fun typeOfANewNoteIsSavedAndShownOnItsCard() {
        app.tap(R.id.fab, 1000)
        app.tap(R.id.add_text_note, 3000)
        // The id is read from the newly created note so that its stored row can be found later.
        val id = (app.screen as NoteFragment).note.id
        app.tap(R.id.ivNoteSetting)
        app.tap(R.id.layoutStyle)
        app.tap(R.id.checkListContainer, 500)
        app.tap(R.id.ivBack)
        // After going back, the settings screen shows the check_list label.
        assertEquals(app.activity.getString(R.string.check_list), app.view<TextView>(R.id.tvStyle).text.toString())

        app.leaveNote()
        // The stored style is the literal "Check list" and not the resource string.
        assertEquals("Check list", app.storedNote(id).style)
        // The new note's card is found by the text_note string in square brackets.
        val icon = app.card("[" + app.activity.getString(R.string.text_note) + "]").findViewById<ImageView>(R.id.ivType).drawable
        assertEquals(R.drawable.ic_check_square, shadowOf(icon).createdFromResId)
    }
}
