/*
 * Builds the settings screen. onViewCreated first prepares a blur layer, then wires each row to an
 * analytics event and one action: a dialog from the dialog libraries, a store page, an external
 * social link, or a navigation action that runs only while this screen is the current destination.
 * The injected SharedPreferences and Editor are the shared state. The passcode row reads PASSCODE
 * to pick its destination, and the gesture switch and the rate callback write flags through the
 * editor. Constants holds in-memory flags that are read here, and the switch mirrors its flag into
 * preferences.
 */
package ralretia.tech.pinit.ui.settings

import ralretia.tech.pinit.ui.BaseFragment
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.test.dialognew.DialogLib
import com.test.dialognew.FeedbackCallback
import com.bralavex.dialoglib.MyDialog
import com.bralavex.dialoglib.RateInterface
import dagger.hilt.android.AndroidEntryPoint
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.setPreventDoubleClick

@AndroidEntryPoint(BaseFragment::class)
class SettingFragment :
    Hilt_SettingFragment(R.layout.fragment_setting) {

    /**
     * Both swipe directions report true, and the two swipe callbacks below have empty bodies.
     */
    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun disableSwipeRight(): Boolean {
        return true

    }

    /**
     * Read only by the passcode row, to choose between creating a passcode and showing the
     * existing one.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * One editor serves every write in this screen. Each write ends with apply, which saves
     * asynchronously and does not block the click.
     */
    @Inject
    lateinit var editor: SharedPreferences.Editor

    override fun onSwipeLeft() {}
    override fun onSwipeRight() {}

    /**
     * Set in onViewCreated before any click handler can run. Most handlers use this field instead
     * of calling findNavController again.
     */
    lateinit var navController: NavController

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run here rather than earlier because initBlur calls requireView, which throws until
        // the view exists.
        initBlur()

        navController = findNavController()

        MainActivity.logEventScreen("Setting_Show")

        // Every row below is wired through setPreventDoubleClick with timeMillis 300, so each
        // handler is wrapped the same way.
        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(
            timeMillis = 300L
        ) {
            findNavController().popBackStack()
        }

        requireView().findViewById<ConstraintLayout>(R.id.layoutFeedback).setPreventDoubleClick(
            timeMillis = 300L
        ) {
            MainActivity.logEvent("Setting_Feedback_Clicked")
            // The feedback callback has an empty body, so nothing in this screen reacts after
            // feedback is sent.
            DialogLib.instance.showDialogFeedBack(requireContext(), object : FeedbackCallback {
                override fun onFeedback() {

                }
            })
        }

        requireView().findViewById<ConstraintLayout>(R.id.layoutRate).setPreventDoubleClick(
            timeMillis = 300L
        ) {

            MainActivity.logEvent("Setting_rateus_Clicked")
            rate()

        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutShare).setPreventDoubleClick(
            timeMillis = 300L
        ) {
            MainActivity.logEvent("Setting_Shareapp_Clicked")

            MyDialog.getInstance().shareApp(context)
        }

        requireView().findViewById<ConstraintLayout>(R.id.layoutCheckUpdate)
            .setPreventDoubleClick(
                timeMillis = 300L
            ) {
                MainActivity.logEvent("Setting_c4u_Clicked")
                // activity?.packageName passes null when the fragment has no activity at click
                // time.
                MyDialog.getInstance().openMarket(context, activity?.packageName)
            }

        requireView().findViewById<ConstraintLayout>(R.id.layoutNoteView).setPreventDoubleClick(
            timeMillis = 300L
        ) {
            MainActivity.logEvent("Setting_noteview_Clicked")
            // A second tap can land after navigation has already started. At that point the
            // current destination is no longer settingFragment, and navigate would throw because
            // this action is not defined there. The id check drops such taps.
            if (navController.currentDestination != null && navController.currentDestination?.id == R.id.settingFragment) {
                navController.navigate(R.id.action_settingFragment_to_noteViewFragment)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutPolicy).setPreventDoubleClick(
            timeMillis = 300L
        ) {
            MainActivity.logEvent("Setting_Policy_Clicked")
            if (navController.currentDestination != null && navController.currentDestination?.id == R.id.settingFragment) {
                navController.navigate(R.id.action_settingFragment_to_policyFragment)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutPassCode).setPreventDoubleClick(
            timeMillis = 300L
        ) {
            MainActivity.logEvent("Setting_ManagePC_Clicked")
            if (navController.currentDestination != null && navController.currentDestination?.id == R.id.settingFragment
            ) {
                // A missing PASSCODE key returns the default, which equals the compared value, so
                // a fresh install goes to passcode creation. Any other stored value opens the
                // existing-passcode screen.
                if (sharedPreferences.getString("PASSCODE", "") == "") {
                    navController.navigate(R.id.action_settingFragment_to_createPassCodeFragment)
                } else {
                    navController.navigate(R.id.action_settingFragment_to_yourPasscodeFragment)
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutShowOwl).setPreventDoubleClick(
            timeMillis = 300L
        ) {
            MainActivity.logEvent("Setting_Privatefolder_Clicked")
            if (navController.currentDestination != null && navController.currentDestination?.id == R.id.settingFragment
            ) {
                navController.navigate(R.id.action_settingFragment_to_showOwlFragment)
            }
        }


        // The initial state is set before the listener is attached. This keeps the assignment from
        // firing the listener and rewriting the preference.
        requireView().findViewById<SwitchCompat>(R.id.swGesture)
            .apply {
                isChecked = Constants.usingQuickGesture
            }

        // Each toggle updates both the stored USING_QUICK_GESTURE flag and
        // Constants.usingQuickGesture, so the saved value and the in-memory value stay equal.
        requireView().findViewById<SwitchCompat>(R.id.swGesture)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    editor.putBoolean("USING_QUICK_GESTURE", true)
                        .apply()
                    Constants.usingQuickGesture = true
                } else {
                    editor.putBoolean("USING_QUICK_GESTURE", false)
                        .apply()
                    Constants.usingQuickGesture = false
                }
            }

        requireView().findViewById<ConstraintLayout>(R.id.layoutInstagram)
            .setPreventDoubleClick(timeMillis = 300L) {
                // The helper picks an app link or a web link. startActivity throws if no installed
                // app can handle the resulting intent.
                val intent = getOpenInstagramIntent(activity!!)
                startActivity(intent)
            }


        requireView().findViewById<ConstraintLayout>(R.id.layoutFacebook)
            .setPreventDoubleClick(timeMillis = 300L) {
                val intent = getOpenFacebookIntent(activity!!)
                startActivity(intent)
            }


        requireView().findViewById<ConstraintLayout>(R.id.layoutTwitter)
            .setPreventDoubleClick(timeMillis = 300L) {
                val intent = getOpenTwitterIntent(activity!!)
                startActivity(intent)
            }


        requireView().findViewById<ConstraintLayout>(R.id.layoutRemoveads)
            .setPreventDoubleClick(timeMillis = 300L) {
                if (navController.currentDestination != null && navController.currentDestination?.id == R.id.settingFragment) {
                    // The tracking tag is set before navigate, so the value is in place when the
                    // IAP destination is created.
                    Constants.checkTrackingIAP = "IAP_Setting"
                    navController.navigate(
                        R.id.action_settingFragment_to_iapFragment
                    )
                }

            }

        // Shows a fixed version string instead of one read from the package.
        requireView().findViewById<TextView>(R.id.tvVersionNumber).apply {
            text = "1.0.10"
        }
        // The comparison with true means a null removeAds hides nothing. Only an explicit true
        // removes the row.
        if (Constants.removeAds == true) {
            requireView().findViewById<ConstraintLayout>(R.id.layoutRemoveads)
                .apply {
                    visibility = View.GONE
                }
        }
    }

    // Opens the page in the Facebook app when it is installed and enabled, otherwise in the browser
    private fun getOpenFacebookIntent(context: Context): Intent {
        // Three outcomes are possible. If the app is installed and enabled, the result is an
        // app-scheme link that wraps this web address. If it is installed but disabled, the result
        // is the web address. If it is not installed, getApplicationInfo throws
        // NameNotFoundException, and the catch returns the web address.
        val facebookUrl = "https://www.facebook.com/exampleapppage"
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                "com.facebook.katana",
                0
            )
            if (applicationInfo.enabled) {
                val page =
                    "fb://facewebmodal/f?href=$facebookUrl"
                Intent(Intent.ACTION_VIEW, Uri.parse(page))
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
            }
        } catch (exception: Exception) {
            Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
        }
    }

    /**
     * Follows the same three-way choice as the Facebook helper. Installed and enabled leads to the
     * app-scheme user link, while disabled or missing (the catch branch) leads to twitterUrl.
     */
    private fun getOpenTwitterIntent(context: Context): Intent {
        val twitterUrl = "https://twitter.com/example_app"
        return try {

            val applicationInfo = context.packageManager.getApplicationInfo(
                "com.twitter.android",
                0
            )
            if (applicationInfo.enabled) {
                val uri = Uri.parse("twitter://user?screen_name=example_app")

                Intent(Intent.ACTION_VIEW, uri)
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl))
            }
        } catch (exception: Exception) {
            Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl))
        }
    }

    /**
     * Both branches return https links; the installed-and-enabled branch uses a different path
     * than instagramUrl. The not-installed case lands in the catch, which also uses instagramUrl.
     */
    private fun getOpenInstagramIntent(context: Context): Intent {
        val instagramUrl = "https://www.instagram.com/exampleapp"
        return try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(
                    "com.instagram.android",
                    0
                )
            if (applicationInfo.enabled) {
                val uri =
                    Uri.parse("https://instagram.com/_u/exampleapp")

                Intent(Intent.ACTION_VIEW, uri)
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl))
            }
        } catch (exception: Exception) {
            Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl))
        }
    }

    private fun rate() {
        // The null check runs before requireActivity, which would throw if the fragment were
        // detached. A tap during detachment therefore shows nothing.
        if (activity != null) {
            MyDialog.getInstance().showRateDialog(
                context,
                R.drawable.ic_star_filled,
                R.drawable.ic_star_outline,
                R.drawable.background_send_yellow,
                Color.WHITE,
                requireActivity().packageName,
                requireActivity().packageName,
                false,
                object : RateInterface {
                    // Only a completed rating sets IS_RATED_APP. Dismissing the dialog writes
                    // nothing, so the flag stays unset.
                    override fun onRate() {
                        editor.putBoolean("IS_RATED_APP", true)
                        editor.apply()
                    }

                    override fun onDismiss() {
                    }
                }
            )
        }
    }


    /**
     * The blur source is a view looked up by id in the activity's decor view, not inside this
     * fragment's layout. The cast to ViewGroup throws if that view is missing or is not a group.
     */
    fun initBlur() {
        val rootView = requireActivity().window.decorView.findViewById<View>(
            R.id.root_setting_app
        ) as ViewGroup

        // Used as the frame-clear drawable, so areas of the captured content that are transparent
        // are filled with the window background before blurring.
        val windowBackground = requireActivity().window.decorView.background

        // With auto-update off, the blur is not recomputed on every frame. The matrix is not
        // fixed, so transformations are accounted for. The radius is 2.5.
        requireView().findViewById<BlurView>(R.id.blur_setiting_app)
            .setupWith(rootView)
            .setFrameClearDrawable(windowBackground)
            .setBlurAlgorithm(
                RenderScriptBlur(
                    requireContext()
                )
            )
            .setBlurRadius(2.5f)
            .setHasFixedTransformationMatrix(false)
            .setBlurAutoUpdate(false)

        // Drawing is switched off right after setup, so this layer renders no blur until it is
        // enabled again.
        requireView().findViewById<BlurView>(R.id.blur_setiting_app).setBlurEnabled(
            false
        )
    }
}
