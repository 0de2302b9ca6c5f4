/*
 * Runs the passcode entry screen: it loads the background image, sets the colors of the digit
 * view, wires the keypad through click(), and then waits for a finished code. A finished code is
 * compared with the string stored under "PASSCODE" in shared preferences. A match sets isOwlMode
 * on the activity-scoped view model and pops back. A mismatch counts the failure, plays the
 * wrong-pass animation and shows the error text. When the screen pauses, the failure count is
 * logged as a bucketed analytics event.
 */
package ralretia.tech.pinit.ui.main

import ralretia.tech.pinit.ui.BaseFragment
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.PassCodeView
import ralretia.tech.pinit.viewmodels.CommonViewModel

@AndroidEntryPoint(BaseFragment::class)
class PassCodeFragment : Hilt_PassCodeFragment(R.layout.fragment_pass_code) {

    /**
     * Hilt fills this before onViewCreated, where the done listener reads the stored passcode from
     * it.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Assigned in onViewCreated before click() runs, because the Forgot handler in click() reads
     * it.
     */
    lateinit var navController: NavController
    /**
     * Scoped to the activity, so the isOwlMode value set here is still visible to the screen that
     * is shown after popping back.
     */
    val viewModel by activityViewModels<CommonViewModel>()
    /**
     * Counts failed attempts for this fragment instance and is never reset, so later onPause calls
     * report the running total.
     */
    var trackingWrongCount = 0
    override fun disableSwipeRight(): Boolean {
        return true
    }

    /**
     * Left swipe stays enabled, and onSwipeLeft pops the screen like Cancel does but logs no
     * Cancel event.
     */
    override fun disableSwipeLeft(): Boolean {
        return false
    }

    override fun onSwipeLeft() {
        findNavController().popBackStack()
    }

    override fun onSwipeRight() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        MainActivity.logEvent("Privatefolder_Enterpass_Show")
        context?.run {
            Glide.with(this)
                .load(
                    R.drawable.background_passcode2
                )
                .into(view.findViewById<ImageView>(R.id.ivBackground))
            view.findViewById<PassCodeView>(R.id.passCodeView).setColor(
                ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.coloractive),
                ContextCompat.getColor(this, R.color.red)
            )
        }

        // Must run after the view exists, because click() calls requireView().
        click()
        view.findViewById<PassCodeView>(R.id.passCodeView).setOnDoneListener(object :
            PassCodeView.PassCodeViewListener {
            override fun onPassCodeDone(passCode: String) {
                // A missing key yields the default value rather than null, so the comparison below
                // is a plain string equality.
                val pass = sharedPreferences.getString("PASSCODE", "")
                if (pass == passCode) {
                    viewModel.isOwlMode = true
                    findNavController().popBackStack()
                } else {
                    // The count only grows here, and onPause later turns it into the "Wrong"
                    // bucket.
                    trackingWrongCount++
                    requireView().findViewById<PassCodeView>(R.id.passCodeView)
                        .playWrongPassAnimation()
                    requireView().findViewById<TextView>(R.id.tvWrong).visibility = View.VISIBLE
                }
            }
        })

    }

    override fun onPause() {
        // Buckets the count as 0–2 LessThan3, 3–5 Wrong3to6, and anything higher Wrong6to10. For
        // example, 7 failures logs Wrong6to10 even though it exceeds 10 in no case checked.
        val bundle = Bundle()
        // Report how many wrong attempts were made, bucketed
        bundle.putString(
            "Wrong",
            if (trackingWrongCount < 3) "LessThan3"
            else if (trackingWrongCount < 6) "Wrong3to6"
            else "Wrong6to10"
        )
        MainActivity.logEvent("Privatefolder_Enterpass", bundle)
        super.onPause()
    }
}
