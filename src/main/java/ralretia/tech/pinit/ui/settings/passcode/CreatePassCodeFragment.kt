/*
 * Lets the user create a passcode by pairing an email with the passcode held in the shared
 * commonViewModel.currentPassCode. The passcode itself is entered on a separate destination
 * reached by tapping the hint or the passcode view, and this screen only displays, reveals, saves
 * or clears it. Done validates the email first, then checks that the passcode is non-empty, then
 * writes both through the injected SharedPreferences editor. Every exit path, including system
 * back, clears currentPassCode, so the next visit starts empty.
 */
package ralretia.tech.pinit.ui.settings.passcode

import ralretia.tech.pinit.ui.BaseFragment
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import java.util.regex.Pattern
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.DataStateChangeListener
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.PassCodeView
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.inv
import ralretia.tech.pinit.util.setHoverListener
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.show

/**
 * The annotation argument makes the Hilt base class extend BaseFragment, which is where
 * commonViewModel and the swipe callbacks overridden below come from.
 */
@AndroidEntryPoint(BaseFragment::class)
class CreatePassCodeFragment :
    Hilt_CreatePassCodeFragment(R.layout.fragment_create_pass_code) {

    /**
     * Hilt injects this during super.onAttach, so it is ready before any tap handler can run.
     */
    @Inject
    lateinit var editor: SharedPreferences.Editor
    lateinit var navController: NavController
    /**
     * If the host does not implement the interface, the cast failure is only logged and this field
     * stays unset, so the hint and passcode taps would then fail when they call showKeyboard.
     */
    lateinit var stateChangeListener: DataStateChangeListener
    lateinit var bundle: Bundle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            stateChangeListener = context as DataStateChangeListener
        } catch (e: ClassCastException) {
            Log.e("AppDebug", "$context must implement DataStateChangeListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle and enabled from the start, so system
        // back runs onFragmentBackPressed instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, true
        ) {
            onFragmentBackPressed()
        }
    }

    private fun onFragmentBackPressed() {
        // Clearing before popping means a passcode abandoned via back, or one already saved by
        // Done, is not shown on the next visit.
        commonViewModel.currentPassCode = ""
        findNavController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity.logEvent("Createpasscode_Show")

        navController = findNavController()
        bundle = Bundle()
        // updateUI runs on each view creation, so returning from the entry screen redraws with
        // whatever currentPassCode now holds.
        updateUI()

        requireView().findViewById<EditText>(R.id.edtEmail)
            .onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // hasFocus is not checked, so the event is logged on both gaining and losing
                // focus.
                MainActivity.logEvent("Createpasscode_Typeemail_Clicked")
            }
        }
        requireView().findViewById<TextView>(R.id.tvBack).setPreventDoubleClick(300) {
            onFragmentBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tvDone).setPreventDoubleClick(300) {
            bundle.clear()
            val edtEmail = requireView().findViewById<EditText>(R.id.edtEmail)
            if (!(validEmail(edtEmail.text.toString().trim { it <= ' ' }))) {
                // The bundle is one field reused by every tap; it is cleared first, so each event
                // carries only the key of its own tap.
                bundle.putString("Failed", "Failed")
                MainActivity.logEvent("Cratepasscode_Done", bundle)
                activity?.displayToast(getString(R.string.email_invalid))
                return@setPreventDoubleClick
            }
            if (commonViewModel.currentPassCode == "") {
                bundle.putString("Failed", "Failed")
                MainActivity.logEvent("Cratepasscode_Done", bundle)
                activity?.displayToast(getString(R.string.enter_your_passcode))
                return@setPreventDoubleClick
            }
            bundle.putString("Success", "Success")
            MainActivity.logEvent("Cratepasscode_Done", bundle)
            // Each putString is applied on its own, and both are written only after both checks
            // have passed.
            editor.putString(
                "PASSCODE",
                commonViewModel.currentPassCode
            ).apply()
            editor.putString(
                "EMAIL",
                edtEmail.text.toString().trim { it <= ' ' }
            )
                .apply()
            activity?.displayToast(getString(R.string.create_passcode_success))
            onFragmentBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tvHintPasscode).setPreventDoubleClick(300) {
            // Navigating only while the current destination is still this fragment stops a late
            // second tap from firing this fragment's action from another destination, where it
            // would not resolve.
            navController.currentDestination?.let {
                if (it.id == R.id.createPassCodeFragment) {
                    stateChangeListener.showKeyboard(false)
                    navController.navigate(R.id.action_createPassCodeFragment_to_enterPassCodeFragment)
                }
            }
        }
        requireView().findViewById<PassCodeView>(R.id.passcodeFilled).setPreventDoubleClick(300) {
            navController.currentDestination?.let {
                if (it.id == R.id.createPassCodeFragment) {
                    stateChangeListener.showKeyboard(false)
                    navController.navigate(R.id.action_createPassCodeFragment_to_enterPassCodeFragment)
                }
            }
        }

        // Reveal the passcode while the eye icon is held, hide it again on release
        requireView().findViewById<ImageView>(R.id.ivShowPass).setHoverListener({
            requireView().findViewById<ImageView>(R.id.ivShowPass)
                .setColorFilter(Color.parseColor("#FFC90C"))
            requireView().findViewById<PassCodeView>(R.id.passcodeFilled)
                .showPassCode(true)
        }, {
            requireView().findViewById<ImageView>(R.id.ivShowPass).setColorFilter(Color.BLACK)
            requireView().findViewById<PassCodeView>(R.id.passcodeFilled)
                .showPassCode(false)
        })
    }

    private fun updateUI() {
        requireView().findViewById<PassCodeView>(R.id.passcodeFilled).setSpaceSize(8f)
        requireView().findViewById<PassCodeView>(R.id.passcodeFilled).setColor(
            Color.BLACK,
            Color.BLACK
        )
        requireView().findViewById<PassCodeView>(R.id.passcodeFilled)
            .setPassCode(commonViewModel.currentPassCode)
        // An empty passcode shows the hint instead of the passcode view; any other value shows the
        // view and passes the hint to inv().
        when (commonViewModel.currentPassCode) {
            "" -> {
                requireView().findViewById<PassCodeView>(R.id.passcodeFilled).show(false)
                requireView().findViewById<TextView>(R.id.tvHintPasscode).show(true)
            }
            else -> {
                requireView().findViewById<PassCodeView>(R.id.passcodeFilled).show(true)
                requireView().findViewById<TextView>(R.id.tvHintPasscode).inv()
            }
        }
    }

    override fun onSwipeRight() {
    }
    override fun onSwipeLeft() {
    }

    /**
     * Returning true from both disable checks turns off swipe navigation here, which is why the
     * two swipe callbacks above are left empty.
     */
    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun disableSwipeRight(): Boolean {
        return true
    }

    private fun validEmail(email: String): Boolean {
        val pattern: Pattern = Patterns.EMAIL_ADDRESS
        // matches() requires the whole string to fit the pattern, so an empty string or one with
        // surrounding text fails.
        return pattern.matcher(email).matches()
    }
}
