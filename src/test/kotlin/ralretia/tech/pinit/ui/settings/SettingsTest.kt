/*
 * Robolectric tests that reach the settings screen from the main screen's menu sheet and check
 * each option end to end. They cover the note view toggles and the quick gesture switch against
 * the list and a relaunch, the owl icon choice, the rate and feedback dialogs, and the share,
 * update, social and policy links. Settings live in two places: SharedPreferences, which survive
 * restart, and the process-wide Constants flags, which freshProcess and restart return to a new
 * process's values so that only what the app stored can carry over. Dialogs are read as the latest
 * one ShadowDialog saw. Launched screens are read through the activity shadow's
 * nextStartedActivity, which hands out started intents one at a time, in order.
 */
package ralretia.tech.pinit.ui.settings

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.bralavex.dialoglib.MyDialog
import com.bralavex.dialoglib.RateInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainFragment
import ralretia.tech.pinit.ui.main.MenuNoteFragment
import ralretia.tech.pinit.ui.main.PassCodeFragment
import ralretia.tech.pinit.util.Constants

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun freshProcess() {
        // Constants outlives a single test in the same JVM, so without this reset a value set by
        // an earlier test would leak in.
        resetConstants()
        // Set once per test here, not in resetConstants, so restart leaves it as it is.
        Constants.removeAds = false
    }

    @After
    fun closeApp() = AppDriver.close()

    /** The in-memory settings as a new process starts with them. */
    private fun resetConstants() {
        Constants.showLabel = false
        Constants.showNoteType = false
        Constants.showPicture = false
        Constants.showSmallTitle = false
        // The quick gesture starts on while the other flags start off. Yet the first test sees
        // card parts shown at launch and reads showPicture as false after restart, so launching
        // must reload these flags from the stored preferences.
        Constants.usingQuickGesture = true
    }

    private fun openSettings(activity: MainActivity): SettingFragment {
        val main = AppDriver.currentFragment(activity) as MainFragment
        main.requireView().findViewById<View>(R.id.ivMenu).performClick()
        AppDriver.settle(1000)
        // The menu opens as a MenuNoteFragment in the main fragment's child fragment manager;
        // single fails the test if there is none or more than one.
        val sheet = main.childFragmentManager.fragments.filterIsInstance<MenuNoteFragment>().single()
        sheet.requireView().findViewById<View>(R.id.settings).performClick()
        AppDriver.settle(1000)
        return AppDriver.currentFragment(activity) as SettingFragment
    }

    private fun tap(activity: MainActivity, id: Int) {
        AppDriver.currentFragment(activity).requireView().findViewById<View>(id).performClick()
        AppDriver.settle(1000)
    }

    private fun restart(activity: MainActivity): MainActivity {
        // Finishing and relaunching keeps the stored preferences, while resetConstants clears the
        // in-memory flags in between, so any setting seen afterwards came back from storage.
        activity.finish()
        resetConstants()
        return AppDriver.launch()
    }

    private fun firstCard(activity: MainActivity): View {
        val list = AppDriver.currentFragment(activity).requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        // The first laid-out child of the list, which is the top card on screen.
        return list.getChildAt(0)
    }

    private fun assertCardParts(card: View, visible: Boolean) {
        // Hidden parts must be exactly INVISIBLE; GONE would fail the assertion.
        val expected = if (visible) View.VISIBLE else View.INVISIBLE
        assertEquals(expected, card.findViewById<View>(R.id.rvLabel).visibility)
        assertEquals(expected, card.findViewById<View>(R.id.ivType).visibility)
        assertEquals(expected, card.findViewById<View>(R.id.tvBody).visibility)
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun touch(view: View) {
        // Only a press at (1,1), with no release. The star views must pick their rating on
        // ACTION_DOWN for the rate button to see it afterwards.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    }

    private fun findEditText(dialog: Dialog): EditText {
        // Depth-first search from the decor view that returns the first EditText in child order;
        // the !! below throws if the dialog holds none.
        fun search(view: View): EditText? = when (view) {
            is EditText -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) }
            else -> null
        }
        return search(dialog.window!!.decorView)!!
    }

    private fun installMailApp(activity: MainActivity) {
        val mail = ComponentName("mail.example", "mail.example.Compose")
        val pm = shadowOf(activity.packageManager)
        pm.addActivityIfNotPresent(mail)
        // Gives the shadow package manager an activity that accepts an ACTION_SENDTO intent with a
        // mailto scheme, so the app's mail intent has somewhere to resolve.
        pm.addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mailto")
        })
    }

    private fun installApp(activity: MainActivity, pkg: String, enabled: Boolean) {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                // The enabled flag lets a test install an app that is present but disabled.
                this.enabled = enabled
            }
        })
    }

    @Test
    fun noteViewOptionsApplyToTheListAtOnceAndAfterRestart() {
        val activity = AppDriver.launch()
        assertCardParts(firstCard(activity), visible = true)
        openSettings(activity)
        tap(activity, R.id.layoutNoteView)
        assertTrue(AppDriver.currentFragment(activity) is NoteViewFragment)
        // Flips all four view options from their shown state. The getBoolean checks below default
        // to true, so they pass only if false was actually stored.
        for (id in listOf(R.id.ivShowLabel, R.id.ivShowPic, R.id.ivShowSmallTitle, R.id.ivShowNoteType)) {
            tap(activity, id)
        }
        val prefs = activity.sharedPreferences
        assertFalse(prefs.getBoolean("SHOW_LABEL", true))
        assertFalse(prefs.getBoolean("SHOW_PICTURE", true))
        tap(activity, R.id.ivBack)
        // Two backs: from the note view options to settings, then from settings to the main list.
        tap(activity, R.id.ivBack)
        assertCardParts(firstCard(activity), visible = false)

        val restarted = restart(activity)
        assertCardParts(firstCard(restarted), visible = false)
        assertFalse(Constants.showPicture)
    }

    /**
     * A quick right-to-left fling across the home screen, as a finger makes it, along the foot of
     * the app bar, where no view takes the touch (on a note card it would also be a tap).
     */
    private fun flingLeftward(activity: MainActivity) {
        // Four pixels above the app bar's bottom edge; with a bottom of 200, the fling runs along
        // y 196.
        val y = AppDriver.currentFragment(activity).requireView().findViewById<View>(R.id.appbar).bottom - 4f
        val start = SystemClock.uptimeMillis()
        // All three events share the down time start. The finger moves from x 300 to x 100 in 40
        // ms, 100 px per 20 ms step.
        for ((dt, action, x) in listOf(
            Triple(0L, MotionEvent.ACTION_DOWN, 300f),
            Triple(20L, MotionEvent.ACTION_MOVE, 200f),
            Triple(40L, MotionEvent.ACTION_UP, 100f)
        )) {
            activity.dispatchTouchEvent(MotionEvent.obtain(start, start + dt, action, x, y, 0))
        }
        AppDriver.settle(1000)
    }

    @Test
    fun quickGestureSwitchIsKeptAndInForceAfterRestart() {
        val activity = AppDriver.launch()
        // A passcode and the hidden owl icon make a right swipe on home open the private folder
        activity.editor.putString("PASSCODE", "1234").putBoolean("OWL_ICON", false).apply()
        val settings = openSettings(activity)
        val switch = settings.requireView().findViewById<SwitchCompat>(R.id.swGesture)
        assertTrue(switch.isChecked)
        // The click toggles the switch, and Constants changes at once, before any back or restart.
        switch.performClick()
        assertFalse(Constants.usingQuickGesture)
        tap(activity, R.id.ivBack)

        val restarted = restart(activity)
        assertFalse(Constants.usingQuickGesture)
        flingLeftward(restarted)
        // With the gesture off, the fling leaves the main screen in place after the relaunch.
        assertTrue(AppDriver.currentFragment(restarted) is MainFragment)

        val again = openSettings(restarted)
        val switchAgain = again.requireView().findViewById<SwitchCompat>(R.id.swGesture)
        assertFalse(switchAgain.isChecked)
        switchAgain.performClick()
        tap(restarted, R.id.ivBack)
        flingLeftward(restarted)
        // Once the switch is on again, the same fling opens the passcode screen, so the fling is
        // recognised and only the setting had stopped it.
        assertTrue(AppDriver.currentFragment(restarted) is PassCodeFragment)
    }

    /** Lottie parses its asset on a background thread; waits for a composition other than [previous]. */
    private fun awaitComposition(animation: LottieAnimationView, previous: LottieComposition?): LottieComposition? {
        // Compared by identity, so only a newly loaded composition ends the wait.
        AppDriver.settleUntil("the owl animation") { animation.composition.let { it != null && it !== previous } }
        return animation.composition
    }

    @Test
    fun owlIconChoiceShowsOrHidesTheOwlOnTheMainScreen() {
        val activity = AppDriver.launch()
        val owl = { AppDriver.currentFragment(activity).requireView().findViewById<View>(R.id.ivOwl) }
        assertEquals(View.VISIBLE, owl().visibility)
        openSettings(activity)
        tap(activity, R.id.layoutShowOwl)
        val showOwl = AppDriver.currentFragment(activity) as ShowOwlFragment
        val animation = showOwl.requireView().findViewById<LottieAnimationView>(R.id.animation_view)
        val home = awaitComposition(animation, null)
        assertNotNull(home)

        tap(activity, R.id.ivShowby)
        // Choosing ivShowby stores false under OWL_ICON and makes the preview load a different
        // animation.
        assertFalse(showOwl.sharedPreferences.getBoolean("OWL_ICON", true))
        assertNotNull(awaitComposition(animation, home))
        tap(activity, R.id.ivBack)
        tap(activity, R.id.ivBack)
        // With the owl hidden, its view on the main screen is GONE, not merely invisible.
        assertEquals(View.GONE, owl().visibility)

        openSettings(activity)
        tap(activity, R.id.layoutShowOwl)
        // ivHomeScreen brings the owl back on the main screen.
        tap(activity, R.id.ivHomeScreen)
        tap(activity, R.id.ivBack)
        tap(activity, R.id.ivBack)
        assertEquals(View.VISIBLE, owl().visibility)
    }

    @Test
    fun fiveStarRatingOpensTheStorePageAndKeepsTheRatedFlag() {
        val activity = AppDriver.launch()
        val settings = openSettings(activity)
        tap(activity, R.id.layoutRate)
        val dialog = latestDialog()
        dialog.findViewById<View>(R.id.btn_rate_setting).performClick()
        // Rating with no star chosen only shows this toast and keeps the dialog open.
        assertEquals("Please choose star above to rate application", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        touch(dialog.findViewById<ImageView>(R.id.five_star))
        dialog.findViewById<View>(R.id.btn_rate_setting).performClick()
        AppDriver.settle(500)
        assertFalse(dialog.isShowing)
        // Five stars close the dialog, store IS_RATED_APP as true and open the app's store page by
        // its market URI.
        assertTrue(settings.sharedPreferences.getBoolean("IS_RATED_APP", false))
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
    }

    @Test
    fun dismissingTheRateDialogLeavesTheAppAsItWas() {
        val activity = AppDriver.launch()
        val settings = openSettings(activity)
        tap(activity, R.id.layoutRate)
        val dialog = latestDialog()
        dialog.findViewById<View>(R.id.later).performClick()
        AppDriver.settle(500)
        assertFalse(dialog.isShowing)
        // Checked with contains rather than getBoolean: dismissing must not write the key at all,
        // not even as false.
        assertFalse(settings.sharedPreferences.contains("IS_RATED_APP"))
        // Null means that no screen was started.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(AppDriver.currentFragment(activity) is SettingFragment)
    }

    @Test
    fun fewerStarsLeadToTheFeedbackMail() {
        val activity = AppDriver.launch()
        installMailApp(activity)
        openSettings(activity)
        tap(activity, R.id.layoutRate)
        val rateDialog = latestDialog()
        touch(rateDialog.findViewById<ImageView>(R.id.three_star))
        rateDialog.findViewById<View>(R.id.btn_rate_setting).performClick()
        AppDriver.settle(500)
        val feedback = latestDialog()
        // Three stars replace the rate dialog with a second dialog, a different object that is
        // showing.
        assertTrue(feedback !== rateDialog && feedback.isShowing)
        feedback.findViewById<EditText>(R.id.edt_content).setText("More colours please")
        feedback.findViewById<Button>(R.id.layout_send).performClick()
        AppDriver.settle(500)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("More colours please", mail.getStringExtra(Intent.EXTRA_TEXT))
        // The mail goes to exactly one address, with the typed text as its body.
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    /** The rate dialog as the settings screen shows it, with [callback] in place of the screen's own. */
    private fun showRateDialog(activity: MainActivity, callback: RateInterface?): Dialog {
        MyDialog.getInstance().showRateDialog(
            activity, R.drawable.ic_star_filled, R.drawable.ic_star_outline, R.drawable.background_send_yellow, -1,
            activity.packageName, activity.packageName, false, callback
        )
        return latestDialog()
    }

    /** Rates three stars on the rate dialog, which opens the feedback dialog. */
    private fun feedbackAfterThreeStars(activity: MainActivity, callback: RateInterface?): Dialog {
        val rateDialog = showRateDialog(activity, callback)
        touch(rateDialog.findViewById<ImageView>(R.id.three_star))
        rateDialog.findViewById<View>(R.id.btn_rate_setting).performClick()
        AppDriver.settle(500)
        return latestDialog()
    }

    @Test
    fun closingTheFeedbackDialogIsReportedOnce() {
        val activity = AppDriver.launch()
        // Counts onDismiss calls across both dialogs. Moving from the rate dialog to feedback must
        // add no call, so closing feedback brings the total to exactly 1.
        var closed = 0
        val feedback = feedbackAfterThreeStars(activity, object : RateInterface {
            override fun onRate() {}
            override fun onDismiss() {
                closed++
            }
        })
        feedback.findViewById<View>(R.id.later).performClick()
        AppDriver.settle(500)
        assertFalse(feedback.isShowing)
        assertEquals(1, closed)
    }

    @Test
    fun rateAndFeedbackDialogsCloseWithoutACallback() {
        val activity = AppDriver.launch()
        val rateDialog = showRateDialog(activity, null)
        // With a null callback, both dialogs must still close, one through later and the other
        // through ivClose.
        rateDialog.findViewById<View>(R.id.later).performClick()
        AppDriver.settle(500)
        assertFalse(rateDialog.isShowing)

        val feedback = feedbackAfterThreeStars(activity, null)
        feedback.findViewById<View>(R.id.ivClose).performClick()
        AppDriver.settle(500)
        assertFalse(feedback.isShowing)
    }

    @Test
    fun feedbackSendsAnEmailWithTheTypedText() {
        val activity = AppDriver.launch()
        installMailApp(activity)
        openSettings(activity)
        tap(activity, R.id.layoutFeedback)
        // The feedback entry shows an AlertDialog; the cast fails on any other kind of dialog.
        val dialog = latestDialog() as AlertDialog
        findEditText(dialog).setText("The list needs a search")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.settle(500)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail's data is a bare mailto: with no address; the typed text goes in EXTRA_TEXT.
        assertEquals("mailto:", mail.dataString)
        assertEquals("The list needs a search", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun emptyFeedbackSendsNothing() {
        val activity = AppDriver.launch()
        installMailApp(activity)
        openSettings(activity)
        tap(activity, R.id.layoutFeedback)
        val dialog = latestDialog() as AlertDialog
        // Sending with the field left empty closes the dialog without starting any activity, and
        // the app stays on settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.settle(500)
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(AppDriver.currentFragment(activity) is SettingFragment)
    }

    @Test
    fun shareAndCheckForUpdatesHandTheStorePageToOtherApps() {
        val activity = AppDriver.launch()
        openSettings(activity)
        tap(activity, R.id.layoutShare)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share goes through a chooser that wraps an ACTION_SEND whose text is the app's web store
        // link.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(
            "https://play.google.com/store/apps/details?id=${activity.packageName}",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )

        // Check for updates opens the same market URI as a five-star rating.
        tap(activity, R.id.layoutCheckUpdate)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
    }

    @Test
    fun socialLinksOpenTheWebPageWithoutTheirApps() {
        val activity = AppDriver.launch()
        openSettings(activity)
        val expected = mapOf(
            R.id.layoutInstagram to "https://www.instagram.com/exampleapp",
            R.id.layoutFacebook to "https://www.facebook.com/exampleapppage",
            R.id.layoutTwitter to "https://twitter.com/example_app"
        )
        // mapOf keeps insertion order, and each tap is paired with the one intent it started.
        for ((id, url) in expected) {
            tap(activity, id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }

    @Test
    fun socialLinksOpenTheirAppsOnlyWhenInstalledAndEnabled() {
        val activity = AppDriver.launch()
        installApp(activity, "com.instagram.android", enabled = true)
        installApp(activity, "com.facebook.katana", enabled = true)
        // The third app is installed but disabled. Its link falls back to the same web URL as when
        // nothing is installed.
        installApp(activity, "com.twitter.android", enabled = false)
        openSettings(activity)
        // Installed, enabled apps get their own link forms: a _u profile path for the first and an
        // fb scheme for the second.
        val expected = mapOf(
            R.id.layoutInstagram to "https://instagram.com/_u/exampleapp",
            R.id.layoutFacebook to "fb://facewebmodal/f?href=https://www.facebook.com/exampleapppage",
            R.id.layoutTwitter to "https://twitter.com/example_app"
        )
        for ((id, url) in expected) {
            tap(activity, id)
            assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        }
    }

    @Test
    fun privacyPolicyOpensAndGoesBack() {
        val activity = AppDriver.launch()
        openSettings(activity)
        tap(activity, R.id.layoutPolicy)
        assertTrue(AppDriver.currentFragment(activity) is PolicyFragment)
        tap(activity, R.id.ivBack)
        // Back from the policy screen returns to settings.
        assertTrue(AppDriver.currentFragment(activity) is SettingFragment)
    }
}
