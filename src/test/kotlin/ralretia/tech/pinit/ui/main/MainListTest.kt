/*
 * Robolectric tests of the main note list. Each test starts the app through MainScreen.start,
 * stores notes with save, and then reads either the adapter's list or the cards on screen. Every
 * step that can start async work is followed by an AppDriver settle or settleUntil, so assertions
 * run only after the list has been rebuilt. Display flags, layout and sort order are set either in
 * the shared preferences before start or through the screen's own menus, and the tests check both
 * what is shown and what is stored.
 */
package ralretia.tech.pinit.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.holders.Note2GridHolder
import ralretia.tech.pinit.adapters.holders.Note3GridHolder
import ralretia.tech.pinit.models.domain.ImageLine
import ralretia.tech.pinit.models.domain.ImageLineContainer
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainScreen.assertTitles
import ralretia.tech.pinit.ui.main.MainScreen.click
import ralretia.tech.pinit.ui.main.MainScreen.note
import ralretia.tech.pinit.ui.main.MainScreen.prefs
import ralretia.tech.pinit.ui.main.MainScreen.row
import ralretia.tech.pinit.ui.main.MainScreen.save
import ralretia.tech.pinit.ui.main.MainScreen.titles
import ralretia.tech.pinit.ui.note.NoteFragment

@RunWith(RobolectricTestRunner::class)
class MainListTest {

    /**
     * Runs after every test, pass or fail, so the next test's MainScreen.start launches into a
     * closed app.
     */
    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun listShowsNotesSavedElsewhereInTheApp() {
        val main = MainScreen.start()
        // start turns off the first-start sample notes, so the list is empty before anything is
        // saved.
        assertEquals(0, main.noteAdapter.itemCount)

        val groceries = note("Groceries", 1_000, body = "milk and bread", label = "Home")
        // One image line holding one picture, which should make the card's picture container
        // visible.
        groceries.images.add(ImageLineContainer(arrayListOf(ImageLine("file:///photo.png")), 1, false))
        save(main, groceries, note("Packing", 2_000, style = "Check list", body = "passport"))

        // Created at 2 000 and 1 000, so the higher creation time comes first: Packing before
        // Groceries.
        assertEquals(listOf("Packing", "Groceries"), titles(main))
        val card = row(main, "Groceries")
        assertEquals("milk and bread", card.findViewById<TextView>(R.id.tvBody).text.toString())
        assertEquals(1, card.findViewById<RecyclerView>(R.id.rvLabel).adapter!!.itemCount)
        assertEquals(View.VISIBLE, card.findViewById<CardView>(R.id.ivNoteContainer).visibility)
        // drawableOf reads the resource id the type icon was inflated from: the text icon here,
        // the checklist icon for Packing.
        assertEquals(R.drawable.ic_file_text, drawableOf(card))
        val checklist = row(main, "Packing")
        assertEquals("passport", checklist.findViewById<TextView>(R.id.tvBody).text.toString())
        assertEquals(R.drawable.ic_check_square, drawableOf(checklist))
    }

    @Test
    fun displayFlagsOffHideThoseParts() {
        // The flags are written before start so the list reads them on its first bind; commit
        // writes synchronously, unlike apply.
        prefs().edit().putBoolean("SHOW_LABEL", false).putBoolean("SHOW_NOTE_TYPE", false)
            .putBoolean("SHOW_PICTURE", false).putBoolean("SHOW_SMALL_TITLE", false).commit()
        val main = MainScreen.start()
        val groceries = note("Groceries", 1_000, body = "milk and bread", label = "Home")
        groceries.images.add(ImageLineContainer(arrayListOf(ImageLine("file:///photo.png")), 1, false))
        save(main, groceries)

        val card = row(main, "Groceries")
        // The hidden text parts become INVISIBLE and keep their space, while the picture container
        // is GONE.
        assertEquals(View.INVISIBLE, card.findViewById<TextView>(R.id.tvBody).visibility)
        assertEquals(View.INVISIBLE, card.findViewById<RecyclerView>(R.id.rvLabel).visibility)
        assertEquals(View.INVISIBLE, card.findViewById<ImageView>(R.id.ivType).visibility)
        assertEquals(View.GONE, card.findViewById<CardView>(R.id.ivNoteContainer).visibility)
    }

    @Test
    fun viewAsGridIsKeptForTheNextStart() {
        // A var because the fragment is replaced after the restart below.
        var main = MainScreen.start()
        save(main, note("Groceries", 1_000), note("Packing", 2_000))

        click(main, R.id.ivMenu)
        // single() fails if the layout sheet did not open or was opened twice.
        val sheet = main.childFragmentManager.fragments.filterIsInstance<MenuNoteFragment>().single()
        sheet.requireView().findViewById<View>(R.id.iv2Grid).performClick()
        // Waiting until position 1 has a holder means both notes were bound under the new layout
        // before span and holder type are read.
        AppDriver.settleUntil { list(main).findViewHolderForAdapterPosition(1) != null }
        assertEquals(2, (list(main).layoutManager as GridLayoutManager).spanCount)
        assertTrue(list(main).findViewHolderForAdapterPosition(0) is Note2GridHolder)
        sheet.requireView().findViewById<View>(R.id.iv3Grid).performClick()
        AppDriver.settle(1500)
        // The three-column choice is stored as 2 under "View as"; the list choice below is stored
        // as 0.
        assertEquals(2, prefs().getInt("View as", 0))
        assertEquals(3, (list(main).layoutManager as GridLayoutManager).spanCount)

        // After the restart, the three-column grid can only come from the stored preference,
        // because the fragment is new.
        main = AppDriver.currentFragment(AppDriver.restart()) as MainFragment
        AppDriver.settleUntil { list(main).findViewHolderForAdapterPosition(1) != null }
        assertEquals(3, (list(main).layoutManager as GridLayoutManager).spanCount)
        assertTrue(list(main).findViewHolderForAdapterPosition(0) is Note3GridHolder)
        assertEquals(2, main.noteAdapter.itemCount)

        click(main, R.id.ivMenu)
        main.childFragmentManager.fragments.filterIsInstance<MenuNoteFragment>().single()
            .requireView().findViewById<View>(R.id.ivList).performClick()
        AppDriver.settle(1500)
        // The default of -1 makes the check fail if the key is missing, instead of passing on a
        // default 0.
        assertEquals(0, prefs().getInt("View as", -1))
        // GridLayoutManager extends LinearLayoutManager, so both checks are needed to prove a
        // plain list.
        assertTrue(list(main).layoutManager !is GridLayoutManager && list(main).layoutManager is LinearLayoutManager)
    }

    @Test
    fun eachSortOrderIsAppliedAndKept() {
        val main = MainScreen.start()
        // Created at 1 000, 3 000 and 2 000, so the default time order is Apple, #tag, banana.
        save(
            main,
            note("banana", 1_000, color = "#FFF112", label = "Home"),
            note("Apple", 3_000, style = "Check list", color = "#63C6EF", label = "Work"),
            note("#tag", 2_000, style = "Voice note", color = "#EC333B")
        )
        assertEquals(listOf("Apple", "#tag", "banana"), titles(main))

        // Each triple is the menu option, the value stored under "Sort note", and the expected
        // titles. Colour order matches the ascending hex strings #63C6EF, #EC333B, #FFF112. Label
        // order puts Home before Work and the unlabelled #tag last. Style order follows Check
        // list, Text note, Voice note. Time order returns to the creation order.
        val orders = listOf(
            Triple(R.id.sortAZ, 1, listOf("Apple", "banana", "#tag")),
            Triple(R.id.sortColor, 2, listOf("Apple", "#tag", "banana")),
            Triple(R.id.sortLabel, 3, listOf("banana", "Apple", "#tag")),
            Triple(R.id.sortStyle, 4, listOf("Apple", "banana", "#tag")),
            Triple(R.id.sortTime, 0, listOf("Apple", "#tag", "banana"))
        )
        // Each pass opens the sorter, picks one option, and checks the order, the stored value and
        // that the menu closed again; sortTime is last, so the list ends as it began.
        for ((option, stored, expected) in orders) {
            click(main, R.id.ivSort)
            assertEquals(View.VISIBLE, main.requireView().findViewById<View>(R.id.noteSorterMenu).visibility)
            click(main, option)
            assertEquals(expected, titles(main))
            assertEquals(stored, prefs().getInt("Sort note", -1))
            assertEquals(View.GONE, main.requireView().findViewById<View>(R.id.noteSorterMenu).visibility)
        }

        // The kept order is applied again when the list is reloaded
        click(main, R.id.ivSort)
        click(main, R.id.sortAZ)
        // cherry is the newest note, so time order would put it first; its place between banana
        // and #tag shows that A-Z is still applied.
        save(main, note("cherry", 4_000))
        assertTitles(main, listOf("Apple", "banana", "cherry", "#tag"))
    }

    @Test
    fun titleSortTieKeepsTheLatestEditedFirst() {
        val main = MainScreen.start()
        // Same title, edited at 5 000 and 9 000, so the A-Z tie is expected to put the later edit
        // first.
        val older = note("Plan", 1_000, body = "older", modifiedAt = 5_000)
        val newer = note("Plan", 2_000, body = "newer", modifiedAt = 9_000)
        save(main, older, newer, note("Agenda", 3_000))

        click(main, R.id.ivSort)
        click(main, R.id.sortAZ)
        assertEquals(listOf("Agenda", "Plan", "Plan"), titles(main))
        // The ids are compared because the two Plan rows differ only in body and times.
        assertEquals(listOf(newer.id, older.id), main.noteAdapter.list.drop(1).map { it.id })
    }

    @Test
    fun searchFiltersAsTypedAndClearingShowsAll() {
        val main = MainScreen.start()
        save(
            main,
            note("Groceries", 1_000, body = "milk and bread"),
            note("Packing", 2_000, style = "Check list", body = "passport"),
            note("Ideas", 3_000)
        )

        // MILK matches the body "milk and bread", so the search ignores case and looks in the body
        // as well as the title.
        type(main, "MILK")
        assertTitles(main, listOf("Groceries"))
        type(main, "pass")
        assertTitles(main, listOf("Packing"))
        type(main, "ide")
        assertTitles(main, listOf("Ideas"))
        type(main, "")
        // An empty query brings back every note in the default newest-created-first order.
        assertTitles(main, listOf("Ideas", "Packing", "Groceries"))
    }

    @Test
    fun searchWithoutMatchShowsNoResultUntilCleared() {
        val main = MainScreen.start()
        save(main, note("Groceries", 1_000, body = "milk"), note("Ideas", 2_000))
        val noResult = main.requireView().findViewById<TextView>(R.id.tvNoResult)

        type(main, "zebra")
        assertTitles(main, emptyList())
        assertEquals(View.VISIBLE, noResult.visibility)

        // A query of only spaces counts as empty: all notes return and the no-result text is
        // hidden.
        type(main, "   ")
        assertTitles(main, listOf("Ideas", "Groceries"))
        assertEquals(View.GONE, noResult.visibility)
    }

    @Test
    fun reusedListRowShowsOnlyItsNote() {
        val main = MainScreen.start()
        save(main, note("Groceries", 1_000, body = "milk and bread"))
        // Newest first: the photo note is bound to the row the text note had
        save(main, photoNote(main, "Photo", 2_000, pictures = 1))

        val card = row(main, "Photo")
        // The photo note has no document line, so any body text here would be left over from
        // Groceries.
        assertEquals("", card.findViewById<TextView>(R.id.tvBody).text.toString())
        // The type icon must be constrained below the picture container, the layout for a note
        // with pictures.
        assertEquals(R.id.ivNoteContainer,
            (card.findViewById<View>(R.id.ivType).layoutParams as ConstraintLayout.LayoutParams).topToBottom)
    }

    @Test
    fun reusedGridCardsShowOnlyTheirOwnNote() {
        // One pass for each "View as" value 1 and 2, each with its own start and its own titles.
        for (viewAs in 1..2) {
            prefs().edit().putInt("View as", viewAs).commit()
            val main = MainScreen.start()
            save(main, photoNote(main, "Trip $viewAs", 10_000L * viewAs, pictures = 2, body = "pack bags"))
            // Waits until Trip's second picture is drawn, so a stale image would be there to find
            // on the reused card.
            AppDriver.settleUntil { row(main, "Trip $viewAs").findViewById<ImageView>(R.id.ivNote2).drawable != null }
            // Created 1 ms after Trip, Photo sorts first and is drawn in the card Trip had.
            save(main, photoNote(main, "Photo $viewAs", 10_000L * viewAs + 1, pictures = 1))

            val card = row(main, "Photo $viewAs")
            assertEquals("", card.findViewById<TextView>(R.id.tvBody).text.toString())
            // Photo has a single picture, so the second image slot must be empty.
            assertNull(card.findViewById<ImageView>(R.id.ivNote2).drawable)
        }
    }

    @Test
    fun titleSortTakesAnEmptyTitle() {
        val main = MainScreen.start()
        save(main, note("", 1_000), note("Agenda", 2_000))

        click(main, R.id.ivSort)
        click(main, R.id.sortAZ)
        // The empty title sorts before "Agenda" instead of being dropped or failing the sort.
        assertEquals(listOf("", "Agenda"), titles(main))
    }

    @Test
    fun layoutSheetRecreatedBySystemCloses() {
        val main = MainScreen.start()
        click(main, R.id.ivMenu)
        // Exactly one layout sheet exists before the activity is recreated.
        assertEquals(1, main.childFragmentManager.fragments.filterIsInstance<MenuNoteFragment>().size)

        // The sheet the system recreates after a rotation has no callback for its options
        val restored = AppDriver.currentFragment(AppDriver.recreate()) as MainFragment
        // recreate rebuilds the activity as a configuration change would, and the restored
        // fragment must hold no layout sheet.
        assertTrue(restored.childFragmentManager.fragments.none { it is MenuNoteFragment })
    }

    @Test
    fun closingTheAppRightAfterReturningToTheList() {
        val main = MainScreen.start()
        save(main, note("Groceries", 1_000))
        val activity = main.requireActivity() as MainActivity
        row(main, "Groceries").performClick()
        // Tapping the card opens the note editor; the back press then returns to the list.
        AppDriver.settleUntil { AppDriver.currentFragment(activity) is NoteFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        AppDriver.settleUntil { (AppDriver.currentFragment(activity) as? MainFragment)?.isResumed == true }

        // The list ignores taps for 600 ms after it shows again; the app closes before they end
        AppDriver.close()
        // Settles past the 600 ms window after close; the test only needs nothing to fail once the
        // app is gone.
        AppDriver.settle(1000)
    }

    @Test
    fun voiceNoteWithStorageDeniedIsNotAskedForAgainAtOnce() {
        val main = MainScreen.start()
        val activity = main.requireActivity()
        click(main, R.id.fab)
        click(main, R.id.add_voice_note)
        // The request the voice-note option made; the same object is expected to still be the last
        // request at the end.
        val request = shadowOf(activity).lastRequestedPermission

        // The user allows the microphone only
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Three outcomes are passed: the microphone granted and the other two denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        AppDriver.settle(1000)
        // assertSame shows that no new permission request followed the partial denial.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        assertTrue(AppDriver.currentFragment(activity as MainActivity) is MainFragment)
    }

    /** A note of [pictures] pictures and, without [body], no text line. */
    private fun photoNote(main: MainFragment, title: String, createdAt: Long, pictures: Int, body: String? = null): Note {
        // note() always adds one document line, even with an empty body, so clearing it leaves a
        // note with pictures only.
        val photo = note(title, createdAt, body = body ?: "")
        if (body == null) photo.documents.clear()
        // A resource URI inside the app package, pointing at a drawable rather than a file on
        // disk.
        val url = "android.resource://${main.requireContext().packageName}/${R.drawable.img_share1}"
        // List(pictures) builds that many ImageLine entries, all for the same picture.
        photo.images.add(ImageLineContainer(ArrayList(List(pictures) { ImageLine(url) }), 1, false))
        return photo
    }

    private fun list(main: MainFragment) = main.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun drawableOf(card: View) =
        shadowOf(card.findViewById<ImageView>(R.id.ivType).drawable).createdFromResId

    private fun type(main: MainFragment, text: String) {
        // The search box is the EditText inside the AppCompat SearchView, found by the library's
        // own id.
        main.requireView().findViewById<EditText>(androidx.appcompat.R.id.search_src_text).setText(text)
    }
}
