/*
 * Robolectric tests of the dialogs the main screen raises: the bell's two-page slider, the
 * remove-ads dialog that follows it or a back press, and the rate prompt, where the star choice
 * either opens the store page or leads to a feedback form. Dialogs are found through Robolectric's
 * latest-dialog record, and star buttons by their content description. Some waits use Thread.sleep
 * because the slider's timer runs on another thread; the settle that follows lets any posted page
 * turn run before the check.
 */
package ralretia.tech.pinit.ui.main

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainScreen.click
import ralretia.tech.pinit.ui.main.MainScreen.firstView
import ralretia.tech.pinit.ui.main.MainScreen.latestDialog
import ralretia.tech.pinit.ui.main.MainScreen.prefs
import ralretia.tech.pinit.ui.note.NoteFragment
import ralretia.tech.pinit.util.Constants

/** The bell slider, leaving the app, and the rate prompts. */
@RunWith(RobolectricTestRunner::class)
class PromptsTest {

    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun bellShowsSliderThenRemoveAdsThatOnlyCloses() {
        val main = MainScreen.start()
        click(main, R.id.ivRingNoti)
        // The bell hides its dot and records in "checknoti" that it was seen.
        assertEquals(View.GONE, main.requireView().findViewById<View>(R.id.ivNoti).visibility)
        assertTrue(prefs().getBoolean("checknoti", false))

        val slider = latestDialog()
        val pager = slider.findViewById<ViewPager>(R.id.viewPager)
        // Two slider pages, starting on the first.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        // The slider timer runs on its own thread and first turns the page after 2 s
        AppDriver.settleUntil { pager.currentItem == 1 }
        assertEquals(1, pager.currentItem)

        slider.findViewById<View>(R.id.ivCancel).performClick()
        AppDriver.settle(1000)
        // Once closed, the slider turns no more pages
        Thread.sleep(4500)
        AppDriver.settle(500)
        assertEquals(1, pager.currentItem)
        // Closing the slider brings up the remove-ads dialog, recognised by its btnRemoveAds
        // button.
        val removeAds = latestDialog()
        assertTrue(removeAds.isShowing && removeAds.findViewById<View>(R.id.btnRemoveAds) != null)
        removeAds.findViewById<View>(R.id.ivCancel).performClick()
        AppDriver.settle(1000)
        assertFalse(removeAds.isShowing)
        // Cancelling remove-ads from the bell only closes it and leaves the activity running.
        assertFalse(main.requireActivity().isFinishing)
    }

    @Test
    fun bellSliderStopsWhenTheAppCloses() {
        val main = MainScreen.start()
        click(main, R.id.ivRingNoti)
        val pager = latestDialog().findViewById<ViewPager>(R.id.viewPager)

        // The app closes before the 2 s first page turn, so any turn seen afterwards came from a
        // timer that outlived the app.
        AppDriver.close()
        // The slider first turns its page 2 s after it shows
        Thread.sleep(2500)
        AppDriver.settle(500)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun backFromMainOffersRemoveAdsThenLeaves() {
        val main = MainScreen.start()
        val activity = main.requireActivity()
        // A back press on the main screen shows remove-ads first instead of finishing at once.
        activity.onBackPressedDispatcher.onBackPressed()
        AppDriver.settle(1000)
        val removeAds = latestDialog()
        assertTrue(removeAds.isShowing && removeAds.findViewById<View>(R.id.btnRemoveAds) != null)
        assertFalse(activity.isFinishing)

        removeAds.findViewById<View>(R.id.ivCancel).performClick()
        AppDriver.settle(1000)
        // Cancelling the dialog opened by back does finish the activity, unlike the bell case.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thirdNewNoteBringsTheRatePrompt() {
        var main = MainScreen.start()
        val activity = main.requireActivity() as MainActivity
        // Each pass opens a new text note, gives it a title, and goes back to the list, which
        // counts one more new note.
        for (n in 1..3) {
            click(main, R.id.fab)
            click(main, R.id.add_text_note)
            AppDriver.settleUntil { AppDriver.currentFragment(activity) is NoteFragment }
            val editor = AppDriver.currentFragment(activity) as NoteFragment
            editor.requireView().findViewById<EditText>(R.id.edtTitle).setText("Note $n")
            AppDriver.settle(1000)
            activity.onBackPressedDispatcher.onBackPressed()
            AppDriver.settleUntil { (AppDriver.currentFragment(activity) as? MainFragment)?.isResumed == true }
            AppDriver.settle(1000)
            main = AppDriver.currentFragment(activity) as MainFragment
            assertEquals(n, Constants.countNewNote)
            // Only the return after the third new note shows the rate prompt.
            assertEquals(n == 3, isRatePrompt(ShadowDialog.getLatestDialog()))
        }
        AppDriver.settleUntil { runBlocking { main.noteDao.count() } == 3 }
        assertEquals(3, runBlocking { main.noteDao.count() })
        // The stored notes are counted too, and showRate is clear once the prompt has appeared.
        assertFalse(Constants.showRate)
    }

    @Test
    fun topStarsOpenTheStorePage() {
        // showRate = true makes the rate prompt appear as soon as the main screen starts.
        val main = MainScreen.start(showRate = true)
        val prompt = latestDialog()
        assertTrue(isRatePrompt(prompt))
        star(prompt, 5).performClick()
        AppDriver.settle(1000)

        val store = shadowOf(main.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Five stars open the store page for this app's package and mark the app as rated.
        assertEquals(Uri.parse("market://details?id=${main.requireContext().packageName}"), store.data)
        assertTrue(prefs().getBoolean("IS_RATED_APP", false))
    }

    @Test
    fun lowerStarsLeadToFeedback() {
        val main = MainScreen.start(showRate = true)
        star(latestDialog(), 4).performClick()
        AppDriver.settle(1000)

        val feedback = latestDialog() as AlertDialog
        assertTrue(feedback.isShowing && !isRatePrompt(feedback))
        // The feedback form is filled through its first EditText, since its field has no id used
        // here.
        firstView(feedback.window!!.decorView, EditText::class.java)!!.setText("More colours")
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.settle(1000)
        assertTrue(prefs().getBoolean("IS_RATED_APP", false))
        // Four stars mark the app as rated after feedback, but open no store page.
        assertNull(shadowOf(main.requireActivity()).nextStartedActivity)
    }

    /**
     * The rate prompt is the showing dialog that holds a view described as "5 stars".
     */
    private fun isRatePrompt(dialog: Dialog?): Boolean =
        dialog != null && dialog.isShowing && findByDescription(dialog, "5 stars") != null

    private fun star(dialog: Dialog, count: Int): View = findByDescription(dialog, "$count stars")!!

    private fun findByDescription(dialog: Dialog, text: String): View? {
        val found = ArrayList<View>()
        // Matching is a case-insensitive substring check on the content description, and
        // firstOrNull takes the first match in tree order.
        dialog.window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        return found.firstOrNull()
    }
}
