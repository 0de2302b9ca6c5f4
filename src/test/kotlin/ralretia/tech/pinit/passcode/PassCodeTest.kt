/*
 * Each test launches the app through AppDriver and drives it with the shared screen helpers. Those
 * helpers tap views and type digits on a keypad, and each step lets the clock run so navigation,
 * dialogs and toasts can finish. The test then checks the latest toast, the type of the current
 * fragment and what was saved in the app's preferences. Any preferences a test needs are committed
 * before launch. The mail tests set pinit.api.url to a local SendMailServer before launch so the
 * app's recovery request goes there. The @After methods stop that server, clear the property and
 * close the app.
 */
package ralretia.tech.pinit.passcode

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.example.note.SendMailServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.common.displayDialogAttention
import ralretia.tech.pinit.ui.main.MainFragment
import ralretia.tech.pinit.ui.main.PassCodeFragment
import ralretia.tech.pinit.ui.settings.SettingFragment
import ralretia.tech.pinit.ui.settings.passcode.ChangePassCodeFragment
import ralretia.tech.pinit.ui.settings.passcode.CreatePassCodeFragment
import ralretia.tech.pinit.ui.settings.passcode.EnterPassCodeFragment
import ralretia.tech.pinit.ui.settings.passcode.ForgotPassCodeFragment
import ralretia.tech.pinit.ui.settings.passcode.YourPasscodeFragment

/** Creating, changing and recovering the passcode (J20, J21, J22). */
@RunWith(RobolectricTestRunner::class)
class PassCodeTest {

    /**
     * Only the successful mail test stores its server here, so it is stopped after the test even
     * when an assertion fails first.
     */
    private var mailServer: SendMailServer? = null

    @After
    fun stopMailServer() {
        mailServer?.stop()
        // System properties outlive a test in the same JVM, so a later launch would otherwise
        // still use this URL.
        System.clearProperty("pinit.api.url")
    }

    @After
    fun closeApp() = AppDriver.close()

    /**
     * Gives null when no toast has been shown yet, so each assertion compares against the newest
     * toast only.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** With no passcode, the owl icon asks for one; "Create now" opens the create screen. */
    private fun MainActivity.openCreateScreen() {
        // With no PASSCODE saved, tapping the owl shows a dialog instead of the unlock screen.
        tap(R.id.ivOwl)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRemove).performClick()
        AppDriver.settle(1500)
        assertTrue(screen() is CreatePassCodeFragment)
    }

    private fun MainActivity.openSettings() {
        tap(R.id.ivMenu)
        // The menu sheet is taken to be the last child fragment the home screen added.
        val sheet = screen().childFragmentManager.fragments.last()
        sheet.requireView().findViewById<View>(R.id.settings).performClick()
        AppDriver.settle(2000)
        assertTrue(screen() is SettingFragment)
    }

    private fun setPasscode() {
        // commit() writes synchronously, so both values are in place before AppDriver.launch reads
        // them; apply() could still be pending.
        appPrefs().edit().putString("PASSCODE", "1234").putString("EMAIL", "someone@mail.com").commit()
    }

    @Test
    fun createPasscodeWithRecoveryEmail() {
        val app = AppDriver.launch()
        app.openCreateScreen()

        // The e-mail is filled in first because the create screen checks it before the passcode
        // when Done is tapped.
        app.find<EditText>(R.id.edtEmail).setText("someone@mail.com")
        app.tap(R.id.tvHintPasscode)
        assertTrue(app.screen() is EnterPassCodeFragment)
        // The first four digits complete step 1 and move the same screen on to step 2/2 for
        // confirmation.
        app.typeCode("1234", ENTRY_KEYS)
        assertEquals("2/2", app.find<TextView>(R.id.tvStep).text)
        // A matching confirmation returns to the create screen, which now shows the
        // filled-passcode mark.
        app.typeCode("1234", ENTRY_KEYS)
        assertTrue(app.screen() is CreatePassCodeFragment)
        assertEquals(View.VISIBLE, app.find<View>(R.id.passcodeFilled).visibility)
        app.tap(R.id.tvDone)

        assertEquals(app.getString(R.string.create_passcode_success), toast())
        assertTrue(app.screen() is MainFragment)
        // Nothing is saved until Done, so both keys appear only after the success toast.
        assertEquals("1234", appPrefs().getString("PASSCODE", ""))
        assertEquals("someone@mail.com", appPrefs().getString("EMAIL", ""))
    }

    @Test
    fun emptyOrInvalidEmailIsRefused() {
        val app = AppDriver.launch()
        app.openCreateScreen()

        // An empty field gets the same refusal as a malformed address.
        app.tap(R.id.tvDone)
        assertEquals(app.getString(R.string.email_invalid), toast())
        // An address with no dot after the domain name is also refused.
        app.find<EditText>(R.id.edtEmail).setText("me@mail")
        app.tap(R.id.tvDone)
        assertEquals(app.getString(R.string.email_invalid), toast())
        // A valid e-mail, capitals, a short name and a hyphen in the domain too, still needs a passcode
        app.find<EditText>(R.id.edtEmail).setText("Jo@my-mail.com")
        app.tap(R.id.tvDone)
        // The e-mail passes, so the refusal moves on to the missing passcode; the email check
        // therefore runs first.
        assertEquals(app.getString(R.string.enter_your_passcode), toast())

        assertTrue(app.screen() is CreatePassCodeFragment)
        assertFalse(appPrefs().contains("PASSCODE"))
    }

    @Test
    fun cancellingThePromptClosesItOnce() {
        val app = AppDriver.launch()
        var closed = 0
        // The prompt is opened directly with two callbacks. The second runs when it closes, and
        // the counter shows how often that happens.
        app.displayDialogAttention({}, { closed++ })
        AppDriver.settle(1000)
        // cancel() closes the dialog the way a back press or outside tap would, not through one of
        // its buttons.
        ShadowDialog.getLatestDialog().cancel()
        AppDriver.settle(1000)
        assertEquals(1, closed)
    }

    @Test
    fun backDuringTheStepChangeLeavesTheEntryScreen() {
        val app = AppDriver.launch()
        app.openCreateScreen()
        app.tap(R.id.tvHintPasscode)

        app.typeCode("123", ENTRY_KEYS)
        // performClick without tap() skips the settle, so the back press lands while the screen is
        // still switching from step 1 to step 2.
        app.find<View>(R.id.numb4).performClick()
        app.onBackPressedDispatcher.onBackPressed()
        AppDriver.settle(1500)
        // Back must leave the entry screen entirely, not just drop to step 1.
        assertTrue(app.screen() is CreatePassCodeFragment)
    }

    @Test
    fun mismatchOnConfirmIsRefused() {
        val app = AppDriver.launch()
        app.openCreateScreen()
        app.tap(R.id.tvHintPasscode)

        app.typeCode("1234", ENTRY_KEYS)
        // The confirmation differs, so the screen stays on step 2/2 and nothing is saved.
        app.typeCode("4321", ENTRY_KEYS)

        assertEquals(app.getString(R.string.passcode_does_not_match), toast())
        assertTrue(app.screen() is EnterPassCodeFragment)
        assertEquals("2/2", app.find<TextView>(R.id.tvStep).text)
        assertFalse(appPrefs().contains("PASSCODE"))
    }

    @Test
    fun changePasscodeChecksTheOldOneFirst() {
        setPasscode()
        val app = AppDriver.launch()
        app.openSettings()
        app.tap(R.id.layoutPassCode)
        assertTrue(app.screen() is YourPasscodeFragment)
        app.tap(R.id.changePassCodeContainer)
        assertTrue(app.screen() is ChangePassCodeFragment)

        // A wrong old passcode keeps the entry screen open and offers the forgot link; only the
        // stored one returns to the change screen.
        app.tap(R.id.tvHintOldPasscode)
        app.typeCode("1111", ENTRY_KEYS)
        assertTrue(app.screen() is EnterPassCodeFragment)
        assertEquals(View.VISIBLE, app.find<View>(R.id.tvForgot).visibility)
        app.typeCode("1234", ENTRY_KEYS)
        assertTrue(app.screen() is ChangePassCodeFragment)
        app.tap(R.id.tvHintNewPasscode)
        // The new passcode is entered twice, as on the create path, before Done saves it.
        app.typeCode("5678", ENTRY_KEYS)
        app.typeCode("5678", ENTRY_KEYS)
        app.tap(R.id.tvDone)

        assertEquals(app.getString(R.string.change_passcode_success), toast())
        assertTrue(app.screen() is YourPasscodeFragment)
        assertEquals("5678", appPrefs().getString("PASSCODE", ""))
    }

    /**
     * Records what the e-mail view draws: a dot per hidden character, then the text left shown, with the right edge
     * of the last dot and the left edge of the text.
     */
    private class DrawnText : Canvas() {
        /**
         * Counters filled by draw(); a fresh DrawnText starts at zero dots and empty text.
         */
        var dots = 0
        var text = ""
        var dotsEnd = 0f
        var textStart = 0f
        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
            // Only the circle count and the right edge of the most recent one are kept.
            dots++
            dotsEnd = cx + radius
        }

        /**
         * Only this String overload is recorded; text drawn through the other drawText overloads
         * is not captured.
         */
        override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
            this.text += text.substring(start, end)
            val width = paint.measureText(text, start, end)
            // The left edge depends on alignment: with x 100 and width 40, CENTER gives 80, RIGHT
            // gives 60 and LEFT gives 100.
            textStart = when (paint.textAlign) {
                Paint.Align.CENTER -> x - width / 2
                Paint.Align.RIGHT -> x - width
                else -> x
            }
        }
    }

    /** From the unlock screen's "Forgot" link to the recovery screen. */
    private fun MainActivity.openForgotScreen() {
        tap(R.id.ivOwl)
        // With a passcode saved, the owl opens the unlock screen, which carries the forgot link.
        assertTrue(screen() is PassCodeFragment)
        tap(R.id.tvForgot)
        assertTrue(screen() is ForgotPassCodeFragment)
    }

    /** Taps Send and lets the app run until it shows the answer, which comes back over a real socket. */
    private fun MainActivity.sendAndWaitForAnswer() {
        // The count taken before the tap lets the wait end on a new toast rather than one shown
        // earlier.
        val toasts = ShadowToast.shownToastCount()
        tap(R.id.tvSend)
        AppDriver.settleUntil("the answer to the mail request") { ShadowToast.shownToastCount() > toasts }
        // The extra time lets the navigation that follows the answer finish.
        AppDriver.settle(1000)
    }

    /** Native graphics, so the text is measured with its font. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun forgotPasscodeMailsItToTheMaskedEmail() {
        setPasscode()
        // Stored in mailServer so stopMailServer stops it after the test.
        val server = SendMailServer(0).also { mailServer = it }
        System.setProperty("pinit.api.url", server.baseUrl())
        val app = AppDriver.launch()
        app.openForgotScreen()

        val drawn = DrawnText()
        app.find<View>(R.id.tvEmail).draw(drawn)
        // The saved address has 16 characters: the first 4 are drawn as dots and the remaining 12
        // as text.
        assertEquals(4, drawn.dots)
        assertEquals("one@mail.com", drawn.text)
        // The shown text must start at or right of the last dot's edge, so the two do not overlap.
        assertTrue(drawn.textStart >= drawn.dotsEnd)
        app.sendAndWaitForAnswer()

        // Exactly one mail went out, addressed to the full stored address, and its body holds the
        // saved passcode.
        assertEquals(listOf("someone@mail.com"), server.sent.map { it.to })
        assertTrue(server.sent[0].text.contains("1234"))
        assertEquals("Your passcode has been sent to someone@mail.com", toast())
        assertTrue(app.screen() is PassCodeFragment)
    }

    @Test
    fun mailServerUnreachableShowsAnError() {
        setPasscode()
        val server = SendMailServer(0)
        System.setProperty("pinit.api.url", server.baseUrl())
        // The server is stopped before launch, so the request to its URL finds nothing listening
        // and fails.
        server.stop()
        val app = AppDriver.launch()
        app.openForgotScreen()

        app.sendAndWaitForAnswer()

        assertEquals(app.getString(R.string.sth_went_wrong), toast())
        // On failure the app stays on the recovery screen and no mail was recorded.
        assertTrue(app.screen() is ForgotPassCodeFragment)
        assertTrue(server.sent.isEmpty())
    }
}
