/*
 * Reports whether the active network is connected, using the system connectivity service from the
 * application context in a single Hilt-provided instance.
 */
package ralretia.tech.pinit

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionManager @Inject constructor(@ApplicationContext private val context: Context) {
    private val TAG: String = "AppDebug"

    fun isConnectedToTheInternet(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            // No active network gives null and so false; an exception is logged and also returns
            // false.
            return connectivityManager.activeNetworkInfo?.isConnected ?: false
        } catch (e: Exception) {
            Log.d(TAG, "SessionManager, isConnectedToInternet: ${e.message}")
        }
        return false
    }
}
