/*
 * Runs the purchase screen: it fills two price labels from Constants and wires the close, detail
 * and buy controls. Each action logs an analytics event under the key currently held in
 * checkTrackingIAP. Buying is handed to MainActivity.buyIap only when CommonViewModel reports
 * connectivity; otherwise a toast is shown. The fragment subscribes to the default EventBus in
 * onActivityCreated and unsubscribes in onDestroy. A posted Events.IAPsucess in between navigates
 * to the splash screen.
 */
package ralretia.tech.pinit.ui.iap

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.Events
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.MainActivity.Companion.logEvent
import ralretia.tech.pinit.util.Constants.checkTrackingIAP
import ralretia.tech.pinit.util.Constants.priceIAP
import ralretia.tech.pinit.util.Constants.priceIAPup
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.viewmodels.CommonViewModel

class IapFragment : Fragment() {
    /**
     * This is the activity-scoped instance, shared with IapDetailFragment.
     */
    val commonViewModel: CommonViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_iap, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must follow view creation, because onClick looks up views through requireView().
        onClick()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws if the same subscriber registers twice. The empty catch swallows that,
        // keeping the existing registration, and also swallows any other failure, which leaves the
        // screen without the success handler.
        try {
            bus = EventBus.getDefault();
            bus?.register (this);
        }catch (ex : Exception){

        }
        val bundle = Bundle()
        bundle.putString("IAP", "Show")
        // The Show event is logged each time this callback runs, under whatever key
        // checkTrackingIAP holds then.
        logEvent(checkTrackingIAP, bundle)
    }

    private fun onClick() {
        requireView().findViewById<ImageView>(R.id.img_close)?.setPreventDoubleClick(300){
            val bundle = Bundle()
            bundle.putString("IAP", "ClickCancel")
            logEvent(checkTrackingIAP, bundle)
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.go_to_detail)?.setPreventDoubleClick(300) {
            val bundle = Bundle()
            bundle.putString("IAP", "ClickWhySeeAd")
            logEvent(checkTrackingIAP, bundle)
            findNavController().navigate(R.id.action_iapFragment_to_iapDetailFragment)
        }
        // A second view also opens the detail screen and logs the same ClickWhySeeAd event.
        requireView().findViewById<View>(R.id.go_to_detail2)?.setPreventDoubleClick(300) {
            val bundle = Bundle()
            bundle.putString("IAP", "ClickWhySeeAd")
            logEvent(checkTrackingIAP, bundle)
            findNavController().navigate(R.id.action_iapFragment_to_iapDetailFragment)
        }
        // There is no safe call here, so the layout must contain btn_buy or this line throws.
        requireView().findViewById<Button>(R.id.btn_buy).setPreventDoubleClick(4000L) {
            // The cast to MainActivity throws if the fragment is hosted by any other activity.
            if (commonViewModel.isInternetOn) {
                val bundle = Bundle()
                bundle.putString("IAP", "ClickBuy")
                logEvent(checkTrackingIAP, bundle)
                (activity as MainActivity).buyIap()
            } else {
                Toast.makeText(this.activity as Context, getString(R.string.pleaseconnecttotheinternet),
                    Toast.LENGTH_SHORT).show()
            }
        }
        // Prices are read once per view creation, so later changes to priceIAP or priceIAPup show
        // only after the view is rebuilt.
        requireView().findViewById<TextView>(R.id.price_iap_nosale).text = priceIAP
        requireView().findViewById<TextView>(R.id.price_iap).text = priceIAPup
    }

    /**
     * This stays null until registration succeeds, so the unregister call in onDestroy is then a
     * no-op.
     */
    private var bus: EventBus? = null
    var event : String = ""

    // Leaves the purchase screen once the purchase has gone through
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySucess(event: Events.IAPsucess) {
        // navigate throws when the current destination has no such action or the fragment is
        // detached; the catch drops the event silently in those cases.
        try {
            val bundle = Bundle()
            bundle.putString("After Session", "Sucess")
            logEvent("IAP_Userbuy_Success", bundle)
            Log.i("vcvcvcvcvcvcvcv","vao")
            findNavController().navigate(R.id.action_iapFragment_to_splashFragment)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription lasts until onDestroy, so paySucess can still fire while this fragment
        // sits on the back stack.
        bus?.unregister(this)
    }
}
