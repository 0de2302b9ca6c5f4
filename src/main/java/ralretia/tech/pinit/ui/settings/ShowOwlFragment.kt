/*
 * Lets the user pick one of two display modes for the private folder icon, stored as the boolean
 * preference OWL_ICON, where true selects the home option. On creation the fragment reads that
 * flag and draws the matching state through setResourceHome or setResourceShowBy. Each option's
 * click handler acts only when the other option is active: it logs an event, redraws, then writes
 * the new flag. Back logs a click and pops the navigation stack.
 */
package ralretia.tech.pinit.ui.settings

import ralretia.tech.pinit.ui.BaseFragment
import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.RequestManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity

@AndroidEntryPoint(BaseFragment::class)
class ShowOwlFragment : Hilt_ShowOwlFragment(R.layout.fragment_show_owl) {

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var editor: SharedPreferences.Editor

    @Inject
    lateinit var glide: RequestManager

    /**
     * Created in onViewCreated and shared by both option handlers, which put their keys into it
     * before each logEvent call.
     */
    lateinit var bundle: Bundle

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bundle = Bundle()

        // With no stored value the default true applies, so the home option is shown as selected
        // at first launch.
        if (sharedPreferences.getBoolean("OWL_ICON", true)) {
            setResourceHome()
        } else {
            setResourceShowBy()
        }

        MainActivity.logEventScreen("Privatefoldershowicon")

        requireView().findViewById<ImageView>(R.id.ivHomeScreen).setOnClickListener {
            // Runs only when the home option is not already selected, so tapping the selected
            // option logs nothing and writes nothing.
            if (!sharedPreferences.getBoolean("OWL_ICON",true)){
                //home icon is not "checked"

                bundle.putString("Display on Home", "de icon")
                MainActivity.logEvent("Privatefoldershowicon", bundle )

                // The UI is redrawn before the flag is saved with apply().
                setResourceHome()
                editor.putBoolean("OWL_ICON",true).apply()
            }
        }

        requireView().findViewById<ImageView>(R.id.ivShowby).setOnClickListener{
            // Mirrors the home handler: it acts only while the home option is selected and stores
            // false.
            if (sharedPreferences.getBoolean("OWL_ICON", true)){
                //home icon is "checked"

                bundle.putString("Naigation bar", "dang vuot")
                MainActivity.logEvent("Privatefoldershowicon", bundle )

                setResourceShowBy()
                editor.putBoolean("OWL_ICON",false).apply()
            }
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            MainActivity.logEvent("Privatefoldershowicon_back_Clicked")
            findNavController().popBackStack()
        }

    }

    override fun onSwipeRight() {
    }

    override fun onSwipeLeft() {
    }

    /**
     * Both disable flags return true, and both swipe callbacks are empty.
     */
    override fun disableSwipeRight(): Boolean {
        return true
    }

    override fun disableSwipeLeft(): Boolean {
        return true
    }

    /**
     * Draws the navigation-bar state. It points Lottie at the gif1 image folder, loads showby.json
     * and restarts playback. It then fills and untints the ivShowby check and shows ivHomeScreen
     * as an empty check tinted black.
     */
    private fun setResourceShowBy() {
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).setImageAssetsFolder("gif1")
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("showby.json")
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
        requireView().findViewById<ImageView>(R.id.ivHomeScreen).setImageResource(R.drawable.ic_checked_empty)
        requireView().findViewById<ImageView>(R.id.ivHomeScreen).setColorFilter(Color.BLACK)
        requireView().findViewById<ImageView>(R.id.ivShowby).setImageResource(R.drawable.ic_check_filled)
        requireView().findViewById<ImageView>(R.id.ivShowby).colorFilter = null
    }

    /**
     * Mirror of setResourceShowBy for the home state: it uses gif2 with home.json, fills the
     * ivHomeScreen check and empties the ivShowby check.
     */
    private fun setResourceHome() {
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).setImageAssetsFolder("gif2")
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("home.json")
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
        requireView().findViewById<ImageView>(R.id.ivShowby).setImageResource(R.drawable.ic_checked_empty)
        requireView().findViewById<ImageView>(R.id.ivShowby).setColorFilter(Color.BLACK)
        requireView().findViewById<ImageView>(R.id.ivHomeScreen).setImageResource(R.drawable.ic_check_filled)
        requireView().findViewById<ImageView>(R.id.ivHomeScreen).colorFilter = null
    }
}
