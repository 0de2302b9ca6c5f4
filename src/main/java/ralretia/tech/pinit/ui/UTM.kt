/*
 * Reads the install referrer once and passes it to the analytics campaign receiver. initCampaign
 * checks a per-activity preference flag and returns early if it is set. Otherwise it builds a
 * referrer client and starts the connection from the activity's background executor. On an OK
 * setup, the referrer string is fetched and posted to the main thread, where a
 * CampaignTrackingReceiver is called directly, and then the flag is set. Each setup result ends
 * with endConnection.
 */
package ralretia.tech.pinit.ui

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Handler
import android.os.RemoteException
import android.util.Log

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.analytics.CampaignTrackingReceiver

/**
 * The flag is kept in the activity's own preferences from getPreferences, not in the app-wide
 * default file.
 */
const val prefKey = "checkedInstallReferrer"

fun MainActivity.initCampaign() {
    checkInstallReferrer(this)
}

private fun checkInstallReferrer(activity: MainActivity) {
    val preferences = activity.getPreferences(MODE_PRIVATE)

    // The default of false lets a fresh install proceed; after a successful read, later calls
    // return here.
    if (preferences.getBoolean(prefKey, false)) {
        return
    }

    val referrerClient = InstallReferrerClient.newBuilder(activity).build()

    // initCampaign returns without waiting for the connection or its callback.
    activity.backgroundExecutor.execute {
        getInstallReferrerFromClient(activity, referrerClient)
    }
}

private fun getInstallReferrerFromClient(
    activity: MainActivity,
    referrerClient: InstallReferrerClient
) {

    referrerClient.startConnection(object : InstallReferrerStateListener {

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // Only OK proceeds; any other response code just closes the connection and leaves the
            // flag unset, so a later launch retries.
            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    // A RemoteException while reading the details closes the connection and
                    // returns before the flag is written, so the read is attempted again next
                    // time.
                    val response: ReferrerDetails = try {
                        referrerClient.installReferrer
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                        referrerClient.endConnection()
                        return
                    }

                    val referrerUrl = response.installReferrer
                    Log.d("AppDebug", " Url $referrerUrl")
                    trackInstallReferrer(activity, referrerUrl)

                    // The flag is written only after the referrer has been handed off; apply saves
                    // it asynchronously.
                    val sharedPreferences = activity.getPreferences(MODE_PRIVATE)
                    sharedPreferences
                        .edit()
                        .putBoolean(prefKey, true)
                        .apply()

                    referrerClient.endConnection()
                }
                else -> referrerClient.endConnection()
            }
        }

        // Nothing reconnects here, so a dropped service leaves the flag as it was.
        override fun onInstallReferrerServiceDisconnected() {

        }
    })
}

private fun trackInstallReferrer(activity: MainActivity, referrerUrl: String) {
    // Hand the referrer to the receiver on the main thread
    Handler(activity.mainLooper).post {
        // The receiver is constructed and invoked in-process rather than registered, so this
        // intent reaches only this instance.
        val referralReceiver: CampaignTrackingReceiver = CampaignTrackingReceiver()
        val intent = Intent("com.android.vending.INSTALL_REFERRER").apply {
            putExtra("referrer", referrerUrl)
        }
        referralReceiver.onReceive(activity.applicationContext, intent)
    }
}
