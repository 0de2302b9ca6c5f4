/*
 * Shows the email stored under EMAIL and, on Send, asks the server through ApiService to mail the
 * stored passcode to it. navController is set in onViewCreated before either click handler can
 * run, and both handlers use it. The request is enqueued with Retrofit. A successful reply shows
 * the server's text, or a default, and leaves the screen. A failed call or an error status shows a
 * generic error toast and stays.
 */
package ralretia.tech.pinit.ui.settings.passcode

import ralretia.tech.pinit.ui.BaseFragment
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.api.ApiService
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.setPreventDoubleClick
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@AndroidEntryPoint(BaseFragment::class)
class ForgotPassCodeFragment :
    Hilt_ForgotPassCodeFragment(R.layout.fragment_forgot_pass_code) {

    val TAG = "AppDebug"

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var apiService: ApiService
    /**
     * Set in onViewCreated, then read again when the mail reply arrives.
     */
    lateinit var navController: NavController

    /**
     * Both swipe directions are turned off, as on the other passcode screens.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        val email = sharedPreferences.getString("EMAIL", "") ?: ""
        requireView().findViewById<HideTextView>(R.id.tvEmail).setText(email)

        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300L) {
            navController.popBackStack()
        }

        // The 2000 ms guard keeps a double tap from sending two mails.
        requireView().findViewById<TextView>(R.id.tvSend).setPreventDoubleClick(2000L) {
            // The passcode is read at click time, so each send uses the value stored at that
            // moment.
            val passCode = sharedPreferences.getString("PASSCODE", "") ?: ""
            apiService.sendForgotMail(email, passCode).enqueue(object : Callback<String> {
                // Retrofit calls back on the main thread only on a device, so both answers are
                // handed to it here.
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    activity?.runOnUiThread {
                        // A non-2xx status shows the generic error and keeps the user on this
                        // screen.
                        if (!response.isSuccessful) {
                            activity?.displayToast(R.string.sth_went_wrong)
                            return@runOnUiThread
                        }
                        // A null body falls back to the default text.
                        activity?.displayToast(response.body() ?: "Passcode sent to your email")
                        // The reply may come after the user has left this screen.
                        if (navController.currentDestination?.id == R.id.forgotPassCodeFragment) {
                            navController.popBackStack()
                        }
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.e(TAG, "sendForgotMail: $t")
                    // If the fragment is no longer attached, activity is null and no toast is
                    // shown.
                    activity?.runOnUiThread { activity?.displayToast(R.string.sth_went_wrong) }
                }
            })
        }
    }
}
