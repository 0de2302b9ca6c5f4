package ralretia.tech.pinit

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import ralretia.tech.pinit.util.AdHolderOpenAds2

@HiltAndroidApp(Application::class)
class BaseApplication : Hilt_BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // The app-open ad of this start: it follows the activities and shows over the current one
        AdHolderOpenAds2(this, "ca-app-pub-0000000000000000/0000000000", 5000, object : AdHolderOpenAds2.AdHolderCallback {
            override fun onAdClose() {}
            override fun onAdFailToLoad(messageError: String) {}
            override fun onAdShow() {}
        }).showAds()
    }
}
