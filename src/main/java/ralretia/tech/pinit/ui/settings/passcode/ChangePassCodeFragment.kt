/*
 * Lets the user replace a stored passcode by collecting an old and a new passcode and saving the
 * new one to shared preferences. Both values live in the activity-scoped CommonViewModel. The
 * enter-passcode screen, reached through the same navigation action, fills them, and updateUI
 * renders them when this view is rebuilt. Done compares the two, writes "PASSCODE" through the
 * injected editor and leaves. Every exit path, whether the back button, tvBack or a successful
 * Done, goes through onFragmentBackPressed, which clears both view-model fields before popping.
 */
package ralretia.tech.pinit.ui.settings.passcode

import ralretia.tech.pinit.ui.BaseFragment
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.PassCodeView
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.inv
import ralretia.tech.pinit.util.setHoverListener
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.show
import ralretia.tech.pinit.viewmodels.CommonViewModel

@AndroidEntryPoint(BaseFragment::class)
class ChangePassCodeFragment :
    Hilt_ChangePassCodeFragment(R.layout.fragment_change_pass_code) {

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var editor: SharedPreferences.Editor
    val TAG = "AppDebug"

    /**
     * Scoped to the activity rather than this fragment, so the passcodes typed on the
     * enter-passcode screen are still here after navigating back.
     */
    val viewModel : CommonViewModel by activityViewModels()
    lateinit var navController: NavController


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner and enabled from the start, so the
        // system back press is intercepted only while this fragment is alive.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            true
        ) {
            onFragmentBackPressed()
        }
    }

    /**
     * The view model outlives this screen, so both fields are reset to the empty-string "not
     * entered" state first. Without this, the next visit would show the previous values through
     * updateUI.
     */
    private fun onFragmentBackPressed() {
        viewModel.currentPassCode = ""
        viewModel.oldPassCode = ""
        findNavController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()

        requireView().findViewById<TextView>(R.id.tvBack).setPreventDoubleClick(300){

            val bundle = Bundle()
            bundle.putString("Back", "back")
            MainActivity.logEvent("ManagePC_ChangePC", bundle)

            onFragmentBackPressed()


        }
        MainActivity.logEventScreen("ManagePC_ChangePC")
        // The down lambda highlights the icon and reveals the new passcode; the up lambda restores
        // black and hides it again. Both log the same event.
        requireView().findViewById<ImageView>(R.id.ivShowNewPass).setHoverListener(down = {

            val bundle = Bundle()
            bundle.putString("New Passcode", "chọn new  passcode")
            MainActivity.logEvent("ManagePC_ChangePC", bundle)

            requireView().findViewById<ImageView>(R.id.ivShowNewPass).setColorFilter(Color.parseColor("#FFC90C"))
            requireView().findViewById<PassCodeView>(R.id.newPasscodeFilled).showPassCode(true)
        }, up = {

            val bundle = Bundle()
            bundle.putString("New Passcode", "chọn new  passcode")
            MainActivity.logEvent("ManagePC_ChangePC", bundle)

            requireView().findViewById<ImageView>(R.id.ivShowNewPass).setColorFilter(Color.BLACK)
            requireView().findViewById<PassCodeView>(R.id.newPasscodeFilled).showPassCode(false)
        })
        // Mirrors the new-passcode reveal above for the old passcode view.
        requireView().findViewById<ImageView>(R.id.ivShowOldPass).setHoverListener(down = {

            val bundle = Bundle()
            bundle.putString("Old Passcode", "chọn old passcode")
            MainActivity.logEvent("ManagePC_ChangePC", bundle)

            requireView().findViewById<ImageView>(R.id.ivShowOldPass).setColorFilter(Color.parseColor("#FFC90C"))
            requireView().findViewById<PassCodeView>(R.id.oldPasscodeFilled).showPassCode(true)
        }, up = {

            val bundle = Bundle()
            bundle.putString("Old Passcode", "chọn old passcode")
            MainActivity.logEvent("ManagePC_ChangePC", bundle)

            requireView().findViewById<ImageView>(R.id.ivShowOldPass).setColorFilter(Color.BLACK)
            requireView().findViewById<PassCodeView>(R.id.oldPasscodeFilled).showPassCode(false)
        })

        requireView().findViewById<TextView>(R.id.tvHintOldPasscode).setPreventDoubleClick(300){
            // Navigating only while this fragment is the current destination avoids firing the
            // action from another destination. A repeated tap after navigation has started would
            // do that, and the action id would not resolve there.
            navController.currentDestination?.let {
                if(it.id == R.id.changePassCodeFragment){

                    val bundle = Bundle()
                    // This flag marks the trip as entering the old passcode. The new-passcode taps
                    // below navigate without any arguments.
                    bundle.putBoolean("IS_ENTERING_OLD_PASSCODE", true)
                    navController.navigate(R.id.action_changePassCodeFragment_to_enterPassCodeFragment,bundle)
                }
            }

        }
        requireView().findViewById<PassCodeView>(R.id.oldPasscodeFilled).setPreventDoubleClick (300){
            navController.currentDestination?.let {
                if(it.id == R.id.changePassCodeFragment){

                    val bundle = Bundle()
                    bundle.putBoolean("IS_ENTERING_OLD_PASSCODE", true)
                    navController.navigate(R.id.action_changePassCodeFragment_to_enterPassCodeFragment,bundle)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvHintNewPasscode).setPreventDoubleClick(300){
            navController.currentDestination?.let {
                if(it.id == R.id.changePassCodeFragment){
                    navController.navigate(R.id.action_changePassCodeFragment_to_enterPassCodeFragment )
                }
            }

        }
        requireView().findViewById<PassCodeView>(R.id.newPasscodeFilled).setPreventDoubleClick (300){
            navController.currentDestination?.let {
                if(it.id == R.id.changePassCodeFragment){
                    navController.navigate(R.id.action_changePassCodeFragment_to_enterPassCodeFragment)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvDone).setPreventDoubleClick (300){
            val currentPassCode = viewModel.currentPassCode
            val oldPassCode = viewModel.oldPassCode
            // Both values must be non-empty. For example, old "1234" with new "" falls through to
            // the enter-your-passcode toast without logging.
            if(currentPassCode!= "" && oldPassCode!= ""){
                // Equal old and new values are rejected with a toast, and nothing is written or
                // navigated.
                if(currentPassCode == oldPassCode){

                    val bundle = Bundle()
                    bundle.putString("Done Failed", "Failed")
                    MainActivity.logEvent("ManagePC_ChangePC", bundle)

                    activity?.let { it.displayToast(R.string.new_pass_code_must_be_different_old) }
                }else{

                    val bundle = Bundle()
                    bundle.putString("Done Success", "Success")
                    MainActivity.logEvent("ManagePC_ChangePC", bundle)

                    // apply() writes the new value asynchronously under the "PASSCODE" key. The
                    // fields are then cleared and the screen pops.
                    editor.putString("PASSCODE",viewModel.currentPassCode).apply()
                    activity?.let { it.displayToast(getString(R.string.change_passcode_success)) }
                    onFragmentBackPressed()
                }
            }else{
                activity?.let { it.displayToast(R.string.enter_your_passcode) }
            }

        }
        updateUI()
    }

    /**
     * Runs at the end of every onViewCreated, including after returning from the enter-passcode
     * screen, so it reflects whatever the shared view model now holds.
     */
    private fun updateUI() {

        requireView().findViewById<PassCodeView>(R.id.oldPasscodeFilled).setSpaceSize(8f)
        requireView().findViewById<PassCodeView>(R.id.oldPasscodeFilled).setColor(Color.BLACK,Color.BLACK)
        requireView().findViewById<PassCodeView>(R.id.newPasscodeFilled).setSpaceSize(8f)
        requireView().findViewById<PassCodeView>(R.id.newPasscodeFilled).setColor(Color.BLACK,Color.BLACK)

        // An empty string means that passcode has not been entered yet. The filled view and hint
        // are left in their layout state in that case.
        if(viewModel.oldPassCode !=""){
            requireView().findViewById<PassCodeView>(R.id.oldPasscodeFilled).show(true)
            requireView().findViewById<PassCodeView>(R.id.oldPasscodeFilled).setPassCode(viewModel.oldPassCode)
            requireView().findViewById<TextView>(R.id.tvHintOldPasscode).inv()
        }

        if(viewModel.currentPassCode !=""){
            requireView().findViewById<PassCodeView>(R.id.newPasscodeFilled).show(true)
            requireView().findViewById<PassCodeView>(R.id.newPasscodeFilled).setPassCode(viewModel.currentPassCode)
            requireView().findViewById<TextView>(R.id.tvHintNewPasscode).inv()
        }

    }

    /**
     * Both swipe directions report as disabled, so the swipe handlers below are left empty.
     */
    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun disableSwipeRight(): Boolean {
        return true
    }

    override fun onSwipeLeft() {

    }

    override fun onSwipeRight() {
    }


}
