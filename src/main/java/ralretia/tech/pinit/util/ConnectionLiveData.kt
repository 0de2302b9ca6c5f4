/*
 * Exposes device connectivity as an observable Boolean. While the LiveData has active observers,
 * it registers a network callback that posts true when a network becomes available and false when
 * one is lost. It unregisters that callback once the observers go away.
 */
package ralretia.tech.pinit.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData

class ConnectionLiveData(
    val context: Context
) : LiveData<Boolean>() {

    /**
     * Set only in onActive. If onInactive ran first, reading it would throw, and the catch there
     * would swallow that.
     */
    private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback

    /**
     * Only onInactive uses this manager; onActive looks up its own local one.
     */
    private var connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun onActive() {
        super.onActive()
        // Each active period starts at false, so observers see no connection until onAvailable
        // reports one. postValue can be called from any thread, which the callbacks below need.
        postValue(false)
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                postValue(true)
            }

            override fun onLost(network: Network) {
                postValue(false)
            }
        }
        // Kept so that onInactive can unregister it
        connectivityManagerCallback = networkCallback

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (ignored: Exception) {
        }
        // From API 24 the callback follows the system default network; older versions listen to
        // any network that has internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } catch (ignored: Exception) {
            }
        } else {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        }
    }

    override fun onInactive() {
        super.onInactive()
        // Exceptions, such as those from a callback that is not registered, are discarded, so a
        // repeated call does not crash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
            } catch (e: Exception) {
            }
        }
    }
}
