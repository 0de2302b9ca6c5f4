/*
 * One shared listener that logs the Play Billing response code of each purchase acknowledgement
 * under the AppDebug tag and does nothing else.
 */
package ralretia.tech.pinit.ui

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object PurchaseAcknowledgedListener : AcknowledgePurchaseResponseListener {
    private const val TAG = "AppDebug"

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        Log.d(TAG, "onAcknowledgePurchaseResponse: ${billingResult.responseCode}")
    }
}
