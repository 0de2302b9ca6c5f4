/*
 * Extension functions on MainFragment run the option menu for the currently focused note.
 * initNoteOption wires the menu's buttons. Each button acts on currentFocusingNote and closes the
 * menu through showNoteOptionMenu, which opens and closes the menu symmetrically. The delete,
 * detail and passcode dialogs turn on blur_view before they open, and each removes it through its
 * own dismiss path. Owl actions depend on a stored PASSCODE preference and on
 * commonViewModel.isOwlMode, which also decides whether owl notes or normal notes are reloaded
 * after a change.
 */
package ralretia.tech.pinit.ui.main

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import eightbitlab.com.blurview.BlurView
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus
import ralretia.tech.pinit.R
import ralretia.tech.pinit.adapters.LabelAdapter
import ralretia.tech.pinit.models.Events
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.ui.MainStateEvent
import ralretia.tech.pinit.ui.common.DialogYesNoCallbackInterface
import ralretia.tech.pinit.ui.common.displayDialogAttention
import ralretia.tech.pinit.ui.common.displayYesNoDialog
import ralretia.tech.pinit.util.displayToast
import ralretia.tech.pinit.util.isShow
import ralretia.tech.pinit.util.setPreventDoubleClick
import ralretia.tech.pinit.util.setPreventDoubleClickScaleView
import ralretia.tech.pinit.util.show

/**
 * Must run once the fragment's view exists, because every handler looks its widgets up through
 * requireView. Each handler ignores repeat taps within the given number of milliseconds.
 */
fun MainFragment.initNoteOption() {
    // Tapping the menu container itself closes the menu, with repeat taps ignored for 500 ms.
    requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu).setPreventDoubleClick(500L) {
        showNoteOptionMenu(false)
    }

    requireView().findViewById<TextView>(R.id.tvNoteOwl).setPreventDoubleClickScaleView(300L) {
        // If the PASSCODE entry is missing or empty, the user is asked to create a passcode and no
        // owl change is made.
        if (sharedPreferences.getString("PASSCODE", "") != "") {
            if (currentFocusingNote != null) {
                // The state events are posted in order, so the change is queued before the reload.
                // In owl mode the note is removed and the owl list is fetched again; otherwise the
                // note is marked as owl and the normal list is fetched.
                if (commonViewModel.isOwlMode) {
                    // remove from owl list
                    mainViewModel.setStateEvent(MainStateEvent.RemoveFromOwlNote(currentFocusingNote!!))
                    mainViewModel.setStateEvent(MainStateEvent.GetOwlNotes)
                } else {
                    mainViewModel.setStateEvent(MainStateEvent.SetOwlNote(currentFocusingNote!!))
                    mainViewModel.setStateEvent(MainStateEvent.GetNotes)
                }
            } else {
                activity?.displayToast(R.string.sth_went_wrong)
            }
        } else {
            displayCreatePassCodeDialog()
        }
        // The menu is closed in every branch, including the error toast and the passcode prompt.
        showNoteOptionMenu(false)
    }

    // The menu is not closed here because showDialogDetailNote closes it itself.
    requireView().findViewById<TextView>(R.id.tvNoteDetail).setPreventDoubleClickScaleView(300L) {
        if (currentFocusingNote != null) {
            showDialogDetailNote(currentFocusingNote!!)
        } else {
            activity?.displayToast(R.string.sth_went_wrong)
        }
    }


    requireView().findViewById<TextView>(R.id.tvDelete).setPreventDoubleClickScaleView(300L) {
        if (currentFocusingNote != null) {
            // The blur is turned on before the dialog opens; the dialog's onDismiss turns it off.
            requireView().findViewById<BlurView>(R.id.blur_view).setBlurEnabled(true)
            showDialogDeleteNote(currentFocusingNote!!)
        } else {
            activity?.displayToast(R.string.sth_went_wrong)
        }
    }

    requireView().findViewById<TextView>(R.id.tvCancelNoteOption).setPreventDoubleClickScaleView(300L) {
        showNoteOptionMenu(false)
    }
}

/**
 * The menu is closed before confirmation is asked, and the message is the delete prompt followed
 * by the note's title.
 */
private fun MainFragment.showDialogDeleteNote(note: Note) {
    showNoteOptionMenu(false)
    activity?.displayYesNoDialog(
        object : DialogYesNoCallbackInterface {
            override fun onPositiveClick() {
                // On confirmation, the search is cleared and the delete is queued. The focused
                // note is then set to null, so later menu taps show the error toast instead of
                // acting on the deleted note. Finally the list matching the current mode is
                // reloaded.
                clearSearchView()
                mainViewModel.setStateEvent(MainStateEvent.DeleteNote(note))
                currentFocusingNote = null
                if (commonViewModel.isOwlMode) {
                    mainViewModel.setStateEvent(MainStateEvent.GetOwlNotes)
                } else {
                    mainViewModel.setStateEvent(MainStateEvent.GetNotes)
                }
            }

            override fun onDismiss() {
                requireView().findViewById<BlurView>(R.id.blur_view).setBlurEnabled(false)
            }

        }, getString(R.string.are_you_sure_delete) + (note.title as String)
    )
}

/**
 * If the context is null, the menu still closes and the blur is still turned on, but no dialog is
 * shown.
 */
private fun MainFragment.showDialogDetailNote(note: Note) {
    showNoteOptionMenu(false)
    requireView().findViewById<BlurView>(R.id.blur_view).setBlurEnabled(true)
    context?.let { ctx ->
        val dialog = MaterialDialog(ctx).customView(
            viewRes = R.layout.dialog_detail_note,
            view = LayoutInflater.from(ctx).inflate(R.layout.dialog_detail_note, null),
            noVerticalPadding = true
        )

        dialog.getCustomView().findViewById<TextView>(R.id.tvTitle).text = note.title
        dialog.getCustomView().findViewById<TextView>(R.id.tvCreatedAt).text =
            SimpleDateFormat("dd MMMM yyyy").format(note.createdAt)

        // A remindAt of -1 means no reminder. Any other value is formatted with a 12-hour clock
        // and AM/PM marker, followed by the day, the full month name and the year, using the
        // default locale.
        if (note.remindAt == -1L) {
            dialog.getCustomView().findViewById<TextView>(R.id.tvReminder).text =
                getString(R.string.no_reminder)
        } else {
            dialog.getCustomView().findViewById<TextView>(R.id.tvReminder).text =
                SimpleDateFormat("hh:mm a dd MMMM, yyyy").format(
                    note.remindAt
                )
        }
        val recyclerView =
            dialog.getCustomView().findViewById<RecyclerView>(R.id.recyclerView)

        // The note's labels are shown in one horizontal, non-reversed row.
        recyclerView.layoutManager =
            LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        val labelAdapter = LabelAdapter()
        recyclerView.adapter = labelAdapter
        labelAdapter.submitList(note.labels)

        dialog.onShow {
            YoYo.with(Techniques.Landing)
                .duration(700)
                .playOn(it.window?.decorView)
        }

        // The blur is not turned off directly here; instead an Events.HideBlur is posted on the
        // default EventBus.
        dialog.onDismiss {
            EventBus.getDefault().post(Events.HideBlur())
            YoYo.with(Techniques.TakingOff)
                .duration(700)
                .playOn(it.window?.decorView)
        }

        dialog.onCancel {
            YoYo.with(Techniques.TakingOff)
                .duration(700)
                .playOn(it.window?.decorView)
        }

        dialog.show()
    }

}


/**
 * Both branches return early when the menu is already in the requested state, so savePreviewView
 * and hidePreviewView are not repeated.
 */
fun MainFragment.showNoteOptionMenu(isShow: Boolean) {
    if (isShow) {
        if (requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu).visibility == View.VISIBLE) return

        savePreviewView()

        // Opening hides the keyboard and the FAB, then makes the menu visible before sliding it
        // up, because the animation plays on the view itself.
        stateChangeListener.showKeyboard(false)
        requireView().findViewById<FloatingActionButton>(R.id.fab).hide()
        requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu).visibility = View.VISIBLE
        YoYo.with(Techniques.SlideInUp)
            .duration(300)
            .playOn(requireView().findViewById(R.id.noteOptionMenu))
        requireView().findViewById<View>(R.id.mask2).show(true)
        requireView().findViewById<BlurView>(R.id.blurSub).setBlurEnabled(true)
    } else {
        if (requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu).visibility == View.GONE) return

        // The menu only becomes GONE, and the FAB only reappears, when the 500 ms slide-out ends.
        // The sub blur, the mask and the preview are cleared at once, without waiting.
        YoYo.with(Techniques.SlideOutDown)
            .duration(500)
            .onEnd {
                requireView().findViewById<FloatingActionButton>(R.id.fab)?.show()
                requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu)?.visibility =
                    View.GONE
            }
            .playOn(requireView().findViewById(R.id.noteOptionMenu))

        requireView().findViewById<BlurView>(R.id.blurSub).setBlurEnabled(false)
        requireView().findViewById<View>(R.id.mask2).show(false)
        hidePreviewView()
    }
}

/**
 * The result depends on the isShow check of the menu container, so it may still report true while
 * the slide-out is running.
 */
fun MainFragment.isNoteOptionMenuShowing(): Boolean {
    return requireView().findViewById<ConstraintLayout>(R.id.noteOptionMenu).isShow()
}

fun MainFragment.displayCreatePassCodeDialog() {
    requireView().findViewById<BlurView>(R.id.blur_view).setBlurEnabled(true)
    context?.displayDialogAttention({
        val currentDestination = navController.currentDestination

        // Navigation happens only while mainFragment is the current destination, because the
        // action belongs to that destination and navigating it from elsewhere throws. The blur is
        // cleared only when navigation takes place.
        if (currentDestination != null && currentDestination.id == R.id.mainFragment) {
            navController.apply {
                navigate(
                    R.id.action_mainFragment_to_createPassCodeFragment
                )
            }
            requireView().findViewById<BlurView>(R.id.blur_view).setBlurEnabled(false)
        }

    }, {
        // Declining the prompt clears the blur that was enabled before the dialog opened. After
        // "Create now" this runs once the screen has been left and its view is gone.
        view?.findViewById<BlurView>(R.id.blur_view)?.setBlurEnabled(false)
    })
}
