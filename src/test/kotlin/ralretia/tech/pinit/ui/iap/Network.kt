package ralretia.tech.pinit.ui.iap

import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

/**
 * The system's report of the device's connection, which Robolectric gives without network names
 * and without calling network callbacks.
 */
object Network {

    private val connectivity
        get() = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    /** The device is on a connected Wi-Fi network, as the list of networks reports it. */
    fun onWifi() {
        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
    }

    /** The registered network callbacks hear that the default network is up, as on a device that is online. */
    fun reportAvailable() {
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    }
}
