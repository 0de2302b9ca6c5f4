/*
 * Loads and shows an app-open ad and reports outcomes to an AdHolderCallback. The constructor
 * registers the holder for activity lifecycle callbacks, which keep currentActivity pointing at
 * the started or resumed activity the ad is shown on. showAds checks connectivity, arms a timeout
 * and starts the load. A pause before the load or timeout settles cancels the timeout, and the
 * next resume either shows the loaded ad or starts a new load.
 */
package ralretia.tech.pinit.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.adconfigonline.untils.Constants as RalretiaConstants

class AdHolderOpenAds2(myApplication: Application?, id: String, timeout: Int, adHolderCallback: AdHolderCallback?) : Application.ActivityLifecycleCallbacks{
    private val LOG_TAG = "AppOpenManager"
    /**
     * Unit id loaded in place of id while RalretiaConstants.isDebugMode is true.
     */
    private val AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294"
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAdLoadCallback? = null
    private val application: Application?
    internal var currentActivity: Activity? = null
    /**
     * Becomes true once a load succeeds or the timeout fires; after that, onActivityPaused no
     * longer cancels anything.
     */
    private var check = false
    private var checkIap = false
    var id: String = ""
    private var handler: Handler? = null
    private var handler2: Handler? = null
    var timeout = 0
    /**
     * Set by the timeout and by the offline failure path. Once it is true, neither the load
     * callback nor onActivityResumed shows a loaded ad.
     */
    private var isShowingAd = false
    private var isPause = false
    var adHolderCallback: AdHolderCallback? = null
    var fullScreenContentCallback: FullScreenContentCallback? = null

    init {
        this.application = myApplication
        this.id = id
        this.timeout = timeout
        this.adHolderCallback = adHolderCallback
        // Registration delivers every activity's lifecycle events to this holder; a null
        // application fails here with a NullPointerException.
        this.application!!.registerActivityLifecycleCallbacks(this)
    }
    private val isNetworkConnected: Boolean
        private get() {
            var `is` = false
            val connectivity = application!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (connectivity.activeNetworkInfo != null) {
                if (connectivity.activeNetworkInfo!!.isConnected) {
                    `is` = true
                }
            }
            return `is`
        }

    fun showAds() {
        // When offline, no load is tried: after 2000 ms the failure is reported and isShowingAd is
        // set, which also stops any later loaded ad from being shown.
        if (isNetworkConnected) {
            startTimeOut()
            fetchAd()
        } else {
            handler = Handler()
            handler!!.postDelayed({
                isShowingAd = true
                isPause = false
                adHolderCallback!!.onAdFailToLoad("Load faile")
            }, 2000)
        }
    }

    fun fetchAd() {
        // An ad already held from an earlier load is reported as a failure here instead of being
        // shown; it stays in appOpenAd.
        if (isAdAvailable) {
            adHolderCallback!!.onAdFailToLoad("Load faile")
            return
        }
        loadCallback = object : AppOpenAdLoadCallback() {

            override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                check = true
                fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.d("dat123", "a")
                        appOpenAd = null
                        adHolderCallback!!.onAdClose()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d("dat123", "b")
                        adHolderCallback!!.onAdFailToLoad(adError.message)
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("dat123", "c")
                        adHolderCallback!!.onAdShow()
                        // Removing the pending timeout once the ad is on screen keeps a late "Time
                        // out" failure from following onAdShow.
                        if (handler != null) {
                            handler!!.removeCallbacksAndMessages(null)
                        }
                        if (RalretiaConstants.isDebugMode) {
                            Toast.makeText(currentActivity, id, Toast.LENGTH_LONG).show()
                        }

                    }
                }
                // If isPause is already true, the ad is only stored and onActivityResumed shows
                // it. Otherwise isPause is set, and the ad is shown at once only when the timeout
                // has not fired, FileExtensions.checkLoadIap is true and Constants.removeAds is
                // false.
                if (!isPause) {
                    isPause = true
                    Log.d("dat123", "run1" + isShowingAd)
                    if (isShowingAd) {
                        return
                    }
                    if (!isShowingAd && FileExtensions.checkLoadIap && !Constants.removeAds) {
                        Log.d("dat123", "run2" + isShowingAd)
                        appOpenAd!!.show(currentActivity, fullScreenContentCallback)
                    }
                }
            }

            override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d("dat123", "d")
                adHolderCallback!!.onAdFailToLoad(loadAdError.message)
            }

        }
        val request = adRequest
        if (RalretiaConstants.isDebugMode) {
            AppOpenAd.load(application, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback as AppOpenAdLoadCallback)
        } else {
            AppOpenAd.load(application, id, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback as AppOpenAdLoadCallback)
        }
    }

    private fun startTimeOut() {
        // Only one timeout is armed while handler is set. Firing does not clear handler, so later
        // calls post nothing until onActivityPaused resets it to null.
        if (handler == null) {
            handler = Handler()
            handler!!.postDelayed({
                isShowingAd = true
                Log.d("dat123", "timeout" + isShowingAd)
                check = true
                adHolderCallback!!.onAdFailToLoad("Time out")
            }, timeout.toLong())
        }
    }

    private val adRequest: AdRequest
        private get() = AdRequest.Builder().build()

    val isAdAvailable: Boolean
        get() = appOpenAd != null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // When no ad is held, this starts a new load through showAds. Otherwise it shows the held
        // ad unless the timeout has fired or Constants.removeAds is set. isPause is cleared in
        // both cases.
        if (isPause) {
            Log.d("dat123", "resumeads")
            if (appOpenAd == null) {
                Log.d("dat123", "reads")
                showAds()
            } else {
                if (!isShowingAd && !Constants.removeAds) {
                    appOpenAd!!.show(currentActivity, fullScreenContentCallback)
                }
            }
            isPause = false
        }
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d("dat123", "pauseads")
        // check is false while neither a load nor the timeout has finished; pausing then cancels
        // the timeout and sets isPause, so the attempt continues on resume with a new timeout.
        // handler is null until showAds has started an attempt.
        if (!check && handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
            isPause = true
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Cleared when any activity is destroyed, even one that is not currentActivity.
        currentActivity = null
    }

    /**
     * onAdFailToLoad receives "Time out", the offline or already-loaded message, or the SDK's load
     * or show error message. onAdClose follows dismissal and onAdShow follows display.
     */
    interface AdHolderCallback {
        fun onAdClose()
        fun onAdFailToLoad(messageError: String)
        fun onAdShow()
    }
}
