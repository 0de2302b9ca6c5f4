/*
 * Shows one note image full screen after a shared-element move and lets the user delete it.
 * onCreate reads the image and its container from the arguments. onViewCreated prepares a disabled
 * blur, starts observing the activity-scoped view model for the selected note, wires the back and
 * delete buttons, then loads the image. Deleting blurs the screen behind a yes/no dialog:
 * confirming edits the observed note's image lists and pops back, and dismissing turns the blur
 * off again.
 */
package ralretia.tech.pinit.ui.note

import ralretia.tech.pinit.ui.BaseFragment
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.transition.ChangeBounds
import androidx.transition.TransitionInflater
import com.bumptech.glide.RequestManager
import dagger.hilt.android.AndroidEntryPoint
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import java.io.File
import javax.inject.Inject
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.ImageLine
import ralretia.tech.pinit.models.domain.ImageLineContainer
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainViewState
import ralretia.tech.pinit.ui.common.displayDeleteImageDialog
import ralretia.tech.pinit.ui.common.DialogYesNoCallbackInterface
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.loadImage
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.viewmodels.MainViewModel

@AndroidEntryPoint(BaseFragment::class)
class FullImageFragment :
    Hilt_FullImageFragment(R.layout.fragment_full_image) {
    @Inject
    lateinit var glide: RequestManager
    /**
     * Set only by the view-state observer when a selected note arrives. deleteImage reads it, so
     * it must hold a note before a deletion is confirmed.
     */
    lateinit var note: Note
    /**
     * Both values come from the fragment arguments. Deletion runs only when both are non-null, and
     * a null image makes loadUI show a placeholder instead.
     */
    private var imageObj: ImageLine? = null
    private var imageContainer: ImageLineContainer? = null

    val viewModel: MainViewModel by activityViewModels()

    override fun disableSwipeLeft() = false
    override fun disableSwipeRight() = true
    /**
     * Pops back to the previous destination, the same action as the back button.
     */
    override fun onSwipeLeft() {
        findNavController().popBackStack()
    }

    override fun onSwipeRight() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imageObj = it.getParcelable("SELECTED_IMAGE")
            imageContainer = it.getParcelable("IMAGE_CONTAINER")
        }

        // SHARED ELEMENT TRANSITION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The platform move transition animates the image in from the tapped view, while
            // ChangeBounds animates only its size and position on the way back.
            sharedElementEnterTransition =
                TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
            sharedElementReturnTransition =
                ChangeBounds()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBlur()

        subscribeObserver()

        requireView().findViewById<ImageView>(R.id.ivBack)
            .setPreventDoubleClickScaleView(300) {
                findNavController().popBackStack()
            }

        requireView().findViewById<LinearLayout>(R.id.llDelete)
            .setPreventDoubleClickScaleView(300) {
                if (imageObj != null && imageContainer != null)
                    deleteImage(imageObj!!, imageContainer!!)
            }

        loadUI()
    }

    private fun initBlur() {
        val decorView = requireActivity().window.decorView
        // The window background is drawn beneath the blurred content, so transparent areas are not
        // left empty.
        val windowBackground: Drawable = decorView.background

        // The blur is configured once with auto-update off, so it does not refresh on every frame.
        // It starts disabled until the delete dialog needs it.
        requireView().findViewById<BlurView>(R.id.blur_full_main)
            .setupWith(decorView.findViewById<ViewGroup>(R.id.root_full_image))
            .setFrameClearDrawable(windowBackground)
            .setBlurAlgorithm(RenderScriptBlur(requireContext()))
            .setBlurRadius(2.5f)
            .setHasFixedTransformationMatrix(false)
            .setBlurAutoUpdate(false)
        requireView().findViewById<BlurView>(R.id.blur_full_main).setBlurEnabled(false)
    }

    private fun deleteImage(item: ImageLine, container: ImageLineContainer) {
        // Blurs the screen behind the dialog; onDismiss turns the blur off again.
        requireView().findViewById<BlurView>(R.id.blur_full_main).setBlurEnabled(true)

        context?.displayDeleteImageDialog(object : DialogYesNoCallbackInterface {
            override fun onPositiveClick() {
                // Only paths containing PinIt are deleted from disk. The log line is written only
                // when File.delete succeeds, while the list edits below happen either way.
                if (item.url.contains("PinIt") && File(item.url).delete()) {
                    Log.d(TAG, "onPositiveClick: Delete private files ${item.url}")
                }
                // A container holding just this image is removed from the note as a whole, so no
                // empty container is left. With 3 images, only this one is dropped and 2 remain.
                if (container.listImages.size == 1) {
                    note.images.remove(container)
                } else {
                    container.listImages.remove(item)
                }
                findNavController().popBackStack()
            }

            override fun onDismiss() {
                requireView().findViewById<BlurView>(R.id.blur_full_main).setBlurEnabled(false)
            }
        })
    }

    private fun loadUI() {
        if (imageObj != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This name has to match the one on the source view for the shared-element move to
                // pair the two views; the url serves as that key.
                requireView().findViewById<ImageView>(R.id.ivDisplay).transitionName = imageObj!!.url
            }
            Log.d(TAG, "loadUI: ${imageObj!!.url}")
            glide.loadImage(imageObj!!.url, requireView().findViewById<ImageView>(R.id.ivDisplay))
        } else {
            // With no image argument, a placeholder drawable is shown and a toast says something
            // went wrong.
            glide.load(R.drawable.bg_white_radius_4)
                .into(requireView().findViewById<ImageView>(R.id.ivDisplay))

            activity?.displayToast(R.string.sth_went_wrong)
        }
    }

    private fun subscribeObserver() {
        viewModel.viewState.observe(viewLifecycleOwner, object : Observer<MainViewState> {
            override fun onChanged(stateReceive: MainViewState) {
                // States without a selected note leave the last note in place.
                stateReceive.selectedNote?.let {
                    note = it
                }
            }
        })
    }
}
