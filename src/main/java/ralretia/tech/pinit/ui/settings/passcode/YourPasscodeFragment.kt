/*
 * Shows the passcode management screen and logs screen and show events when the view is created.
 * It wires three tap targets: the back arrow pops the back stack, and the change and forgot
 * containers each log a click event and navigate to their own fragment. Swipes are turned off for
 * this screen, and the swipe handlers do nothing.
 */
package ralretia.tech.pinit.ui.settings.passcode

import ralretia.tech.pinit.ui.BaseFragment
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.setPreventDoubleClick

@AndroidEntryPoint(BaseFragment::class)
class YourPasscodeFragment : Hilt_YourPasscodeFragment(R.layout.fragment_your_passcode) {

    val TAG = "AppDebug"
    lateinit var navController: NavController

    override fun disableSwipeRight(): Boolean {
        return true
    }

    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun onSwipeLeft() {

    }

    override fun onSwipeRight() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300L) {
            findNavController().popBackStack()
        }
        MainActivity.logEventScreen("ManagePC")
        MainActivity.logEvent("ManagePC_Forgot_TypeEmail_Show")
        requireView().findViewById<ConstraintLayout>(R.id.changePassCodeContainer).setPreventDoubleClick(500L) {
            MainActivity.logEvent("ManagePC_Change_Clicked")
            // navigate resolves an action id from the current destination and throws
            // IllegalArgumentException when it cannot, so this check skips the call once this
            // fragment has already been left, for example by an earlier tap.
            navController.currentDestination?.let { dest ->
                if (dest.id == R.id.yourPasscodeFragment) {
                    navController.navigate(R.id.action_yourPasscodeFragment_to_changePassCodeFragment)
                }

            }

        }

        requireView().findViewById<ConstraintLayout>(R.id.forgetPassCodeContainer).setPreventDoubleClick(500L) {
            MainActivity.logEvent("ManagePC_Forgot_Clicked")
            // Same destination guard as the change container, for the forgot action.
            navController.currentDestination?.let { dest ->
                if (dest.id == R.id.yourPasscodeFragment) {
                    navController.navigate(R.id.action_yourPasscodeFragment_to_forgotPassCodeFragment)
                }
            }
        }
    }
}
