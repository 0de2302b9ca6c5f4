/*
 * A screen that lets the user pick one of twelve base colors for the note held in the
 * activity-scoped view state, shown in a four-column grid. The view-state observer stores the note
 * and marks its current base color as selected. Taps change only the local selection. The note is
 * changed only when the user leaves through back press, the back icon, the OK text or a left
 * swipe, all of which call saveColor before popping the back stack.
 */
package ralretia.tech.pinit.ui.note.setting.color

import ralretia.tech.pinit.ui.BaseFragment
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.viewmodels.MainViewModel

@AndroidEntryPoint(BaseFragment::class)
class NoteColorFragment : Hilt_NoteColorFragment(R.layout.fragment_note_color),
    NoteColorAdapter.Interaction {
    /**
     * Set only by the view-state observer; saveColor checks isInitialized so leaving before any
     * note arrives changes nothing.
     */
    lateinit var note: Note
    /**
     * Created in initRecyclerView, which onViewCreated runs before subscribeObserver so the
     * observer never reads it uninitialized.
     */
    lateinit var mAdapter: NoteColorAdapter
    /**
     * Scoped to the activity, so the note seen here is the same state object other screens of that
     * activity observe.
     */
    val viewModel: MainViewModel by activityViewModels()
    val TAG: String = "AppDebug"
    /**
     * Stays null until the user taps a color; while null, saveColor leaves the note untouched even
     * though the screen closes.
     */
    var selectedColor: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle and enabled from the start, so system back is
        // intercepted and routed through saveColor instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            true
        ) {
            onFragmentBackPressed()
        }
        MainActivity.logEventScreen("Note_Setting_Color")
    }

    private fun onFragmentBackPressed() {
        saveColor()
        findNavController().popBackStack()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity.logEvent("Note_Setting_Color_Show")
        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300) {
            Bundle().apply {
                putString("Back", "Clicked")
                MainActivity.logEvent("Note_Setting_Color_Back", this)
            }
            onFragmentBackPressed()
        }
        // Unlike the back icon, this path logs no back event but saves and pops the same way.
        requireView().findViewById<TextView>(R.id.tvOk).setPreventDoubleClickScaleView(300) {
            saveColor()
            findNavController().popBackStack()
        }
        initRecyclerView()
        subscribeObserver()
    }

    override fun onSwipeLeft() {
        Bundle().apply {
            putString("Back", "Swiped")
            MainActivity.logEvent("Note_Setting_Color_Back", this)
        }
        onFragmentBackPressed()
    }

    override fun onSwipeRight() {
    }

    /**
     * Only left swipes act as back here; right swipes are ignored.
     */
    override fun disableSwipeRight() = true

    override fun disableSwipeLeft() = false

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Four columns for the twelve generated colors gives three rows.
            layoutManager = GridLayoutManager(context, 4)
            mAdapter = NoteColorAdapter(this@NoteColorFragment)
            adapter = mAdapter
            mAdapter.submitList(
                generateNoteColor()
            )

        }
    }

    private fun subscribeObserver() {
        viewModel.viewState.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "ProcessDeath: ${it.selectedNote}")

            // The first color whose string equals baseColor exactly is marked; a base color
            // outside the list leaves nothing marked.
            it.selectedNote?.apply {
                note = this
                for (color in mAdapter.colorList) {
                    if (color.color == note.baseColor) {
                        color.isSelected = true
                        break
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Clears every flag before setting the tapped one, so exactly one color shows as selected
     * after a tap; the note itself waits for saveColor.
     */
    override fun onItemSelected(position: Int, item: NoteColor) {
        Bundle().apply {
            putString("NoteColor", item.color)
            MainActivity.logEvent("Note_Setting_Color", this)
        }
        selectedColor = item.color
        for (color in mAdapter.colorList) {
            color.isSelected = false
        }
        item.isSelected = true
        mAdapter.notifyDataSetChanged()
    }

    private fun generateNoteColor(): ArrayList<NoteColor> {
        // These strings must match the when branches in saveColor character for character, or a
        // picked color would set baseColor without its background and toolbar shades.
        val list = ArrayList<NoteColor>()
        list.add(NoteColor("#FFF112", false))
        list.add(NoteColor("#F68635", false))
        list.add(NoteColor("#EC333B", false))
        list.add(NoteColor("#A7528A", false))
        list.add(NoteColor("#3E3E95", false))
        list.add(NoteColor("#8FDE40", false))
        list.add(NoteColor("#59FFC3", false))
        list.add(NoteColor("#F7ABB0", false))
        list.add(NoteColor("#63C6EF", false))
        list.add(NoteColor("#90421B", false))
        list.add(NoteColor("#FFFFFF", false))
        list.add(NoteColor("#B5B5B5", false))
        return list
    }

    // Applies the chosen base color and its matching background and toolbar shades to the note
    private fun saveColor() {
        // Writes into the Note instance taken from the view state, so the change is visible to its
        // other observers without a new object.
        if (this::note.isInitialized) {
            selectedColor?.let {
                note.baseColor = it
                // Any value not listed below still becomes baseColor but keeps the old background
                // and toolbar. For example, picking "#FFF112" gives color "#FFF9E6" and toolbar
                // "#FFF1BE".
                when (selectedColor) {
                    "#FFF112" -> {
                        note.color = "#FFF9E6"
                        note.colorToolbar = "#FFF1BE"
                    }
                    "#F68635" -> {
                        note.color = "#FFF2E9"
                        note.colorToolbar = "#FFDEC7"
                    }
                    "#EC333B" -> {
                        note.color = "#FFE7E7"
                        note.colorToolbar = "#FFB7BA"
                    }
                    "#A7528A" -> {
                        note.color = "#EAEAFF"
                        note.colorToolbar = "#D3D3FE"
                    }
                    "#3E3E95" -> {
                        note.color = "#E1E4FD"
                        note.colorToolbar = "#BAD1FF"
                    }
                    "#8FDE40" -> {
                        note.color = "#EEFFDD"
                        note.colorToolbar = "#DBF1C4"
                    }
                    "#59FFC3" -> {
                        note.color = "#E1FFF4"
                        note.colorToolbar = "#B6FFE5"
                    }
                    "#F7ABB0" -> {
                        note.color = "#FFE2F5"
                        note.colorToolbar = "#FFC9ED"
                    }
                    "#63C6EF" -> {
                        note.color = "#ECF9FF"
                        note.colorToolbar = "#D4E7F0"
                    }
                    "#90421B" -> {
                        note.color = "#ECE1DB"
                        note.colorToolbar = "#E7CDC0"
                    }
                    "#FFFFFF" -> {
                        note.color = "#FFFFFF"
                        note.colorToolbar = "#E7E7E7"
                    }
                    "#B5B5B5" -> {
                        note.color = "#EAEAEA"
                        note.colorToolbar = "#C8C9CA"
                    }
                }
            }
        }
    }
}
