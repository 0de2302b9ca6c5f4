/*
 * Single activity that hosts the navigation container and handles app-wide concerns: swipe
 * detection, permission checks, the soft keyboard, banner visibility, the remove-ads purchase and
 * analytics. Touches pass through a GestureDetector, which turns sideways flings into swipe
 * signals on the shared CommonViewModel; BaseFragment subclasses consume these signals. Purchases
 * run either through BillingProcessor (bp) or through EventBus handlers that use BillingClient. A
 * successful purchase sets Constants.removeAds, which showBanner checks. The companion keeps the
 * last created activity and its context for static analytics calls.
 */
package ralretia.tech.pinit.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController

import com.adconfigonline.AdHolderOnline
import com.adconfigonline.server.AdsChild
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

import dagger.hilt.android.AndroidEntryPoint

import java.util.ArrayList
import java.util.Stack
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.Events
import ralretia.tech.pinit.util.ConnectionLiveData
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.convertDpToPx
import ralretia.tech.pinit.util.show
import ralretia.tech.pinit.viewmodels.CommonViewModel
import ralretia.tech.pinit.viewmodels.MainViewModel

/**
 * Request codes for ActivityCompat.requestPermissions; the user's answer comes back tagged with
 * the same code.
 */
const val PERMISSION_READ_WRITE_EXTERNAL_STORAGE = 16

const val PERMISSION_CAMERA = 4

const val PERMISSION_RECORD_AUDIO = 98

const val PERMISSION_SCREEN_SHOT = 98

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(), DataStateChangeListener,
    BillingProcessor.IBillingHandler {
    @Inject
    lateinit var editor: SharedPreferences.Editor

    /**
     * onCreate copies display and gesture switches from these preferences into Constants,
     * defaulting each missing key to true.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    var showNativeMain = true

    val TAG = "AppDebug"
    private var bus: EventBus? = null
    /**
     * getIdIap resets both ids; every purchase, query and consume path in this class compares
     * against PRODUCT_ID.
     */
    private var PRODUCT_ID_N0_SALE = "iapremoveads"
    private var PRODUCT_ID = "iapremoveadssale"
    /**
     * While false, showBanner keeps the ad layout hidden whatever the connectivity or purchase
     * state.
     */
    var loadBanner = true
    /**
     * Created by initIAP in onCreate; buyIap() and onActivityResult dereference it with !!, so
     * both rely on onCreate having run.
     */
    var bp: BillingProcessor? = null

    /**
     * context and activity are assigned before hideBanner, the gesture detector and
     * ConnectionLiveData read context. The bus registered here is unregistered in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val ads = AdHolderOnline(this)
        ads.setDebugMode(false)
        getIdIap()

        Constants.countNewNote = 0
        initCampaign()
        context = this
        activity = this

        logSentFriendRequestEvent()
        bus = EventBus.getDefault()
        bus!!.register(this)

        getIdIap()
        initIAP()
        hideBanner()
        mGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Pixel thresholds: horizontal travel must exceed 10dp and vertical drift must
                // stay under 80dp, so only mostly sideways flings count.
                val minDistance = convertDpToPx(resources, 10f)
                val maxDistance = convertDpToPx(resources, 80f)
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val height: Int = displayMetrics.heightPixels
                val width: Int = displayMetrics.widthPixels
                // A fling is accepted only with quick gestures on and at least 1000 ms since the
                // last accepted fling; e.g. flings at 0 ms and 600 ms yield one signal. Null
                // events are skipped.
                if (Constants.usingQuickGesture && System.currentTimeMillis() - lastFlingTime >= 1000
                    && e1 != null && e2 != null
                ) {
                    if (Math.abs(e1.x - e2.x) > minDistance && Math.abs(e1.y - e2.y) < maxDistance) {
                        lastFlingTime = System.currentTimeMillis()
                        // The start point picks the side. On a 1080-px-wide screen the midpoint is
                        // 540, so a fling from x=200 to x=700 signals swipeLeft and one from x=900
                        // to x=300 signals swipeRight. One starting at x=200 and moving left
                        // signals neither.
                        if (e1.x < width / 2 && e1.x < e2.x)
                            commonViewModel.setSwipeLeft(true)
                        else if (e1.x > width / 2 && e2.x < e1.x) {
                            commonViewModel.setSwipeRight(true)
                        }
                    }
                }

                // Returning false leaves the fling unconsumed; dispatchTouchEvent ignores the
                // result anyway.
                return false
            }

        })
        // Resolves to the same instance as the commonViewModel property, since both ask this
        // activity's ViewModelStore for the same class.
        val commonViewModel =
            ViewModelProvider(this).get(CommonViewModel::class.java)
        // The fling listener reads usingQuickGesture at fling time, so loading it after the
        // detector is built still takes effect.
        Constants.showLabel = sharedPreferences.getBoolean("SHOW_LABEL", true)
        Constants.showNoteType = sharedPreferences.getBoolean("SHOW_NOTE_TYPE", true)
        Constants.showPicture = sharedPreferences.getBoolean("SHOW_PICTURE", true)
        Constants.showSmallTitle = sharedPreferences.getBoolean("SHOW_SMALL_TITLE", true)
        Constants.usingQuickGesture = sharedPreferences.getBoolean("USING_QUICK_GESTURE", true)

        // Observed with the activity as owner, so ConnectionObserver gets updates only while the
        // activity is started and is dropped on destroy.
        ConnectionLiveData(context).observe(
            this,
            ConnectionObserver(commonViewModel)
        )
    }

    var lastFlingTime: Long = 0

    /**
     * Hides the ad layout when offline; when online it leaves the visibility unchanged.
     */
    private fun hideBanner() {
        if (!haveInternet(context))
            findViewById<RelativeLayout>(R.id.layout_ad)?.show(false)
    }

    /**
     * Shows the ad layout only when all of these hold: the caller asks, loadBanner is true,
     * Constants.removeAds is false and haveInternet is true. E.g. showBanner(true) after a
     * purchase hides it. If the layout is missing, both branches do nothing.
     */
    fun showBanner(isShow: Boolean) {
        if (isShow && loadBanner && !Constants.removeAds && haveInternet(context))
            findViewById<RelativeLayout>(R.id.layout_ad)?.show(true)
        else
            findViewById<RelativeLayout>(R.id.layout_ad)?.show(false)
    }

    fun loadBanner() {
        findViewById<RelativeLayout>(R.id.layout_ad)?.show(false)
        val listAdsChild = Stack<AdsChild>()
        val adsChild = AdsChild(
            "YOUR_BANNER_AD_UNIT_ID",
            "GOOGLE",
            "BANNER_ADAPTIVE",
            "SMART_BANNER ",
            "default"
        );
        adsChild.backgroundColor = "none"
        adsChild.borderColor = "none"
        listAdsChild.add(adsChild)
    }

    /**
     * True when any network reported as WIFI or MOBILE is connected; other types don't count. A
     * missing service gives false, and any exception is printed to stderr with false returned.
     */
    fun haveInternet(ctx: Context): Boolean {
        var result = false
        try {
            val connectivityManager =
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            connectivityManager?.let {
                val netInfoArr = connectivityManager.allNetworkInfo
                var hasWIFI = false
                var hasMobileData = false
                for (info in netInfoArr) {
                    if (info.typeName.equals("WIFI", ignoreCase = true)) {
                        if (info.isConnected) hasWIFI = true
                    }
                    if (info.typeName.equals("MOBILE", ignoreCase = true)) {
                        if (info.isConnected) hasMobileData = true
                    }
                }
                result = hasWIFI || hasMobileData
            }
        } catch (e: Exception) {
            System.err.println(e.toString())
        }
        return result
    }

    /**
     * In debug mode both ids become the billing library's static test product; otherwise they get
     * the real remove-ads ids.
     */
    private fun getIdIap() {
        if (AdHolderOnline(this).isDebugMode()) {
            PRODUCT_ID = "android.test.purchased"
            PRODUCT_ID_N0_SALE = "android.test.purchased"
        } else {
            PRODUCT_ID = "iapremoveadssale"
            PRODUCT_ID_N0_SALE = "iapremoveads"
        }
    }

    fun logSentFriendRequestEvent() {
        val logger = AppEventsLogger.newLogger(this)
        logger.logEvent("sentFriendRequest")
    }

    val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()

    lateinit var mGesture: GestureDetector
    val viewModel: MainViewModel by viewModels()

    val commonViewModel: CommonViewModel by viewModels()

    /**
     * Each touch goes to the gesture detector first and is then dispatched as usual, so swipe
     * detection doesn't take events from child views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        mGesture.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Showing uses toggleSoftInput with SHOW_FORCED, which flips the current keyboard state rather
     * than setting it. Hiding needs the focused view's window token; with nothing focused, no call
     * is made.
     */
    override fun showKeyboard(isShow: Boolean) {
        val imm =
            this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (isShow)
            imm.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                0
            )
        else {
            val view = currentFocus
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * True only if recording and both storage permissions are already granted. Otherwise it starts
     * the system request and returns false at once, so the caller must try again after the user
     * answers. The camera and storage variants below follow the same pattern.
     */
    override fun requestRecordAudioPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) ==
            PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) ==
            PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSION_RECORD_AUDIO
            )
            false
        }
    }

    override fun requestCameraPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA)
            false
        }
    }

    override fun requestReadWritePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) ==
            PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSION_READ_WRITE_EXTERNAL_STORAGE
            )
            false
        }
    }

    /**
     * Unregisters so posted events stop reaching a destroyed instance; the null check covers a bus
     * that was never set.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bus != null)
            bus!!.unregister(this)
    }


    /**
     * Used by the bus handlers and handlePurchase; each call on it goes through ?., so nothing is
     * sent while it is null.
     */
    private var billingClient: BillingClient? = null

    /**
     * Runs on the main thread for IapCompleted: queries the details of PRODUCT_ID as an in-app
     * product, then launches the purchase flow for the first returned entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun buyIap(iapCompleted: Events.IapCompleted) {
        try {
            val skuList = ArrayList<String>()
            skuList.add(PRODUCT_ID)
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            billingClient?.querySkuDetailsAsync(
                params.build(),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                        billingResult: BillingResult,
                        skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        val flowParams = BillingFlowParams.newBuilder()
                        val billingFlowParams =
                            flowParams.setSkuDetails(skuDetailsList!![0]).build()
                        billingClient?.launchBillingFlow(
                            this@MainActivity,
                            billingFlowParams
                        )

                    }
                }
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Handles ResetIAP by consuming every owned in-app purchase that lists PRODUCT_ID, which lets
     * it be bought again, with a toast per match. If the client or its purchase list is null, the
     * !! throws and the empty catch ends the handler with nothing done.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotAmplitudeEvent(resetIAP: Events.ResetIAP) {
        try {
            val purchases = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
            val purchaseHistoryRecordList = purchases?.purchasesList
            for (record in purchaseHistoryRecordList!!) {
                if (record.skus.contains(PRODUCT_ID)) {
                    Toast.makeText(this, "Reset IAP", Toast.LENGTH_SHORT).show()
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(record.purchaseToken)
                        .build()
                    billingClient?.consumeAsync(consumeParams, GotAmplitudeEventListener())
                }
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Acknowledges the token. Then, when the purchase lists PRODUCT_ID and is in state 1
     * (purchased), it records ad removal and pops one back-stack entry after 500 ms.
     */
    private fun handlePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()

        billingClient?.acknowledgePurchase(
            acknowledgePurchaseParams,
            PurchaseAcknowledgedListener
        )
        val navController = findNavController(R.id.fragmentContainerView)
        if (purchase.skus.contains(PRODUCT_ID) && purchase.purchaseState == 1) {
            Constants.removeAds = true
            Handler().postDelayed({
                navController.previousBackStackEntry.let {
                    navController.popBackStack()
                }

            }, 500)

        }
    }


    /**
     * Starts the BillingProcessor flow; its result is routed back through onActivityResult to bp.
     */
    fun buyIap() {
        bp!!.purchase(this, PRODUCT_ID)
    }

    /**
     * BillingProcessor's success callback; only PRODUCT_ID counts. It sets removeAds, posts
     * IAPsucess to other subscribers and, after 500 ms, pops one screen if
     * Constants.itemNoteExpand is set and the current destination isn't android.R.id.home. Any
     * other id shows a failure toast.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        if (productId == PRODUCT_ID) {
            val navController = findNavController(R.id.fragmentContainerView)

            Constants.removeAds = true
            Toast.makeText(this, "sucesss", Toast.LENGTH_SHORT).show()
            Constants.removeAds = true
            bus?.post(Events.IAPsucess())
            Handler().postDelayed({
                if (Constants.itemNoteExpand != null && navController.currentDestination?.id != android.R.id.home) {
                    navController.popBackStack()
                }

            }, 500)

        } else {
            Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show()

        }
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
    }

    override fun onBillingInitialized() {

    }

    /**
     * Creates and starts bp with this activity as its handler; this must run before buyIap() or
     * onActivityResult.
     */
    private fun initIAP() {
        bp = BillingProcessor(this, "", this)
        bp!!.initialize()

    }

    /**
     * bp gets the result first; the default handling runs only when bp doesn't claim the request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (bp!!.handleActivityResult(requestCode, resultCode, data).not()) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * onCreate sets these fields, so they point at the most recently created activity. Reading
     * them before then throws, and the helpers' catch blocks absorb it. The analytics instance is
     * created from context on first use and cached.
     */
    companion object {
        private lateinit var activity: MainActivity
        private lateinit var context: Context

        private var logger: FirebaseAnalytics? = null
        private val log: FirebaseAnalytics?
            get() {
                if (logger == null) {
                    logger = FirebaseAnalytics.getInstance(context)
                }
                return logger
            }

        /**
         * Reports a screen view using the name as both screen name and class; any exception is
         * swallowed.
         */
        fun logEventScreen(screenName: String) {
            try {
                log?.setCurrentScreen(activity, screenName, screenName)
            } catch (e: Exception) {
            }
        }

        /**
         * Logs a named event with optional parameters; any exception is swallowed.
         */
        fun logEvent(eventName: String, bundle: Bundle? = null) {
            try {
                log?.logEvent(eventName, bundle)
            } catch (e: Exception) {
            }
        }
    }
}
