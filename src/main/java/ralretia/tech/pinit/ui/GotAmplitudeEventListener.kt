/*
 * Logs each consume result from the Play Billing library, its response code and purchase token,
 * under the AppDebug tag.
 */
package ralretia.tech.pinit.ui

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener

class GotAmplitudeEventListener : ConsumeResponseListener {
    private val TAG = "AppDebug"

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        Log.d(TAG, "onConsumeResponse: ${billingResult.responseCode} $purchaseToken")
    }
}
