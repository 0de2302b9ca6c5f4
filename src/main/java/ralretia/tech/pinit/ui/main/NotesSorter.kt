/*
 * Extension functions on MainFragment run a sort menu for the note list. initNoteSorter binds each
 * menu entry to log an analytics event and call one private sort. Each sort saves its mode through
 * editor, copies the given list, reorders the copy, submits it to noteAdapter and hides the menu.
 * updateLastSort reads the saved mode back to reapply it to a new list. showNoteSorter slides the
 * menu in or out and toggles the FAB, mask2 and blurSub with it.
 */
package ralretia.tech.pinit.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import eightbitlab.com.blurview.BlurView
import java.util.regex.Pattern
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.util.Constants
import ralretia.tech.pinit.util.isShow
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show

fun MainFragment.initNoteSorter() {
    val tvSort = requireView().findViewById<ConstraintLayout>(R.id.noteSorterMenu)
    // Tapping the menu container outside its entries closes it, using a longer 500 ms double-click
    // guard than the 300 ms used by the entries.
    tvSort.setPreventDoubleClick(500) {
        showNoteSorter(isShow = false)
    }
    val tvCancel = requireView().findViewById<TextView>(R.id.tvCancelNoteSort)
    tvCancel.setPreventDoubleClickScaleView(300) {
        val bundle = Bundle()
        bundle.putString("Main_Sortby", "Cancel")
        MainActivity.logEvent("Main_Sortby", bundle)
        showNoteSorter(isShow = false)
    }

    val tvSortAZ = requireView().findViewById<TextView>(R.id.sortAZ)
    tvSortAZ.setPreventDoubleClickScaleView(300) {
        val bundle = Bundle()
        bundle.putString("Main_Sortby", "A-z")
        MainActivity.logEvent("Main_Sortby", bundle)
        // Each sort starts from the list the adapter currently holds, so repeated taps re-sort the
        // displayed notes.
        sortByTitleAZ(noteAdapter.list)
    }
    val tvSortColor = requireView().findViewById<TextView>(R.id.sortColor)
    tvSortColor.setPreventDoubleClickScaleView(300) {
        val bundle = Bundle()
        bundle.putString("Main_Sortby", "Colors")
        MainActivity.logEvent("Main_Sortby", bundle)
        sortByColors(noteAdapter.list)
    }

    val tvSortLabel = requireView().findViewById<TextView>(R.id.sortLabel)
    tvSortLabel.setPreventDoubleClickScaleView(300) {
        val bundle = Bundle()
        bundle.putString("Main_Sortby", "Label")
        MainActivity.logEvent("Main_Sortby", bundle)
        sortByLabels(noteAdapter.list)
    }

    val tvSortTime = requireView().findViewById<TextView>(R.id.sortTime)
    tvSortTime.setPreventDoubleClickScaleView(300) {
        val bundle = Bundle()
        bundle.putString("Main_Sortby", "Time")
        MainActivity.logEvent("Main_Sortby", bundle)
        sortByTime(noteAdapter.list)
    }

    val tvSortStyle = requireView().findViewById<TextView>(R.id.sortStyle)
    tvSortStyle.setPreventDoubleClickScaleView(300) {
        val bundle = Bundle()
        bundle.putString("Main_Sortby", "Style")
        MainActivity.logEvent("Main_Sortby", bundle)
        sortByStyleNote(noteAdapter.list)
    }
}

fun MainFragment.updateLastSort(list: List<Note>) {
    // With no saved mode this falls back to time order; an unrecognised value matches no branch
    // and nothing is submitted to the adapter.
    when (sharedPreferences.getInt(Constants.SORT_NOTE, Constants.SORT_TIME)) {
        Constants.SORT_TIME -> {
            sortByTime(list)
        }
        Constants.SORT_AZ -> {
            sortByTitleAZ(list)
        }
        Constants.SORT_COLOR -> {
            sortByColors(list)
        }
        Constants.SORT_LABEL -> {
            sortByLabels(list)
        }
        Constants.SORT_STYLE_NOTE -> {
            sortByStyleNote(list)
        }
        else -> {}
    }
}

private fun MainFragment.sortByLabels(list: List<Note>) {
    // Every sort writes its mode again, even when called from updateLastSort; apply() persists
    // asynchronously.
    editor.putInt(Constants.SORT_NOTE, Constants.SORT_LABEL).apply()
    // The copy is what gets sorted and submitted; the caller's list is left unchanged.
    val tempList = ArrayList(list)
    // The first pass puts the newest modifiedAt first. The comparator never returns 0, so notes
    // with equal timestamps come out in no defined order.
    tempList.sortWith { note1, note2 -> if (note1.modifiedAt > note2.modifiedAt) -1 else 1 }
    // Kotlin's sortWith is stable, so notes with the same first label keep the newest-first order
    // from the previous pass.
    tempList.sortWith { note1, note2 ->
        val label0 = if (note1.labels.size > 0) note1.labels[0].name else "z"
        val label1 = if (note2.labels.size > 0) note2.labels[0].name else "z"
        label0.compareTo(label1, true)
    }


    noteAdapter.submitList(tempList)

    showNoteSorter(isShow = false)
}

private fun MainFragment.sortByColors(list: List<Note>) {
    editor.putInt(Constants.SORT_NOTE, Constants.SORT_COLOR).apply()
    val tempList = ArrayList(list)
    // Notes of the same color go newest modifiedAt first; otherwise they follow the ascending
    // natural order of color.
    tempList.sortWith { note1, note2 ->
        if (note1.color == note2.color) note2.modifiedAt.compareTo(note1.modifiedAt) else note1.color.compareTo(
            note2.color
        )
    }

    noteAdapter.submitList(tempList)
    showNoteSorter(isShow = false)
}

private fun MainFragment.sortByTitleAZ(list: List<Note>) {
    editor.putInt(Constants.SORT_NOTE, Constants.SORT_AZ).apply()
    val tempList: ArrayList<Note> = ArrayList(list)
    // This uses the same two stable passes as the label sort. Every note must have a non-null
    // title, or the !! throws.
    tempList.sortWith { note1, note2 -> if (note1.modifiedAt > note2.modifiedAt) -1 else 1 }
    tempList.sortWith { note1, note2 ->
        note1.title!!.compareTo(
            note2.title!!,
            true
        )
    }
    // Titles starting with a non-alphanumeric character go to the end
    val regex = "[^A-Za-z0-9]"
    val symbolFirstNotes = tempList.filter {
        // Pattern.matches must match the whole input, so this tests exactly the first character;
        // an empty title has none and stays in place.
        Pattern.matches(regex, it.title!!.take(1))
    }.toMutableList()

    // This group is compared case-sensitively by character code, so "#B" comes before "#a", which
    // is unlike the main group's case-insensitive order.
    symbolFirstNotes.sortWith { note1, note2 ->
        note1.title!!.compareTo(
            note2.title!!, false
        )
    }
    // Removing and then appending moves symbol-first titles after all others. Empty titles were
    // never filtered out, so they stay in the main group.
    tempList.removeAll(symbolFirstNotes)

    tempList.addAll(symbolFirstNotes)
    noteAdapter.submitList(tempList)
    showNoteSorter(isShow = false)
}

private fun MainFragment.sortByTime(list: List<Note>) {
    editor.putInt(Constants.SORT_NOTE, Constants.SORT_TIME).apply()
    val tempList = ArrayList(list)
    // Unlike the other sorts this orders by createdAt, newest first, with no secondary key.
    tempList.sortWith { note1, note2 -> if (note1.createdAt > note2.createdAt) -1 else 1 }

    noteAdapter.submitList(tempList)

    showNoteSorter(isShow = false)
}

private fun MainFragment.sortByStyleNote(list: List<Note>) {
    editor.putInt(Constants.SORT_NOTE, Constants.SORT_STYLE_NOTE).apply()
    val tempList = ArrayList(list)
    val textNotes = arrayListOf<Note>()
    val checkNotes = arrayListOf<Note>()
    val voiceNotes = arrayListOf<Note>()
    val imageNotes = arrayListOf<Note>()
    // A style matching none of the four strings, including null, goes into no bucket, so that note
    // is absent from the submitted list.
    tempList.forEach { note ->
        when (note.style) {
            "Text note" -> {
                textNotes.add(note)
            }
            "Check list" -> {
                checkNotes.add(note)
            }
            "Voice note" -> {
                voiceNotes.add(note)
            }
            "Image note" -> {
                imageNotes.add(note)
            }
        }
    }
    textNotes.sortWith { note1, note2 ->
        if (note1.modifiedAt > note2.modifiedAt) -1 else 1
    }
    checkNotes.sortWith { note1, note2 ->
        if (note1.modifiedAt > note2.modifiedAt) -1 else 1
    }
    voiceNotes.sortWith { note1, note2 ->
        if (note1.modifiedAt > note2.modifiedAt) -1 else 1
    }
    imageNotes.sortWith { note1, note2 ->
        if (note1.modifiedAt > note2.modifiedAt) -1 else 1
    }
    tempList.clear()

    // Check lists come first, then text, voice and image notes, each group ordered newest modified
    // first.
    tempList.addAll(checkNotes)
    tempList.addAll(textNotes)
    tempList.addAll(voiceNotes)
    tempList.addAll(imageNotes)
    noteAdapter.submitList(tempList)
    showNoteSorter(isShow = false)
}

fun MainFragment.showNoteSorter(isShow: Boolean) {
    // Any exception, such as requireView() throwing when the fragment has no view, is swallowed,
    // so the call then does nothing further.
    try {
        if (isShow) {
            val noteSorterMenu = requireView().findViewById<ConstraintLayout>(R.id.noteSorterMenu)
            // Returning early avoids replaying the slide-in and calling savePreviewView twice.
            if (noteSorterMenu.visibility == View.VISIBLE) return
            // The preview is saved here and released by hidePreviewView in the hide branch, so the
            // two calls pair up.
            savePreviewView()
            stateChangeListener.showKeyboard(false)
            requireView().findViewById<FloatingActionButton>(R.id.fab).hide()
            requireView().findViewById<ConstraintLayout>(R.id.noteSorterMenu).visibility =
                View.VISIBLE
            YoYo.with(Techniques.SlideInUp)
                .duration(300)
                .playOn(requireView().findViewById<ConstraintLayout>(R.id.noteSorterMenu))
            requireView().findViewById<View>(R.id.mask2).show(true)
            requireView().findViewById<BlurView>(R.id.blurSub).setBlurEnabled(true)
        } else {
            val noteSorterMenu = requireView().findViewById<ConstraintLayout>(R.id.noteSorterMenu)
            // Every sort calls hide, so this guard keeps a closed menu from animating again. The
            // menu only becomes GONE when the slide-out ends, so a second hide within those 500 ms
            // still replays the animation.
            if (noteSorterMenu.visibility == View.GONE) return
            YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .onEnd {
                    // The FAB reappears and the menu leaves the layout only when the animation
                    // finishes.
                    requireView().findViewById<FloatingActionButton?>(R.id.fab)?.show()
                    requireView().findViewById<ConstraintLayout?>(R.id.noteSorterMenu)?.visibility =
                        View.GONE
                }
                .playOn(requireView().findViewById<ConstraintLayout>(R.id.noteSorterMenu))
            // The preview, blur and mask are cleared at once rather than after the slide-out
            // finishes.
            hidePreviewView()
            requireView().findViewById<BlurView>(R.id.blurSub).setBlurEnabled(false)
            requireView().findViewById<View>(R.id.mask2).show(false)
        }
    } catch (e: Exception) {
    }
}

fun MainFragment.isNoteSorterShowing(): Boolean {
    // This reports the visibility of the same noteSorterMenu view that showNoteSorter toggles.
    return requireView().findViewById<ConstraintLayout>(R.id.noteSorterMenu).isShow()
}
