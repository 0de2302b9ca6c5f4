/*
 * Lets the user pick one of four note styles for the note currently selected in the activity-wide
 * MainViewModel. onViewCreated wires the back icon, the four style containers and a view-state
 * observer. The observer keeps a reference to the selected note and repaints the screen from that
 * note's stored style. Each tap writes a new style onto that same note object and repaints. Taps
 * do nothing until the observer has delivered a non-null note, and going back happens through
 * either the back icon or a left swipe.
 */
package ralretia.tech.pinit.ui.note.setting

import ralretia.tech.pinit.ui.BaseFragment
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainViewState
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show
import ralretia.tech.pinit.viewmodels.MainViewModel

@AndroidEntryPoint(BaseFragment::class)
class ChooseStyleFragment : Hilt_ChooseStyleFragment(R.layout.fragment_choose_style) {

    val TAG: String = "AppDebug"
    /**
     * activityViewModels scopes this view model to the hosting activity, so it is the same
     * instance that other fragments in that activity use, and the selected note comes from there.
     */
    val viewModel: MainViewModel by activityViewModels()
    /**
     * Assigned only by the view-state observer, and it is the same object as the view state's
     * selectedNote, not a copy. setSelectedStyle checks that it has been set before using it.
     */
    lateinit var note: Note
    /**
     * Left swipe stays enabled and is handled by onSwipeLeft, which returns to the previous
     * screen. Right swipe is disabled and its handler below is empty.
     */
    override fun disableSwipeLeft(): Boolean = false

    override fun disableSwipeRight(): Boolean = true

    override fun onSwipeLeft() {
        findNavController().popBackStack()
    }

    override fun onSwipeRight() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ivBack = requireView().findViewById<ImageView>(R.id.ivBack)
        // The back icon has the same effect as a left swipe: it pops this fragment off the
        // navigation back stack.
        ivBack.setPreventDoubleClick(300L) {
            findNavController().popBackStack()
        }

        val textNoteContainer = requireView().findViewById<ConstraintLayout>(R.id.textNoteContainer)
        // Each container passes a style literal that must match a branch of the when in
        // setSelectedStyle exactly, or the stored style changes while the highlight does not.
        textNoteContainer.setPreventDoubleClickScaleView(300L) {
            setSelectedStyle("Text note")
        }

        val checkListContainer =
            requireView().findViewById<ConstraintLayout>(R.id.checkListContainer)
        checkListContainer.setPreventDoubleClickScaleView(300L) {
            setSelectedStyle("Check list")
        }

        val voiceNoteContainer =
            requireView().findViewById<ConstraintLayout>(R.id.voiceNoteContainer)
        voiceNoteContainer.setPreventDoubleClickScaleView(300L) {
            setSelectedStyle("Voice note")
        }

        val imageNoteContainer =
            requireView().findViewById<ConstraintLayout>(R.id.imageNoteContainer)
        imageNoteContainer.setPreventDoubleClickScaleView(300L) {
            setSelectedStyle("Image note")
        }

        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        // Every emission with a non-null selectedNote replaces note and reapplies its saved style,
        // overriding any highlight from an earlier tap. A null selectedNote leaves the previous
        // note and highlight untouched.
        viewModel.viewState.observe(viewLifecycleOwner, Observer<MainViewState> {
            val selectedNote = it.selectedNote
            if (selectedNote != null) {
                note = selectedNote
                setSelectedStyle(note.style)
            }
        })
    }

    // Stores the style on the note and highlights the matching container.
    private fun setSelectedStyle(style: String) {
        // Before the first non-null selectedNote arrives, reading the lateinit field would throw,
        // so early taps are ignored entirely.
        if (this::note.isInitialized) {
            // The style is written before the branch is chosen, so a string that matches no branch
            // is still stored on the note, but the views keep their previous look.
            note.style = style
            // Each branch gives its own container bg_yellow_radius and shows its tick, then resets
            // the other three to bg_light_yellow_radius with hidden ticks. For example, a note
            // whose style is "Voice note" leaves only voiceNoteContainer dark yellow and only
            // ivSelectVoiceNote visible.
            when (style) {
                "Text note" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.textNoteContainer)
                        .setBackgroundResource(R.drawable.bg_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectTextNote).show(true)

                    requireView().findViewById<ConstraintLayout>(R.id.checkListContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectChecklist).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.voiceNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectVoiceNote).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.imageNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectImageNote).show(false)
                }

                "Check list" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.textNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectTextNote).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.checkListContainer)
                        .setBackgroundResource(R.drawable.bg_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectChecklist).show(true)

                    requireView().findViewById<ConstraintLayout>(R.id.voiceNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectVoiceNote).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.imageNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectImageNote).show(false)
                }

                "Voice note" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.textNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectTextNote).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.checkListContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectChecklist).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.voiceNoteContainer)
                        .setBackgroundResource(R.drawable.bg_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectVoiceNote).show(true)

                    requireView().findViewById<ConstraintLayout>(R.id.imageNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectImageNote).show(false)
                }

                "Image note" -> {
                    // The image-note branch follows the same pattern as the others, and it must
                    // still reset all three other containers. Switching from any style to "Image
                    // note" would otherwise leave two containers highlighted at once.
                    requireView().findViewById<ConstraintLayout>(R.id.textNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectTextNote).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.checkListContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectChecklist).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.voiceNoteContainer)
                        .setBackgroundResource(R.drawable.bg_light_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectVoiceNote).show(false)

                    requireView().findViewById<ConstraintLayout>(R.id.imageNoteContainer)
                        .setBackgroundResource(R.drawable.bg_yellow_radius)
                    requireView().findViewById<ImageView>(R.id.ivSelectImageNote).show(true)
                }
            }

        }
    }
}
