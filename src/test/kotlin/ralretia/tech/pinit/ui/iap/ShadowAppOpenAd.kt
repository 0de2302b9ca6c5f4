package ralretia.tech.pinit.ui.iap

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/**
 * Test double of the app-open ad, where the ad stand-in loads none: an ad arrives [LOAD_MILLIS]
 * after it is asked for, and each time one is shown the activity under it is recorded.
 */
@Implements(AppOpenAd::class)
class ShadowAppOpenAd {

    @Implementation
    fun show(activity: Activity, callback: FullScreenContentCallback) {
        shownOver.add(activity)
        callback.onAdShowedFullScreenContent()
    }

    companion object {
        const val LOAD_MILLIS = 4000L

        val shownOver = mutableListOf<Activity>()

        @JvmStatic
        @Implementation
        fun load(
            context: Context, adUnitId: String, request: AdRequest, orientation: Int,
            loadCallback: AppOpenAd.AppOpenAdLoadCallback
        ) {
            Handler(Looper.getMainLooper()).postDelayed({
                loadCallback.onAppOpenAdLoaded(Shadow.newInstanceOf(AppOpenAd::class.java))
            }, LOAD_MILLIS)
        }
    }
}
