/*
 * Lets the user name a label and pick one of twelve color swatches, either creating a new label or
 * editing the one passed in the arguments under "SELECTED_LABEL". onCreate reads that argument and
 * hooks the system back button. onViewCreated wires the toolbar, builds the swatch grid, pre-fills
 * the form when editing and attaches the length counter. Saving runs from the OK button or from
 * leaving the screen with a non-blank name: it sends a CreateOrEditLabel event to the
 * activity-scoped MainViewModel and then pops the back stack. When a label is edited, the copies
 * of it inside the note taken from the view state get the new name and color too.
 */
package ralretia.tech.pinit.ui.note.setting.label

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.BaseFragment
import ralretia.tech.pinit.ui.DataStateChangeListener
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.MainStateEvent
import ralretia.tech.pinit.ui.MainViewState
import ralretia.tech.pinit.ui.note.setting.color.NoteColor
import ralretia.tech.pinit.util.DataState
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.shake
import ralretia.tech.pinit.viewmodels.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CreateEditLabelFragment :
    BaseFragment(R.layout.fragment_create_edit_label), NoteColorAdapter.Interaction {

    val TAG: String = "AppDebug"

    /**
     * Set in onAttach from the host context; onFragmentBackPress uses it to hide the keyboard
     * before deciding what to do.
     */
    lateinit var stateChangeListener: DataStateChangeListener

    /**
     * Created in initRecyclerView; saveLabel, updateUIIfEditing and onItemSelected all read its
     * colorList, so they depend on initRecyclerView having run first.
     */
    lateinit var mAdapter: NoteColorAdapter

    /**
     * Holds the dialog last built by showLoadingDialog and is not cleared after dismissal, so
     * hideLoadingDialog may dismiss the same dialog more than once.
     */
    var loadingDialog: MaterialDialog? = null

    val viewModel: MainViewModel by activityViewModels()

    /**
     * Non-null only when editing; it picks update over insert in saveLabel and makes a blank name
     * block leaving the screen.
     */
    var selectedLabel: Label? = null

    /**
     * Assigned by the view-state observer; the edit path of saveLabel reads it, so a selected note
     * must have arrived before an existing label is saved.
     */
    lateinit var note: Note

    var isSavedLabel: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            stateChangeListener = context as DataStateChangeListener
        } catch (e: ClassCastException) {
            Log.e(TAG, "$context must implement DataStateChangeListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val label = it.getParcelable<Label>("SELECTED_LABEL")
            label?.let {
                selectedLabel = it
            }
        }

        // Passing this fragment as owner ties the callback to its lifecycle, so the system back
        // button goes through onFragmentBackPress while this screen is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            onFragmentBackPress()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeObservers()

        // toolbar
        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300) {
            onFragmentBackPress()

        }
        // A blank or whitespace-only name only shows a toast and keeps the user on the screen.
        requireView().findViewById<TextView>(R.id.tvOk).setPreventDoubleClickScaleView(300) {
            if (checkLabelValidate()) {
                saveLabel()
            } else {
                activity?.displayToast(getString(R.string.enter_label_name))
            }
        }


        // initRecyclerView must come before updateUIIfEditing, which marks swatches in mAdapter.
        // The watcher is attached last, so the setText done while pre-filling does not pass
        // through it.
        initRecyclerView()
        updateUIIfEditing()
        initEdtValidation()
    }

    private fun subscribeObservers() {
        // This observer only logs; the view-state observer below is the one that feeds this
        // screen.
        viewModel.dataState.observe(viewLifecycleOwner, object : Observer<DataState<MainViewState>> {
            override fun onChanged(dataState: DataState<MainViewState>?) {
                Log.d(this@CreateEditLabelFragment.javaClass.simpleName, "Don't know why if this empty will crashed on Android 6")
            }
        })

        viewModel.viewState.observe(viewLifecycleOwner, object: Observer<MainViewState> {
            override fun onChanged(viewState: MainViewState?) {
                viewState?.let{

                    // A null selectedNote leaves the previously stored note in place.
                    it.selectedNote?.let {
                        this@CreateEditLabelFragment.note = it
                    }
                }
            }
        })

    }

    /**
     * A left swipe behaves exactly like the back button, including saving a non-blank name; right
     * swipes are disabled and ignored.
     */
    override fun onSwipeLeft() {
        onFragmentBackPress()
    }

    override fun disableSwipeLeft(): Boolean {
        return false
    }

    override fun disableSwipeRight(): Boolean {
        return true

    }

    override fun onSwipeRight() {

    }

    private fun initEdtValidation() {
        requireView().findViewById<EditText>(R.id.edtLabelName).addTextChangedListener(
            object : TextWatcher {
                // Reaching 20 characters for the first time sets this flag without shaking the
                // counter. A later change that leaves the length at 20 shakes it, and any other
                // length clears the flag. So 19→20 does not shake, 20→20 shakes, and 20→19 resets.
                var isReachedLimitChar: Boolean = false

                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(text: Editable?) {
                    setTextCount(text?.length)
                    if (text?.length == 20) {
                        if (this.isReachedLimitChar) {
                            shake(requireView().findViewById<TextView>(R.id.tvCount))
                        }
                        this.isReachedLimitChar = true
                    } else {
                        this.isReachedLimitChar = false
                    }
                }

            })
    }

    /**
     * A null length changes nothing. Otherwise the counter reads e.g. "7/20", drawn in black for
     * any non-empty text and in the hint color at 0, and the color step is skipped when there is
     * no context.
     */
    private fun setTextCount(length: Int?) {
        length?.let {
            requireView().findViewById<TextView>(R.id.tvCount).text = "${length}/20"
            context?.let {
                if (length > 0) {
                    requireView().findViewById<TextView>(R.id.tvCount).setTextColor(
                        ContextCompat.getColor(
                            it,
                            R.color.black
                        )
                    )

                } else {
                    requireView().findViewById<TextView>(R.id.tvCount).setTextColor(
                        ContextCompat.getColor(
                            it,
                            R.color.hint
                        )
                    )
                }
            }

        }
    }

    /**
     * Runs the save on a coroutine of the view's lifecycle on the main thread, then waits 1000 ms
     * with the loading dialog up before leaving the screen; the flag set at the end lets onResume
     * leave again if the fragment resumes afterwards. A view destroyed during the wait ends the
     * coroutine, and onDestroyView closes the dialog.
     */
    private fun saveLabel() {
        showLoadingDialog()
        viewLifecycleOwner.lifecycleScope.launch {
            // Fallback used when no swatch is marked, which happens when an edited label's color
            // matched none of the twelve.
            var colorCode = "#FFFFFF"
            val labelStr = requireView().findViewById<EditText>(R.id.edtLabelName).text.toString()
            val labelName = labelStr.trim()

            // The trimmed name is logged under "Createlabel" for both creates and edits.
            val bundle = Bundle()
            bundle.putString("Createlabel", labelName)
            MainActivity.logEvent("Note_Setting_Label", bundle)

            // Only the first selected swatch counts; onItemSelected keeps at most one selected
            // anyway.
            for (color in mAdapter.colorList) {
                if (color.isSelected) {
                    colorCode = color.color
                    break
                }
            }
            // Edits mutate the Label from the arguments, then copy its name and color onto every
            // label in the note with the same createdAt, which serves as the match key.
            selectedLabel?.let {
                // update
                it.color = colorCode
                it.name = labelName
                note.labels.forEach { label ->
                    if (label.createdAt == it.createdAt) {
                        label.name = it.name
                        label.color = it.color
                    }
                }

                viewModel.setStateEvent(
                    MainStateEvent.CreateOrEditLabel(
                        it,
                        false
                    ) // false là update
                )
            }

            // New labels take the current time in milliseconds as their first constructor
            // argument.
            if (selectedLabel == null) {
                // create
                Label(System.currentTimeMillis(), labelName, colorCode).let {
                    viewModel.setStateEvent(
                        MainStateEvent.CreateOrEditLabel(
                            it,
                            true
                        ) // true là insert
                    )
                }
            }
            delay(1000)
            hideLoadingDialog()
            isSavedLabel = true
            findNavController().popBackStack()
        }

    }

    /**
     * isSavedLabel is never reset, so every resume of this instance after a completed save pops
     * the back stack again.
     */
    override fun onResume() {
        super.onResume()
        if (isSavedLabel) {
            findNavController().popBackStack()
        }
    }

    /**
     * Dismisses a dialog left open by a save whose coroutine ended with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideLoadingDialog()
    }

    /**
     * Three outcomes, each after hiding the keyboard. A non-blank name is saved, whether new or
     * edited. A blank name while editing shows a toast and stays, so an existing label cannot be
     * emptied this way. A blank name while creating leaves without saving anything.
     */
    private fun onFragmentBackPress() {
        stateChangeListener.showKeyboard(false)
        if (checkLabelValidate()) {
            saveLabel()
        } else if (!checkLabelValidate() && selectedLabel != null) {
            activity?.displayToast(getString(R.string.enter_label_name))
        } else {
            findNavController().popBackStack()
        }
    }

    /**
     * The name is trimmed first, so "   " counts as empty and fails while " a " passes.
     */
    private fun checkLabelValidate(): Boolean {
        val labelStr = requireView().findViewById<EditText>(R.id.edtLabelName).text.toString()
        val labelName = labelStr.trim()
        return labelName.length > 0
    }

    /**
     * Only a swatch whose code equals the label's color string exactly gets selected; "#ffffff"
     * would not match "#FFFFFF", leaving all swatches off. setTextCount is called directly because
     * the text watcher is not attached yet.
     */
    private fun updateUIIfEditing() {
        selectedLabel?.let {
            requireView().findViewById<EditText>(R.id.edtLabelName).setText(it.name)
            setTextCount(it.name.length)
            for (color in mAdapter.colorList) {
                if (color.color == it.color) {
                    color.isSelected = true
                } else {
                    color.isSelected = false
                }
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Four columns, so the twelve swatches fill three rows.
            layoutManager = GridLayoutManager(context, 4)
            mAdapter = NoteColorAdapter(this@CreateEditLabelFragment)
            adapter = mAdapter
            mAdapter.submitList(generateNoteColor())
        }
    }

    /**
     * Single selection: every swatch is cleared, then the tapped one is marked; position is not
     * used.
     */
    override fun onItemSelected(position: Int, item: NoteColor) {
        for (color in mAdapter.colorList) {
            color.isSelected = false
        }
        item.isSelected = true
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Builds a fresh list on each call. Only the first entry starts selected, so a new label gets
     * that color unless another swatch is tapped.
     */
    private fun generateNoteColor(): ArrayList<NoteColor> {
        val arrayList = arrayListOf<NoteColor>()

        arrayList.add(NoteColor("#FFF112", true))
        arrayList.add(NoteColor("#F68635", false))
        arrayList.add(NoteColor("#EC333B", false))
        arrayList.add(NoteColor("#A7528A", false))
        arrayList.add(NoteColor("#3E3E95", false))
        arrayList.add(NoteColor("#8FDE40", false))
        arrayList.add(NoteColor("#59FFC3", false))
        arrayList.add(NoteColor("#F7ABB0", false))
        arrayList.add(NoteColor("#63C6EF", false))
        arrayList.add(NoteColor("#90421B", false))
        arrayList.add(NoteColor("#FFFFFF", false))
        arrayList.add(NoteColor("#B5B5B5", false))

        return arrayList
    }

    /**
     * Not cancelable, so the user cannot close it during the wait in saveLabel. Without a context
     * no dialog is shown and loadingDialog keeps its old value.
     */
    private fun showLoadingDialog() {
        context?.let {
            loadingDialog = MaterialDialog(it).apply {
                cancelable(false)
                customView(
                    viewRes = R.layout.dialog_loading,
                    view = LayoutInflater.from(it).inflate(R.layout.dialog_loading, null),
                    scrollable = false,
                    noVerticalPadding = true,
                    horizontalPadding = false,
                    dialogWrapContent = false
                )
                cornerRadius(12f)
                show()
            }
        }
    }

    /**
     * Does nothing when no dialog was ever created.
     */
    private fun hideLoadingDialog() {
        loadingDialog?.let { it.dismiss() }
    }

}
