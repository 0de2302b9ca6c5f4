/*
 * Each test resets the static paid flags, then reports Wi-Fi, optionally installs a store that
 * already owns the remove-ads product, and launches the app. ShadowAppOpenAd records which
 * activities an open ad was shown over. The test checks that list, the banner slot after the menu
 * closes, and what back does: unpaid shows an upsell dialog, paid finishes the activity.
 */
package ralretia.tech.pinit.ui.iap

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainFragment
import ralretia.tech.pinit.ui.main.MenuNoteFragment
import ralretia.tech.pinit.util.AdHolderOpenAds2
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.FileExtensions

/**
 * The paid check at start: the billing library finds no store here and answers unpaid; a test-only
 * store ([FakePlayBillingService]) that has the remove-ads product answers paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppOpenAd::class])
class PaidCheckTest {

    @Before
    fun freshProcess() {
        // These statics outlive a test in the same JVM, so each test starts as a fresh unpaid
        // process.
        Constants.removeAds = false
        FileExtensions.checkLoadIap = false
        // Cleared so the ad-shown list only holds this test's shows.
        ShadowAppOpenAd.shownOver.clear()
        // The billing library answers on an AsyncTask. On a device the store answers well within
        // the splash's 1.2 s; the test clock runs far faster than real time, so the task runs at once.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun closeApp() = AppDriver.close()

    /** Opens the home menu sheet and closes it again; closing it brings the banner back. */
    private fun openAndCloseMenu(activity: MainActivity) {
        val main = AppDriver.currentFragment(activity) as MainFragment
        main.requireView().findViewById<View>(R.id.ivMenu).performClick()
        AppDriver.settle(1000)
        // single() fails unless exactly one menu sheet is open.
        main.childFragmentManager.fragments.filterIsInstance<MenuNoteFragment>().single().dismiss()
        AppDriver.settle(1000)
    }

    private fun tap(activity: MainActivity, id: Int) {
        AppDriver.currentFragment(activity).requireView().findViewById<View>(id).performClick()
        AppDriver.settle(1000)
    }

    @Test
    fun unpaidStartShowsTheAdSlotsAndTheUpsell() {
        Network.onWifi()
        val activity = AppDriver.launch()
        assertFalse(Constants.removeAds)
        // The open ad was shown once, over this activity.
        assertEquals(listOf(activity), ShadowAppOpenAd.shownOver)
        openAndCloseMenu(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_ad).visibility)

        // Keeping the dialog from before the back press shows whether back opened a new one.
        val before = ShadowDialog.getLatestDialog()
        activity.onBackPressedDispatcher.onBackPressed()
        AppDriver.settle(1000)
        val upsell = ShadowDialog.getLatestDialog()
        assertNotSame(before, upsell)
        // The new dialog is the upsell, recognised by its remove-ads button, and the activity
        // stays open.
        assertTrue(upsell.isShowing && upsell.findViewById<View>(R.id.btnRemoveAds) != null)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun paidStartShowsNoAdsAndNoUpsell() {
        Network.onWifi()
        // No prices are needed because the start check only asks which products are owned.
        FakePlayBillingService(mapOf(), owned = listOf("iapremoveadssale")).install()
        val activity = AppDriver.launch()
        assertTrue(Constants.removeAds)
        assertTrue(ShadowAppOpenAd.shownOver.isEmpty())
        openAndCloseMenu(activity)
        // When paid, closing the menu leaves the banner slot hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_ad).visibility)

        tap(activity, R.id.ivRingNoti)
        // In the paid app the notification icon answers with the no-news toast.
        assertEquals(activity.getString(R.string.nonews), ShadowToast.getTextOfLatestToast())

        val before = ShadowDialog.getLatestDialog()
        activity.onBackPressedDispatcher.onBackPressed()
        AppDriver.settle(1000)
        assertTrue(activity.isFinishing)
        // Back finishes the activity at once, with no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    @Test
    fun anAdHolderNotYetAskedToShowOutlivesThePauseOfTheApp() {
        Network.onWifi()
        // An ad holder is created before launch and never told to show.
        AdHolderOpenAds2(RuntimeEnvironment.getApplication(), "ca-app-pub-0000000000000000/0000000000", 5000, null)
        val activity = AppDriver.launch()
        AppDriver.close()
        // Closing the app afterwards still leaves exactly one open-ad show, over this activity.
        assertEquals(listOf(activity), ShadowAppOpenAd.shownOver)
    }
}
