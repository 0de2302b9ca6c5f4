/*
 * Each test resets the paid flags and sets default prices, then launches the app and optionally
 * installs FakePlayBillingService. Online state comes from networkIsUp, which fires the registered
 * network callbacks. The flow goes from settings or the back-press upsell to IapFragment, then
 * buy() starts the store's purchase sheet. The test feeds back the sheet's answer through
 * callOnActivityResult and checks the toast, the paid flag and the current screen.
 */
package ralretia.tech.pinit.ui.iap

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pinit.AppDriver
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainFragment
import ralretia.tech.pinit.ui.main.MenuNoteFragment
import ralretia.tech.pinit.ui.settings.SettingFragment
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.FileExtensions

/**
 * The remove-ads screens. The store's answers come from [FakePlayBillingService], a test double of
 * Play's billing service; without it the billing library finds no store.
 */
@RunWith(RobolectricTestRunner::class)
class RemoveAdsTest {

    /**
     * The sale product is the cheaper one, so the two price labels can be told apart.
     */
    private val storePrices = mapOf("iapremoveadssale" to "1,99 €", "iapremoveads" to "4,99 €")

    @Before
    fun freshProcess() {
        Constants.removeAds = false
        // Defaults the screens show when no store answers with prices.
        Constants.priceIAP = "5 USD"
        Constants.priceIAPup = "2 USD"
        FileExtensions.checkLoadIap = false
        // As in PaidCheckTest: the billing library's AsyncTask runs at once
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun closeApp() = AppDriver.close()

    private fun networkIsUp() {
        // Robolectric calls no network callbacks by itself, so the app hears the network is up
        // only here.
        Network.reportAvailable()
        AppDriver.settle(500)
    }

    private fun tap(activity: MainActivity, id: Int) {
        AppDriver.currentFragment(activity).requireView().findViewById<View>(id).performClick()
        AppDriver.settle(1000)
    }

    private fun text(activity: MainActivity, id: Int) =
        AppDriver.currentFragment(activity).requireView().findViewById<TextView>(id).text.toString()

    /**
     * Goes through the home menu sheet, which must be the only MenuNoteFragment.
     */
    private fun openSettings(activity: MainActivity): SettingFragment {
        val main = AppDriver.currentFragment(activity) as MainFragment
        main.requireView().findViewById<View>(R.id.ivMenu).performClick()
        AppDriver.settle(1000)
        val sheet = main.childFragmentManager.fragments.filterIsInstance<MenuNoteFragment>().single()
        sheet.requireView().findViewById<View>(R.id.settings).performClick()
        AppDriver.settle(1000)
        return AppDriver.currentFragment(activity) as SettingFragment
    }

    private fun openRemoveAdsFromSettings(activity: MainActivity) {
        openSettings(activity)
        tap(activity, R.id.layoutRemoveads)
        assertTrue(AppDriver.currentFragment(activity) is IapFragment)
    }

    /** Taps buy and gives back the request the purchase sheet answers to. */
    private fun buy(activity: MainActivity): Int {
        tap(activity, R.id.btn_buy)
        // The buy must start the store's sheet activity before any result can be fed back.
        assertEquals(FakePlayBillingService.PURCHASE_SHEET, shadowOf(activity).nextStartedActivity.action)
        // The request code lets callOnActivityResult deliver the answer to whoever started the
        // sheet.
        return shadowOf(activity).lastIntentSenderRequest.requestCode
    }

    @Test
    fun removeAdsFromSettingsIsBoughtThroughTheStore() {
        val store = FakePlayBillingService(storePrices).apply { install() }
        val activity = AppDriver.launch()
        networkIsUp()
        // The remove-ads row shows while the app is unpaid.
        val removeAdsRow = openSettings(activity).requireView().findViewById<View>(R.id.layoutRemoveads)
        assertEquals(View.VISIBLE, removeAdsRow.visibility)
        tap(activity, R.id.layoutRemoveads)
        // The store's prices replace the defaults on the screen.
        assertEquals("1,99 €", text(activity, R.id.price_iap))
        assertEquals("4,99 €", text(activity, R.id.price_iap_nosale))

        val sheet = buy(activity)
        // The answer names the sale product and carries the payload recorded by getBuyIntent.
        shadowOf(activity).callOnActivityResult(sheet, Activity.RESULT_OK, store.paid("iapremoveadssale"))
        AppDriver.settle(3000)
        // The success toast is matched exactly as the app spells it.
        assertEquals("sucesss", ShadowToast.getTextOfLatestToast())
        assertTrue(Constants.removeAds)
        assertTrue(AppDriver.currentFragment(activity) is MainFragment)
        val settings = openSettings(activity)
        // Once paid, the app returns home and settings hide the remove-ads row.
        assertEquals(View.GONE, settings.requireView().findViewById<View>(R.id.layoutRemoveads).visibility)
    }

    @Test
    fun upsellOpensRemoveAdsAndWithoutAStoreNothingIsBought() {
        // No store is installed, so the library finds none.
        val activity = AppDriver.launch()
        networkIsUp()
        activity.onBackPressedDispatcher.onBackPressed()
        AppDriver.settle(1000)
        // The back press opens the upsell, and its button leads to the remove-ads screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRemoveAds).performClick()
        AppDriver.settle(1000)
        assertTrue(AppDriver.currentFragment(activity) is IapFragment)
        // Without store prices the defaults set in freshProcess stay.
        assertEquals("2 USD", text(activity, R.id.price_iap))
        assertEquals("5 USD", text(activity, R.id.price_iap_nosale))

        tap(activity, R.id.btn_buy)
        // No purchase sheet was requested and the app stays unpaid.
        assertNull(shadowOf(activity).lastIntentSenderRequest)
        assertFalse(Constants.removeAds)
        assertTrue(AppDriver.currentFragment(activity) is IapFragment)
    }

    @Test
    fun buyingOfflineAsksForTheInternet() {
        // The store is installed but networkIsUp is never called, so the app still sees itself
        // offline.
        FakePlayBillingService(storePrices).install()
        val activity = AppDriver.launch()
        openRemoveAdsFromSettings(activity)
        tap(activity, R.id.btn_buy)
        assertEquals(activity.getString(R.string.pleaseconnecttotheinternet), ShadowToast.getTextOfLatestToast())
        // Offline, the buy only shows the connect toast and requests no sheet.
        assertNull(shadowOf(activity).lastIntentSenderRequest)

        tap(activity, R.id.go_to_detail)
        assertTrue(AppDriver.currentFragment(activity) is IapDetailFragment)
        tap(activity, R.id.btn_buy2)
        // The detail screen's buy is refused offline too, and the screen stays put.
        assertTrue(AppDriver.currentFragment(activity) is IapDetailFragment)
        networkIsUp()
        AppDriver.settle(2500) // the button takes one tap in 2.5 s
        tap(activity, R.id.btn_buy2)
        // Online, and after the wait, the same button returns to the remove-ads screen.
        assertTrue(AppDriver.currentFragment(activity) is IapFragment)
    }

    @Test
    fun cancelledPurchaseLeavesTheAppUnpaidOnTheScreen() {
        val store = FakePlayBillingService(storePrices).apply { install() }
        val activity = AppDriver.launch()
        networkIsUp()
        openRemoveAdsFromSettings(activity)
        val sheet = buy(activity)
        // A closed sheet hands back only the cancel code.
        shadowOf(activity).callOnActivityResult(sheet, Activity.RESULT_CANCELED, store.cancelled())
        AppDriver.settle(3000)
        assertFalse(Constants.removeAds)
        // A cancel shows no toast at all and leaves the app unpaid on the same screen.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(AppDriver.currentFragment(activity) is IapFragment)
    }

    @Test
    fun purchaseAnsweredForAnotherProductShowsTheFailure() {
        val store = FakePlayBillingService(storePrices).apply { install() }
        val activity = AppDriver.launch()
        networkIsUp()
        openRemoveAdsFromSettings(activity)
        val sheet = buy(activity)
        // The answer names iapremoveads instead of the sale product.
        shadowOf(activity).callOnActivityResult(sheet, Activity.RESULT_OK, store.paid("iapremoveads"))
        AppDriver.settle(3000)
        // The app shows its failure toast, stays unpaid and keeps the remove-ads screen open.
        assertEquals("fail", ShadowToast.getTextOfLatestToast())
        assertFalse(Constants.removeAds)
        assertTrue(AppDriver.currentFragment(activity) is IapFragment)
    }
}
