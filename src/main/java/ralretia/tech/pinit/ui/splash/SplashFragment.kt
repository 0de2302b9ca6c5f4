/*
 * Shows the splash screen while it seeds first-run data, registers native ad slots and checks
 * in-app purchases, then moves on to the main screen. onViewCreated starts all of this. A
 * background coroutine inserts the default labels and notes, ad stacks are handed to
 * AdHolderOnline, product ids are chosen by debug mode, and a BillingProcessor is created with
 * this fragment as its handler. Navigation can be triggered by a 1200 ms timer, by
 * onBillingInitialized when ads are removed, or by onResume when goHome is set, and the
 * destination guard in startMainFragment makes it happen only once. Purchase and remote-config
 * results reach the rest of the app through static Constants fields.
 */
package ralretia.tech.pinit.ui.splash

import ralretia.tech.pinit.ui.BaseFragment
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.adconfigonline.AdHolderOnline
import com.adconfigonline.admob.ads.AdmobInterstitialTest
import com.adconfigonline.server.AdsChild
import com.android.billingclient.api.BillingClient
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.bumptech.glide.RequestManager
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import java.util.Stack

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.ListAdModel
import ralretia.tech.pinit.models.domain.NoteGenerator
import ralretia.tech.pinit.models.mapper.LabelCacheMapper
import ralretia.tech.pinit.models.mapper.NoteCacheMapper
import ralretia.tech.pinit.persistence.LabelDao
import ralretia.tech.pinit.persistence.NoteDao
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.common.Common
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.FileExtensions

/**
 * Hilt_SplashFragment extends BaseFragment, and the layout id passed to it is inflated as this
 * fragment's view.
 */
@AndroidEntryPoint(BaseFragment::class)
class SplashFragment : Hilt_SplashFragment(R.layout.fragment_splash), BillingProcessor.IBillingHandler {

    var loadInter: Boolean = false

    /**
     * When true, onResume clears isLoaded and tries to go to the main screen again.
     */
    var goHome = false

    var isLoaded = false

    var checkLoad = false

    /**
     * Set just before navigating to the main screen.
     */
    var toMain = false

    lateinit var navController: NavController

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var editor: SharedPreferences.Editor

    @Inject
    lateinit var noteDao: NoteDao

    @Inject
    lateinit var labelDao: LabelDao

    @Inject
    lateinit var noteCacheMapper: NoteCacheMapper

    @Inject
    lateinit var labelCacheMapper: LabelCacheMapper

    @Inject
    lateinit var glide: RequestManager

    /**
     * Created in getIAP and released in startMainFragment; startMainFragment dereferences it with
     * !!, so it must be set first, which onViewCreated ensures by calling getIAP before starting
     * the timer.
     */
    var bp: BillingProcessor? = null

    /**
     * getIdIap overwrites both ids, so these initial values only hold until onViewCreated runs.
     */
    private var PRODUCT_ID_N0_SALE: String = "iapremoveads"
    private var PRODUCT_ID: String = "iapremoveadssale"

    companion object {
        /**
         * Held in the companion, so one instance is shared by every SplashFragment.
         */
        var fixAdmobInterstitial: AdmobInterstitialTest = AdmobInterstitialTest()
    }

    private var billingClient: BillingClient? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, this consumes back presses and shows a toast while
        // the splash is visible.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            Toast.makeText(context,"Please wait a moment...", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("ccccadasdasdasdasd", "haha"+goHome)
        MainActivity.logEvent("App_Open")
        MainActivity.logEventScreen("Spalsh_show")

        if (goHome){
            isLoaded = false
            startMainFragment()
        }
    }

    /**
     * Maps an ad slot key to a stack of ad configs; getListAD puts one entry on each stack.
     */
    private val adsHashMap : HashMap<String, Stack<AdsChild>> = HashMap()



    /**
     * In debug mode both ids become the test product id, so either lookup in onBillingInitialized
     * targets that product.
     */
    private fun getIdIap(){
        if (AdHolderOnline(activity).isDebugMode) {
            PRODUCT_ID = "android.test.purchased"
            PRODUCT_ID_N0_SALE = "android.test.purchased"
        } else {
            PRODUCT_ID = "iapremoveadssale"
            PRODUCT_ID_N0_SALE = "iapremoveads"
        }
    }

    private fun getIAP() {
        // Billing results come back to this fragment through onBillingInitialized and the other
        // IBillingHandler callbacks.
        bp = BillingProcessor(requireContext(), "", this)
        bp!!.initialize()
    }


    private fun updateRemoteAdCount() {
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Remote values are refetched from the server at most once every 18000 seconds, i.e.
            // five hours.
            minimumFetchIntervalInSeconds = 18000
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Only a successful fetch writes AD_COUNT; on failure the stored value stays
                    // as it was.
                    val fetched = remoteConfig.getLong("count_ad_show").toInt()
                    editor
                        .putInt("AD_COUNT", fetched)
                }
            }
    }

    fun LoadInterTimeOut() {
        // The no-argument Handler posts to the current thread's looper. This fallback navigates
        // 1200 ms after view creation whatever billing reports, and a later call finds the
        // destination changed and does nothing.
        Handler().postDelayed({
            startMainFragment()
        }, 1200)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()

        // getIdIap runs before getIAP so the product ids are already set when the asynchronous
        // onBillingInitialized callback reads them.
        insertDefaultData()
        animRotation()
        getListAD()
        getIdIap()
        getIAP()
        LoadInterTimeOut()

    }

    /**
     * Returns true if any network whose type name is WIFI or MOBILE reports connected. For
     * example, WIFI disconnected and MOBILE connected gives true, and any exception gives false.
     */
    fun haveInternet(ctx: Context): Boolean {
        var result = false
        try {
            val info: Array<out NetworkInfo> = (ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    ).allNetworkInfo
            var check = 0
            var wifiCheck = 0
            var mobileCheck = 0
            for (anInfo in info) {
                if (anInfo.typeName.equals("WIFI", ignoreCase = true)) {
                    if (anInfo.isConnected) wifiCheck = 1
                }
                if (anInfo.typeName.equals("MOBILE", ignoreCase = true)) {
                    if (anInfo.isConnected) mobileCheck = 1
                }
            }
            if (wifiCheck == 1 || mobileCheck == 1) check = 1
            if (check == 1) {
                result = true
            }
        } catch (e: Exception) {
            System.err.println(e.toString())
        }
        return result
    }

    private fun insertDefaultData() {
        // Database work runs on the IO dispatcher, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Seeding happens only when the note table is empty and the first-start flag is still
            // at its default of true.
            if (noteDao.count() == 0 && sharedPreferences.getBoolean("IS_FIRST_START_APP", true)) {

                // If the fragment is already detached, context is null and the whole block is
                // skipped, including clearing the flag, so a later start tries again.
                context?.apply {
                    sharedPreferences.edit()
                        .putBoolean("IS_FIRST_START_APP", false)
                        .apply()
                    // Labels are inserted before getDefaultNotes is given labelDao to build the
                    // notes.
                    labelDao.insertLabels(
                        labelCacheMapper.mapToEntities(
                            NoteGenerator.getDefaultLabels(this)
                        )
                    )
                    noteDao.insertNotes(
                        noteCacheMapper.mapToEntities(
                            NoteGenerator.getDefaultNotes(
                                this,
                                labelDao,
                                labelCacheMapper
                            )
                        )
                    )

                }
            }
        }
    }



    private fun getListAD(){


                        // Each of the two native slots gets a one-element stack with a single
                        // large native ad config.
                        val nativeMainAds = Stack<AdsChild>()
                        val nativeMainAd = AdsChild(
                            "ca-app-pub-0000000000000000/0000000000",
                            nameAd = "GOOGLE",
                            typeAds = "NATIVE",
                            nativeAds = "NATIVE_LARGE",
                            nameShowLog = "Admob_Native_Note_Main",
                        )
                        nativeMainAd.backgroundColor = "00000000"
                        nativeMainAd.borderColor = "00000000"
                        nativeMainAds.push(nativeMainAd)
                        adsHashMap.put(Common.NATIVE_MAIN, nativeMainAds)

                        val nativeMain2Ads = Stack<AdsChild>()
                        val nativeMain2Ad = AdsChild(
                            "ca-app-pub-0000000000000000/0000000000",
                            nameAd = "GOOGLE",
                            typeAds = "NATIVE",
                            nativeAds = "NATIVE_LARGE",
                            nameShowLog = "Admob_Native_Note_Main2",
                        )
                        nativeMain2Ad.backgroundColor = "00000000"
                        nativeMain2Ad.borderColor = "00000000"
                        nativeMain2Ads.push(nativeMain2Ad)
                        adsHashMap.put(Common.NATIVE_MAIN2, nativeMain2Ads)
                        // The map is passed to a new AdHolderOnline built on the host activity.
                        AdHolderOnline(this.activity).setListAd(adsHashMap)

    }

    private fun startMainFragment() {
        // After navigate runs, the current destination is no longer the splash, so repeated calls
        // from the timers or onResume stop here.
        if (navController.currentDestination?.id == R.id.splashFragment) {
            toMain = true
            navController.navigate(R.id.action_splashFragment_to_mainFragment)
                // The billing connection is released once the splash is left.
                bp!!.release()
                // Loads the banner when ads are not removed, and hides it otherwise; a failed
                // MainActivity cast is swallowed.
                if (!Constants.removeAds){
                    try {
                        (activity as MainActivity).loadBanner()
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        (activity as MainActivity).showBanner(false)
                    } catch (e: Exception) {

                    }
                }
        }
    }

    /**
     * Same flow as startMainFragment, but the billing processor is not released.
     */
    private fun startMainFragment2() {
        if (navController.currentDestination?.id == R.id.splashFragment) {
            toMain = true
            navController.navigate(R.id.action_splashFragment_to_mainFragment)
            if (!Constants.removeAds) {
                try {
                    (activity as MainActivity).loadBanner()
                } catch (e: Exception) {

                }
            } else {
                try {
                    (activity as MainActivity).showBanner(false)
                } catch (e: Exception) {

                }
            }
        }
    }

    private fun animRotation() {
        // The loader spins around its own centre once per second, forever, at a constant rate.
        val rotate = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.interpolator = LinearInterpolator()
        rotate.duration = 1000
        rotate.isFillEnabled = true
        rotate.repeatCount = Animation.INFINITE
        rotate.fillAfter = true
        requireView().findViewById<ImageView>(R.id.lav_walking).startAnimation(rotate)

        // The icon and first line fade in over 1500 ms.
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = 1500
        requireView().findViewById<ImageView>(R.id.img_icon_spalsh)?.startAnimation(fadeIn)
        requireView().findViewById<TextView>(R.id.tv_splash1)?.alpha = 0f
        requireView().findViewById<TextView>(R.id.tv_splash1)?.animate()?.setDuration(1500)
            ?.alpha(1f)
        requireView().findViewById<TextView>(R.id.tv_splash2)?.alpha = 0f
        // The second line starts fading in after 1500 ms, so the two lines appear one after the
        // other.
        Handler().postDelayed({
            // The try matters because requireView throws if the view is destroyed before the delay
            // ends.
            try {
                requireView().findViewById<TextView>(R.id.tv_splash2)?.animate()?.setDuration(1500)
                    ?.alpha(1f)
            } catch (e: Exception) {

            }
        }, 1500)
    }

    private fun getFirebaseNew() {
        updateRemoteConfig()

        if (sharedPreferences.getInt("CHECK_FIRST", 0) > 1) {
                sharedPreferences.getInt("CACHED_TIMEOUT", 5000).let {

                }

        } else {
            // With CHECK_FIRST at 0 or 1, this waits 2600 ms and navigates only if CHECK_FIRST is
            // exactly 1 and loadInter is false.
            Handler().postDelayed({
                if (!loadInter && sharedPreferences.getInt("CHECK_FIRST", 0) == 1) {
                    startMainFragment()
                }
            }, 2600)
        }
    }

    private fun updateRemoteConfig() {
        val timeGetData: Long = System.currentTimeMillis()
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 18000
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                try {
                    // Log how long fetching the remote config took, in seconds
                    if (haveInternet(requireContext())) {
                        // Elapsed milliseconds become seconds with one decimal kept. For example,
                        // 2345 ms gives "2.345", cut after one digit past the point to "2.3",
                        // which is logged as "2.3s".
                        var timeloading = ((System.currentTimeMillis() - timeGetData) / 1000.0f).toString()
                        timeloading = timeloading.substring(0, timeloading.indexOf(".") + 2)
                        val bundle = Bundle()
                        bundle.putString("time", "${timeloading}s")
                        MainActivity.logEvent("time_load_remote", bundle)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (task.isSuccessful) {
                    Log.d("SplashTst", "getFirebase: fetch success")
                    val listAd = remoteConfig.getString("list_ad")
                    // list_ad holds JSON; each entry is matched by name, and unknown names are
                    // ignored.
                    val listAdModel = Gson().fromJson(listAd, ListAdModel::class.java)
                    for (i in 0 until listAdModel.list.size) {
                        if (listAdModel.list[i].name.equals("splash")) {
                            // The splash timeout is given in seconds and cached in milliseconds,
                            // so 5 becomes 5000, the same as the default read for CACHED_TIMEOUT.
                            listAdModel.list[i].timeout
                                .toInt()
                                .times(1000)
                                .apply {
                                    editor.putInt("CACHED_TIMEOUT", this).apply()
                                }
                        }
                        if (listAdModel.list[i].name.equals("native_home")) {
                            (activity as MainActivity).showNativeMain = listAdModel.list[i].isOn
                        }
                        if (listAdModel.list[i].name.equals("inter_Note")) {
                            Constants.timeInterNote = listAdModel.list[i].timeout.toInt()
                            Constants.showInterNoteRemote = listAdModel.list[i].isOn
                        }
                    }
                }
            }
    }

    override fun onSwipeLeft() {

    }

    override fun onSwipeRight() {

    }

    /**
     * Both swipe directions report disabled on this screen, and the swipe handlers above do
     * nothing.
     */
    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun disableSwipeRight(): Boolean {
        return true
    }
    //IAP
    override fun onBillingInitialized() {
        val listIap = bp!!.listOwnedProducts()
        try {
            // Price texts for both products go into Constants; if a listing lookup throws, the
            // rest of the method still runs.
            Constants.priceIAPup =
                bp!!.getPurchaseListingDetails(PRODUCT_ID).priceText
            Constants.priceIAP =
                bp!!.getPurchaseListingDetails(PRODUCT_ID_N0_SALE).priceText
        } catch (e: Exception) {
        }
        // Ads count as removed only when PRODUCT_ID is among the owned products.
        if (listIap.contains(PRODUCT_ID)) {
            Constants.removeAds = true
        } else {
            Constants.removeAds = false
        }
        // Marks that the billing check has finished.
        FileExtensions.checkLoadIap = true
        // When ads are removed, this navigates after 1000 ms; otherwise the 1200 ms timer started
        // in onViewCreated does.
        if (Constants.removeAds) {
            Handler().postDelayed({
                Log.i("testststststst", "vao")
                startMainFragment()
            }, 1000)
        }
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {

    }

    /**
     * Billing errors and restores are not handled here, so navigation then relies on the 1200 ms
     * timer.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    override fun onPurchaseHistoryRestored() {}
}
