/*
 * Answers the billing library's binder calls as the store would. install() registers this object
 * with Robolectric so every bind to Play's billing service gets it, which must happen before the
 * app starts. The library then asks for prices (getSkuDetails), owned products (getPurchases) and
 * a purchase sheet (getBuyIntent). getBuyIntent records the developer payload, and paid() echoes
 * it back, so paid() belongs after the buy has been requested. Calls the tests do not use answer
 * with the error code.
 */
package ralretia.tech.pinit.ui.iap

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test double of Play's in-app billing service, the service the billing library binds to: it gives
 * the store's answer (prices, products already bought, the purchase sheet and what the sheet hands
 * back). Without it the library finds no store and the app stays unpaid.
 */
class FakePlayBillingService(
    private val prices: Map<String, String>,
    private val owned: List<String> = emptyList()
) : IInAppBillingService.Stub() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Empty until getBuyIntent runs; paid() puts whatever is here into the purchase data.
     */
    private var developerPayload = ""

    /** Serves every bind to Play's billing service from here on; call before the app starts. */
    fun install() {
        // Robolectric routes a bind only when the intent's action and package match this one.
        val bind = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName("com.android.vending", "FakePlayBillingService"), this
        )
    }

    /** What the purchase sheet hands back when the user pays for [sku]. */
    fun paid(sku: String): Intent = Intent()
        .putExtra("RESPONSE_CODE", OK)
        .putExtra("INAPP_PURCHASE_DATA", purchaseData(sku, developerPayload))
        .putExtra("INAPP_DATA_SIGNATURE", "")

    /** What the purchase sheet hands back when the user closes it. */
    fun cancelled(): Intent = Intent().putExtra("RESPONSE_CODE", USER_CANCELED)

    override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?) = OK

    override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skus: Bundle): Bundle {
        // Only in-app requests for products in prices get details. With both products priced, a
        // subscription request or an unknown id gets an empty list; a missing ITEM_ID_LIST throws.
        val details = skus.getStringArrayList("ITEM_ID_LIST")!!
            .filter { type == "inapp" && it in prices }
            .map { JSONObject().put("productId", it).put("type", "inapp").put("price", prices[it]).toString() }
        return answer(OK).apply { putStringArrayList("DETAILS_LIST", ArrayList(details)) }
    }

    override fun getBuyIntent(
        apiVersion: Int, packageName: String?, sku: String, type: String?, developerPayload: String
    ): Bundle {
        this.developerPayload = developerPayload
        val sheet = Intent(PURCHASE_SHEET).putExtra("sku", sku)
        return answer(OK).apply {
            // The sheet is a PendingIntent for an activity with the PURCHASE_SHEET action, which
            // the tests see as the next started activity. Newer Android versions require an
            // explicit mutability flag.
            putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, sheet, PendingIntent.FLAG_IMMUTABLE))
        }
    }

    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?): Bundle {
        // Owned products are reported only for in-app queries; subscription queries get none.
        val bought = if (type == "inapp") owned else emptyList()
        return answer(OK).apply {
            // The two lists are parallel: one purchase entry and one empty signature per owned
            // product, each with an empty payload.
            putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(bought.map { purchaseData(it, "") }))
            putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(bought.map { "" }))
        }
    }

    /**
     * Consuming is refused, so an owned product stays owned.
     */
    override fun consumePurchase(apiVersion: Int, packageName: String?, purchaseToken: String?) = ERROR

    override fun stub(apiVersion: Int, packageName: String?, type: String?) = ERROR

    override fun getBuyIntentToReplaceSkus(
        apiVersion: Int, packageName: String?, oldSkus: MutableList<String>?, newSku: String?, type: String?,
        developerPayload: String?
    ) = answer(ERROR)

    override fun getBuyIntentExtraParams(
        apiVersion: Int, packageName: String?, sku: String?, type: String?, developerPayload: String?,
        extraParams: Bundle?
    ) = answer(ERROR)

    override fun getPurchaseHistory(
        apiVersion: Int, packageName: String?, type: String?, continuationToken: String?, extraParams: Bundle?
    ) = answer(ERROR)

    override fun isBillingSupportedExtraParams(apiVersion: Int, packageName: String?, type: String?, extraParams: Bundle?) = OK

    /**
     * Every reply carries RESPONSE_CODE; callers add their data to this bundle.
     */
    private fun answer(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    /**
     * The order id and token are built from the product id, so the token for iapremoveads is
     * token-iapremoveads; time and state are fixed at zero.
     */
    private fun purchaseData(sku: String, payload: String) = JSONObject()
        .put("orderId", "GPA.0000-$sku")
        .put("packageName", app.packageName)
        .put("productId", sku)
        .put("purchaseTime", 0L)
        .put("purchaseState", 0)
        .put("developerPayload", payload)
        .put("purchaseToken", "token-$sku")
        .toString()

    companion object {
        const val PURCHASE_SHEET = "play.example.PURCHASE_SHEET"
        // OK and USER_CANCELED are the codes paid() and cancelled() hand back; ERROR answers the
        // calls the tests do not use.
        private const val OK = 0
        private const val USER_CANCELED = 1
        private const val ERROR = 6
    }
}
