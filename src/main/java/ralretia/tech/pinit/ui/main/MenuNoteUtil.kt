/*
 * Extension functions on MainFragment open the note menu and apply what it returns. showMenuNote
 * passes the fragment's current layout code and an anonymous callback to MenuNoteFragment. Each
 * layout choice logs an event through MainActivity.logEvent and stores the new code in
 * currentViewAs. It also saves that code under Constants.VIEW_AS, rebuilds the RecyclerView's
 * padding, layout manager and NoteAdapter, then asks mainViewModel to load notes again, owl notes
 * when commonViewModel.isOwlMode is set. getPxFromDp turns the dp paddings into pixels, and the
 * settings choice navigates to the settings screen.
 */
package ralretia.tech.pinit.ui.main

import android.os.Bundle
import android.util.TypedValue
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.NoteAdapter
import ralretia.tech.pinit.adapters.VIEW_2_GRID
import ralretia.tech.pinit.adapters.VIEW_3_GRID
import ralretia.tech.pinit.adapters.VIEW_LIST
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.MainStateEvent
import ralretia.tech.pinit.util.Constants

fun MainFragment.showMenuNote() {
    val menuNote = MenuNoteFragment.newInstance(currentViewAs,
        object : MenuNoteFragment.MenuNoteCallback {
            override fun onViewAsList() {
                val bundle = Bundle()
                bundle.putString("Main_Viewas", "List")
                MainActivity.logEvent("Main_Viewas", bundle)
                // currentViewAs is set before the adapter is built, so the new NoteAdapter and the
                // saved preference both get the new code.
                currentViewAs = VIEW_LIST
                editor.putInt(Constants.VIEW_AS, currentViewAs).apply()

                requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                    // The list gets 16dp on both sides, while the grids below get 10dp on the left
                    // only. At density 2.0, 16dp becomes 32px.
                    setPadding(getPxFromDp(16f), 0, getPxFromDp(16f), 0)
                    layoutManager = LinearLayoutManager(context)
                    // A fresh adapter is built with the new code and the current isOwlMode, and
                    // the notes are then requested again through the state event below.
                    noteAdapter = NoteAdapter(currentViewAs, this@showMenuNote, glide, commonViewModel.isOwlMode)
                    adapter = noteAdapter
                }
                if (!commonViewModel.isOwlMode) {
                    mainViewModel.setStateEvent(MainStateEvent.GetNotes)
                } else {
                    mainViewModel.setStateEvent(MainStateEvent.GetOwlNotes)
                }
            }

            override fun onViewAs2Grid() {
                val bundle = Bundle()
                bundle.putString("Main_Viewas", "2Grid")
                MainActivity.logEvent("Main_Viewas", bundle)
                currentViewAs = VIEW_2_GRID
                editor.putInt(Constants.VIEW_AS, currentViewAs).apply()

                requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                    setPadding(getPxFromDp(10f), 0, 0, 0)
                    // Two spans give two columns; the three-column choice below uses a span count
                    // of 3.
                    layoutManager = GridLayoutManager(context, 2)
                    noteAdapter = NoteAdapter(currentViewAs, this@showMenuNote, glide, commonViewModel.isOwlMode)
                    adapter = noteAdapter
                }
                if (!commonViewModel.isOwlMode) {
                    mainViewModel.setStateEvent(MainStateEvent.GetNotes)
                } else {
                    mainViewModel.setStateEvent(MainStateEvent.GetOwlNotes)
                }
            }

            override fun onViewAs3Grid() {
                val bundle = Bundle()
                bundle.putString("Main_Viewas", "3Grid")
                MainActivity.logEvent("Main_Viewas", bundle)
                currentViewAs = VIEW_3_GRID
                editor.putInt(Constants.VIEW_AS, currentViewAs).apply()

                requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                    setPadding(getPxFromDp(10f), 0, 0, 0)
                    layoutManager = GridLayoutManager(context, 3)
                    noteAdapter = NoteAdapter(currentViewAs, this@showMenuNote, glide, commonViewModel.isOwlMode)
                    adapter = noteAdapter
                }
                if (!commonViewModel.isOwlMode) {
                    mainViewModel.setStateEvent(MainStateEvent.GetNotes)
                } else {
                    mainViewModel.setStateEvent(MainStateEvent.GetOwlNotes)
                }
            }

            override fun onSettingClicked() {
                // The menu has already called dismiss by the time this navigation runs.
                findNavController().navigate(R.id.action_mainFragment_to_settingFragment)
            }
        })
    // The sheet is shown in childFragmentManager, so it belongs to MainFragment. menuNote.tag is
    // still unset before show, so the sheet is added without a tag.
    menuNote.show(childFragmentManager, menuNote.tag)
}
/**
 * applyDimension returns a float, and toInt truncates it: 10dp at density 2.625 gives 26.25, which
 * becomes 26px.
 */
fun MainFragment.getPxFromDp(dip: Float): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dip,
        resources.displayMetrics
    ).toInt()
}
