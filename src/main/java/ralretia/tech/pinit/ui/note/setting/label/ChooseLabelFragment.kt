/*
 * Lists every label for the note currently selected in the activity-shared MainViewModel, lets the
 * user attach or detach up to two of them, and opens a bottom menu on long press to edit or delete
 * a label. onViewCreated sets up the blur overlay, the click handlers and the RecyclerView, then
 * subscribes to the view model before sending GetLabels. Loaded labels go from dataState into
 * setLabels, and the viewState observer marks the note's own labels and submits the list. The note
 * and selectedLabel fields are shared by the observers, the list callbacks and the menu actions.
 * System back, the back arrow and a left swipe all go through onFragmentBackPressed, which closes
 * an open menu before leaving.
 */
package ralretia.tech.pinit.ui.note.setting.label

import ralretia.tech.pinit.ui.BaseFragment
import android.animation.Animator
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import dagger.hilt.android.AndroidEntryPoint
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.MainStateEvent
import ralretia.tech.pinit.ui.common.displayDeleteLabelDialog
import ralretia.tech.pinit.ui.common.DialogYesNoCallbackInterface
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.viewmodels.MainViewModel

@AndroidEntryPoint(BaseFragment::class)
class ChooseLabelFragment :
    Hilt_ChooseLabelFragment(R.layout.fragment_choose_label),
    NoteLabelAdapter.Interaction {

    val TAG: String = "AppDebug"
    lateinit var mAdapter: NoteLabelAdapter
    /**
     * Scoped to the activity, so the selected note and the label list are shared with the other
     * screens of the same activity.
     */
    val viewModel: MainViewModel by activityViewModels()
    /**
     * Assigned only when viewState carries a selectedNote; onItemSelected and the delete action
     * read it, so using them before that first emission throws
     * UninitializedPropertyAccessException.
     */
    lateinit var note: Note
    /**
     * Set by a long press and read by the edit and delete actions; nothing here resets it to null.
     */
    var selectedLabel: Label? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this fragment's lifecycle and enabled at once, so system back is handled here
        // and can close the menu first.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            onFragmentBackPressed()
        }
        MainActivity.logEventScreen("Note_Setting_Label")
    }

    private fun onFragmentBackPressed() {
        if(isMenuShowing()) {
            showLabelMenu(false)
        } else {
            findNavController().popBackStack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBlur()

        MainActivity.logEvent("Note_Setting_Label_Show")

        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300) {
            val bundle = bundleOf("Back" to "Clicked")
            MainActivity.logEvent("Note_Setting_Label_Back", bundle)
            onFragmentBackPressed()
        }

        requireView().findViewById<TextView>(R.id.tvCreate).setPreventDoubleClickScaleView(300) {
            findNavController().navigate(R.id.action_chooseLabelFragment_to_createEditLabelFragment)
        }

        initMenuLabel()
        initRecyclerView()
        subscribeObserver()
        // Sent after the observers are attached, so the result reaches live observers.
        viewModel.setStateEvent(MainStateEvent.GetLabels)

    }

    /**
     * The blur starts disabled and does not redraw every frame; showLabelMenu and the delete
     * dialog turn it on and off.
     */
    private fun initBlur() {
        val decorView = requireActivity().window.decorView
        val rootView = decorView.findViewById(R.id.root_label) as ViewGroup
        val windowBackground = decorView.background
        requireView().findViewById<BlurView>(R.id.blur_label).setupWith(rootView)
            .setFrameClearDrawable(windowBackground)
            .setBlurAlgorithm(RenderScriptBlur(requireContext()))
            .setBlurRadius(2.5f)
            .setHasFixedTransformationMatrix(false)
            .setBlurAutoUpdate(false)
        requireView().findViewById<BlurView>(R.id.blur_label).setBlurEnabled(false)
    }

    /**
     * Logged under the same event as the back arrow, with "Swiped" instead of "Clicked", then
     * handled like back.
     */
    override fun onSwipeLeft() {
        val bundle = bundleOf("Back" to "Swiped")
        MainActivity.logEvent("Note_Setting_Label_Back", bundle)
        onFragmentBackPressed()
    }

    private fun initMenuLabel() {
        // Tapping the menu's own container closes it; the 500 ms guard ignores repeated taps.
        requireView().findViewById<ConstraintLayout>(R.id.labelMenu).setPreventDoubleClick(500) {
            requireView().findViewById<BlurView>(R.id.blur_label).setBlurEnabled(false)
            showLabelMenu(false)
        }

        requireView().findViewById<TextView>(R.id.tvEdit).setPreventDoubleClickScaleView(500) {
            if(selectedLabel != null) {
                // Edit opens the same destination as tvCreate but passes the long-pressed label
                // under the key SELECTED_LABEL.
                val bundle = bundleOf("SELECTED_LABEL" to selectedLabel)
                findNavController().navigate(R.id.action_chooseLabelFragment_to_createEditLabelFragment, bundle)
            } else
                activity?.displayToast(R.string.sth_went_wrong)
        }

        requireView().findViewById<TextView>(R.id.tvDelete).setPreventDoubleClickScaleView(500) {
            requireView().findViewById<BlurView>(R.id.blur_label).setBlurEnabled(true)
            // Hiding then showing keeps the blur behind the dialog: the hide starts the slide-out
            // and turns blur off, but visibility stays VISIBLE until the 200 ms animation ends, so
            // the show call only turns blur back on and returns early.
            showLabelMenu(false)
            showLabelMenu(true)

            context?.displayDeleteLabelDialog(object: DialogYesNoCallbackInterface {
                override fun onPositiveClick() {
                    if(selectedLabel != null) {
                        val bundle = bundleOf("Deletelabel" to selectedLabel?.name)
                        MainActivity.logEvent("Note_Setting_Label", bundle)

                        // The delete event goes to the view model, and the label is also taken out
                        // of the note and the adapter's list so the screen updates without a
                        // reload; the whole list is refreshed because the row position is not
                        // known here.
                        viewModel.setStateEvent(MainStateEvent.DeleteLabel(selectedLabel!!))
                        note.labels.remove(selectedLabel!!)
                        mAdapter.getLabels().remove(selectedLabel!!)
                        mAdapter.notifyDataSetChanged()
                        showLabelMenu(false)
                        Log.d(TAG, "Done delete in fragment")
                    } else
                        activity?.displayToast(R.string.sth_went_wrong)
                }
                // Blur is turned off here directly, because showLabelMenu(false) returns before
                // touching blur once the menu is already GONE.
                override fun onDismiss() {
                    showLabelMenu(false)
                    requireView().findViewById<BlurView>(R.id.blur_label).setBlurEnabled(false)
                }
            })
        }

        requireView().findViewById<TextView>(R.id.tvCancel).setPreventDoubleClickScaleView(500) {
            showLabelMenu(false)
        }
    }

    /**
     * Showing always turns blur on before checking visibility; hiding checks first, so blur is
     * turned off only if the menu was not GONE. Visibility becomes GONE only when the slide-out
     * ends, so for those 200 ms the menu still counts as showing.
     */
    fun showLabelMenu(isShow: Boolean) {
        if(isShow) {
            requireView().findViewById<BlurView>(R.id.blur_label).setBlurEnabled(true)
            if(requireView().findViewById<ConstraintLayout>(R.id.labelMenu).visibility == View.VISIBLE) return
            requireView().findViewById<ConstraintLayout>(R.id.labelMenu).visibility = View.VISIBLE

            YoYo.with(Techniques.SlideInUp)
                .duration(200)
                .playOn(requireView().findViewById<ConstraintLayout>(R.id.labelMenu))
        } else {
            if(requireView().findViewById<ConstraintLayout>(R.id.labelMenu).visibility == View.GONE) return
            requireView().findViewById<BlurView>(R.id.blur_label).setBlurEnabled(false)

            YoYo.with(Techniques.SlideOutDown)
                .duration(200)
                .onEnd(object: YoYo.AnimatorCallback {
                    override fun call(animator: Animator?) {
                        requireView().findViewById<ConstraintLayout>(R.id.labelMenu).visibility = View.GONE
                    }
                })
                .playOn(requireView().findViewById<ConstraintLayout>(R.id.labelMenu))
        }
    }

    /**
     * Because of the delayed GONE, a back press during the slide-out calls showLabelMenu(false)
     * again rather than leaving the screen.
     */
    private fun isMenuShowing(): Boolean {
        return requireView().findViewById<ConstraintLayout>(R.id.labelMenu).visibility == View.VISIBLE
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this.context)
            // The fragment is passed as the adapter's Interaction, so taps, long presses and swipe
            // checks come back to the overrides below.
            mAdapter = NoteLabelAdapter(this@ChooseLabelFragment)
            adapter = mAdapter
        }
    }

    private fun subscribeObserver() {
        // Labels from a load result are only handed to setLabels; the list is drawn from viewState
        // below.
        viewModel.dataState.observe(viewLifecycleOwner, { dataState ->

            dataState?.data?.let { data ->

                // Fill labels list available
                data.labels?.let { labels ->
                    viewModel.setLabels(labels)
                }
            }
        })

        viewModel.viewState.observe(viewLifecycleOwner, { viewState ->

            // Mark the labels of the selected note as selected
            viewState.selectedNote?.let { selectedNote ->
                note = selectedNote

                // Nothing is submitted until both a selected note and a label list are present.
                viewState.labels?.let { fullLabels: List<Label> ->

                    for(label in fullLabels) {
                        // Matching uses Label equality; this loop only sets flags to true, and
                        // unchecking is done in onItemSelected.
                        if(note.labels.contains(label)) {
                            label.isSelected = true
                        }
                    }

                    mAdapter.submitList(fullLabels)
                }
            }
        })
    }

    /**
     * A tap toggles the label on the note and saves the whole note each time. For example, with
     * two labels attached, tapping a third shows the limit toast and changes nothing, while
     * tapping one of the two removes it and leaves one.
     */
    override fun onItemSelected(position: Int, item: Label) {
        val bundle = bundleOf("ChooseLabel" to item.name)
        MainActivity.logEvent("Note_Setting_Label", bundle)

        if(note.labels.contains(item)) {
            // Was selected, uncheck
            note.labels.remove(item)
            viewModel.setStateEvent(MainStateEvent.SaveNote(note))

            item.isSelected = false
            mAdapter.notifyItemChanged(position)

        } else if(note.labels.size >= 2) {
            // Can't select more
            activity?.displayToast(getString(R.string.max_labels_reached_per_note))
        } else {
            // Not selected yet
            note.labels.add(item)
            viewModel.setStateEvent(MainStateEvent.SaveNote(note))

            // The shared Label object's flag is updated and only that row is redrawn.
            item.isSelected = true
            mAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Remembers which label the edit and delete actions apply to.
     */
    override fun onLongItemSelected(position: Int, item: Label) {
        selectedLabel = item
        showLabelMenu(true)
    }

    /**
     * Only left swipes reach this screen; a left swipe acts as back, and the right-swipe handler
     * does nothing.
     */
    override fun disableSwipeLeft(): Boolean {
        return false
    }

    override fun disableSwipeRight(): Boolean {
        return true
    }

    override fun onSwipeRight() {}

}
