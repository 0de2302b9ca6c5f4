/*
 * Shows a detail screen of four Glide-loaded images, with a close control and a buy button that
 * both pop the back stack. It reads connectivity from the CommonViewModel shared with its
 * activity. When the device is online, the buy button stores a new tracking key in
 * Constants.checkTrackingIAP before leaving. Any later logEvent call that reads that field then
 * logs under the new key.
 */
package ralretia.tech.pinit.ui.iap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import ralretia.tech.pinit.R
import ralretia.tech.pinit.util.Constants.checkTrackingIAP
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.viewmodels.CommonViewModel

class IapDetailFragment : Fragment() {

    /**
     * Scoped to the activity, so isInternetOn is the same instance that IapFragment reads.
     */
    val commonViewModel: CommonViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_iap_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs in onViewCreated because requireView() throws before the view exists; each
        // image is bound to its own ImageView.
        Glide.with(requireContext()).load(R.drawable.img_iap_detail).into(requireView().findViewById<ImageView>(R.id.img0))
        Glide.with(requireContext()).load(R.drawable.img_iap2).into(requireView().findViewById<ImageView>(R.id.img1))
        Glide.with(requireContext()).load(R.drawable.ic_img_iap3).into(requireView().findViewById<ImageView>(R.id.img2))
        Glide.with(requireContext()).load(R.drawable.img_iap5).into(requireView().findViewById<ImageView>(R.id.img3))
        // The safe call skips wiring the listener if the layout has no such view.
        requireView().findViewById<ImageView>(R.id.img_close2)?.apply {
            setOnClickListener {
                findNavController().popBackStack()
            }
        }
        requireView().findViewById<Button>(R.id.btn_buy2)?.apply {
            // The callback runs through setPreventDoubleClick with a 2500 ms argument.
            setPreventDoubleClick(2500L) {
                // When offline, the tap does nothing: no message is shown and the screen stays.
                if (commonViewModel.isInternetOn) {
                    checkTrackingIAP = "IAP_Whyseeads"
                    findNavController().popBackStack()
                }
            }
        }
    }
}
