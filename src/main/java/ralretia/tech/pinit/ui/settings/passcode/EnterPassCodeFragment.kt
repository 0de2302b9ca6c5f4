/*
 * Collects a numeric passcode from an on-screen keypad and either checks it against the stored one
 * or records a new one in two steps. Each digit button feeds a PassCodeView, which calls back
 * onPassCodeDone, and a flag from the arguments picks which flow handles the finished code. In the
 * new-code flow the first entry waits in mPassCode while the screen animates to a second step, and
 * a matching second entry is handed to commonViewModel before the screen pops. The step label's
 * text is the only record of which step is showing, and back presses and finished codes both read
 * it. Results go back through commonViewModel, not through navigation arguments.
 */
package ralretia.tech.pinit.ui.settings.passcode

import ralretia.tech.pinit.ui.BaseFragment
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.PassCodeView
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.setHoverListener
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show

@AndroidEntryPoint(BaseFragment::class)
class EnterPassCodeFragment :
    Hilt_EnterPassCodeFragment(R.layout.fragment_enter_passcode),
    PassCodeView.PassCodeViewListener {
    val TAG = "AppDebug"
    lateinit var bundle: Bundle
    /**
     * Read from the IS_ENTERING_OLD_PASSCODE argument in onCreate. When true, finished codes are
     * compared with the stored PASSCODE and the step label is hidden.
     */
    var isEnteringOldPassCode = false
    /**
     * Holds the first entry of a new code until the second entry is compared with it. It is reset
     * to null when the user goes back to step 1.
     */
    var mPassCode: String? = null

    /**
     * Read only under the key "PASSCODE", in oldPassCodeDone.
     */
    @Inject lateinit var sharedPreferences: SharedPreferences
    lateinit var navController: NavController

    override fun disableSwipeLeft(): Boolean =true
    override fun disableSwipeRight(): Boolean  =true
    override fun onSwipeRight() {

    }
    override fun onSwipeLeft() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle and starts enabled, so system back
        // runs onFragmentBackPressed instead of the default pop. This lets step 2 go back to step
        // 1 without leaving the screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            true
        ) {
            onFragmentBackPressed()
        }
        // If there are no arguments, the flag stays false and the new-code flow is used.
        arguments?.let {
            isEnteringOldPassCode = it.getBoolean("IS_ENTERING_OLD_PASSCODE", false)
        }
        MainActivity.logEventScreen("Private_Enterpass")
    }

    /**
     * On step 2, back animates to step 1 and drops the first entry. Otherwise it leaves the
     * screen.
     */
    private fun onFragmentBackPressed() {
        if (isReEnterPassCode()) {
            showReEnterPassCode(false)
        } else {
            findNavController().popBackStack()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Cached for the forgot-link handler. The other paths call findNavController again.
        navController = findNavController()
        bundle = Bundle()

        MainActivity.logEventScreen("Createpasscode_Show")

        // The on-screen back label takes the same path as system back.
        requireView().findViewById<TextView>(R.id.tvBack).setPreventDoubleClick(timeMillis = 300) {
            onFragmentBackPressed()
        }

        updateUI()
        initKeyboard()

        requireView().findViewById<PassCodeView>(R.id.passCodeView).setColor(Color.BLACK)
        // This fragment receives onPassCodeDone when the view reports a finished code.
        requireView().findViewById<PassCodeView>(R.id.passCodeView).setOnDoneListener(this)

        requireView().findViewById<TextView>(R.id.tvForgot).setPreventDoubleClickScaleView(timeMillis = 300) {
            // Navigate only while this fragment is still the current destination. A repeated tap
            // after navigating would otherwise look up the action from the forgot screen, and
            // NavController throws when the action is not found there.
            if (navController.currentDestination?.id == R.id.enterPassCodeFragment) {
                navController.navigate(R.id.action_enterPassCodeFragment_to_forgotPassCodeFragment )

            }
        }
        // Holding the eye icon tints it and reveals the digits. Releasing it restores black and
        // hides them again.
        requireView().findViewById<ImageView>(R.id.ivShowPass).setHoverListener(
            down = {
                requireView().findViewById<ImageView>(R.id.ivShowPass).setColorFilter(
                    Color.parseColor("#FFC90C"),
                )
                requireView().findViewById<PassCodeView>(R.id.passCodeView).showPassCode(true)
            },
            up = {
                requireView().findViewById<ImageView>(R.id.ivShowPass).setColorFilter(Color.BLACK)
                requireView().findViewById<PassCodeView>(R.id.passCodeView).showPassCode(false)
            },
        )
    }

    /**
     * Checking the old code is a single step, so the "1/2" label is hidden.
     */
    private fun updateUI() {
        if (isEnteringOldPassCode) {

            requireView().findViewById<TextView>(R.id.tvStep).show(false)
        }
    }

    private fun initKeyboard() {
        // Delete removes one digit. Each number button appends its own digit.
        requireView().findViewById<TextView>(R.id.numbDel).setPreventDoubleClick(timeMillis = 200) { requireView().findViewById<PassCodeView>(R.id.passCodeView).removePassCode() }
        requireView().findViewById<TextView>(R.id.numb1).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(1) }
        requireView().findViewById<TextView>(R.id.numb2).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(2) }
        requireView().findViewById<TextView>(R.id.numb3).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(3) }
        requireView().findViewById<TextView>(R.id.numb4).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(4) }
        requireView().findViewById<TextView>(R.id.numb5).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(5) }
        requireView().findViewById<TextView>(R.id.numb6).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(6) }
        requireView().findViewById<TextView>(R.id.numb7).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(7) }
        requireView().findViewById<TextView>(R.id.numb8).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(8) }
        requireView().findViewById<TextView>(R.id.numb9).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(9) }
        requireView().findViewById<TextView>(R.id.numb0).setPreventDoubleClick(timeMillis = 300) { requireView().findViewById<PassCodeView>(R.id.passCodeView).addPassCode(0) }
    }

    /**
     * Sends the code to the old-code check or to the two-step new-code flow, based on the argument
     * flag.
     */
    override fun onPassCodeDone(passCode: String) {
        Log.d(TAG, "onPassCodeDone")
        if (isEnteringOldPassCode) {
            oldPassCodeDone(passCode)
        } else {
            passCodeDone(passCode)
        }
    }

    /**
     * Example: the first entry "1234" is kept and step 2 is shown. A second "1234" stores "1234"
     * as currentPassCode and pops. A second "1243" shows a toast and the wrong-pass animation, and
     * mPassCode is kept so the user can retry step 2.
     */
    private fun passCodeDone(passCode: String) {
        if (isReEnterPassCode()) {
            if (passCode == mPassCode) {
                commonViewModel.apply {
                    currentPassCode = passCode
                }

                findNavController().popBackStack()
            } else {
                activity?.displayToast(getString(R.string.passcode_does_not_match))
                requireView().findViewById<PassCodeView>(R.id.passCodeView).playWrongPassAnimation()
            }
        } else {
            mPassCode = passCode
            showReEnterPassCode(true)
        }
    }

    private fun oldPassCodeDone(passCode: String) {
        // When the key is absent, the default is returned, so the !! does not throw for a missing
        // entry.
        val oldPassCode = sharedPreferences.getString("PASSCODE", "")!!
        // On a match, the verified code is placed in commonViewModel.oldPassCode for the screen
        // being returned to. On a mismatch, the forgot link is revealed.
        if (passCode == oldPassCode) {
            commonViewModel.apply {
                this.oldPassCode = passCode
            }

            findNavController().popBackStack()
        } else {
            requireView().findViewById<TextView>(R.id.tvForgot).show(true)
            requireView().findViewById<PassCodeView>(R.id.passCodeView).playWrongPassAnimation()
        }
    }

    /**
     * The step is derived from the label text, so it must match the "2/2" written in
     * showReEnterPassCode exactly.
     */
    private fun isReEnterPassCode(): Boolean {
        return requireView().findViewById<TextView>(R.id.tvStep).text == "2/2"
    }

    /**
     * Both directions fade out for 300 ms, change the title and step in the end callback, clear
     * the digits, then fade back in. Because the label only changes after the fade,
     * isReEnterPassCode still reports the old step during it.
     */
    private fun showReEnterPassCode(isShow: Boolean) {
        if (isShow) {
            YoYo.with(
                Techniques.FadeOutLeft,
            ).duration(300).onEnd {
                // The screen may have been left during the fade; its view is gone then.
                if (view == null) return@onEnd
                requireView().findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.re_enter_your_passcode)
                requireView().findViewById<TextView>(R.id.tvStep)?.text = "2/2"
                // Step 2 starts with an empty entry, not with the first code still showing.
                requireView().findViewById<PassCodeView>(R.id.passCodeView)?.clearPassCode()
                YoYo.with(
                    Techniques.FadeInRight,
                ).duration(300).playOn(requireView().findViewById<ConstraintLayout>(R.id.root))
            }.playOn(requireView().findViewById<ConstraintLayout>(R.id.root))
        } else {
            YoYo.with(
                Techniques.FadeOutRight,
            ).duration(300).onEnd {
                // Cleared before the view check, so the first entry is dropped even if the screen
                // was left during the fade.
                mPassCode = null
                if (view == null) return@onEnd

                requireView().findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.enter_your_passcode)
                requireView().findViewById<TextView>(R.id.tvStep)?.text = "1/2"
                requireView().findViewById<PassCodeView>(R.id.passCodeView)?.clearPassCode()

                YoYo.with(
                    Techniques.FadeInLeft,
                ).duration(300).playOn(requireView().findViewById<ConstraintLayout>(R.id.root))
            }.playOn(requireView().findViewById<ConstraintLayout>(R.id.root))
        }
    }
}
