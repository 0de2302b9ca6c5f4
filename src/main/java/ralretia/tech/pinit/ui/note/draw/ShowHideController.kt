/*
 * Controls which tool box and pointer arrow of DrawNoteFragment's paint panel are visible, and
 * manages a blocking loading dialog. showPaintBox turns one tool type into four show/hide calls,
 * so it leaves at most one box and its arrow open. Each box helper passes both the box and its
 * arrow to the show extension with the same two zoom techniques, so they animate together.
 * showLoadingDialog stores the dialog in the fragment's dialog field, which hideLoadingDialog
 * later dismisses.
 */
package ralretia.tech.pinit.ui.note.draw

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.daimajia.androidanimations.library.Techniques

import ralretia.tech.pinit.R
import ralretia.tech.pinit.util.PAINT_COLOR_PICKER
import ralretia.tech.pinit.util.PAINT_ERASE
import ralretia.tech.pinit.util.PAINT_MARKER
import ralretia.tech.pinit.util.PAINT_PENCIL
import ralretia.tech.pinit.util.show

/**
 * isShow false hides every box whatever the type. A null type, or any type outside
 * PAINT_PENCIL..PAINT_COLOR_PICKER, leaves the boxes as they are.
 */
fun DrawNoteFragment.showPaintBox(isShow: Boolean, type: Int?) {
    if (!isShow) {
        hideAllPaintBox()
        return
    }
    if (type == null)
        return
    // Every branch sets all four boxes, so whatever box the previous tool left open is closed.
    when (type) {
        PAINT_PENCIL -> {
            showPaintBoxPencil(true)
            showPaintBoxMarker(false)
            showPaintBoxColor(false)
            showPaintBoxErase(false)
        }
        PAINT_MARKER -> {
            showPaintBoxPencil(false)
            showPaintBoxMarker(true)
            showPaintBoxColor(false)
            showPaintBoxErase(false)
        }
        PAINT_ERASE -> {
            showPaintBoxPencil(false)
            showPaintBoxMarker(false)
            showPaintBoxColor(false)
            showPaintBoxErase(true)
        }
        PAINT_COLOR_PICKER -> {
            showPaintBoxPencil(false)
            showPaintBoxMarker(false)
            showPaintBoxColor(true)
            showPaintBoxErase(false)
        }
    }
}

/**
 * Calls the same four helpers as showPaintBox, each with false.
 */
fun DrawNoteFragment.hideAllPaintBox() {
    showPaintBoxPencil(false)
    showPaintBoxMarker(false)
    showPaintBoxColor(false)
    showPaintBoxErase(false)
}

private fun DrawNoteFragment.showPaintBoxColor(isShow: Boolean) {
    // The box and its arrow get identical arguments, so they appear and disappear together.
    view!!.findViewById<RelativeLayout>(R.id.boxColor).show(
        isShow,
        Techniques.ZoomInUp,
        Techniques.ZoomInDown
    )
    view!!.findViewById<ImageView>(R.id.arrowColor).show(isShow, Techniques.ZoomInUp, Techniques.ZoomInDown)
}

private fun DrawNoteFragment.showPaintBoxPencil(isShow: Boolean) {
    view!!.findViewById<ConstraintLayout>(R.id.boxPencil).show(
        isShow,
        Techniques.ZoomInUp,
        Techniques.ZoomInDown
    )
    view!!.findViewById<ImageView>(R.id.arrowPencil).show(isShow, Techniques.ZoomInUp, Techniques.ZoomInDown)
}

private fun DrawNoteFragment.showPaintBoxMarker(isShow: Boolean) {
    view!!.findViewById<ConstraintLayout>(R.id.boxMarker).show(
        isShow,
        Techniques.ZoomInUp,
        Techniques.ZoomInDown
    )
    view!!.findViewById<ImageView>(R.id.arrowMarker).show(isShow, Techniques.ZoomInUp, Techniques.ZoomInDown)
}

private fun DrawNoteFragment.showPaintBoxErase(isShow: Boolean) {
    view!!.findViewById<ConstraintLayout>(R.id.boxErase).show(
        isShow,
        Techniques.ZoomInUp,
        Techniques.ZoomInDown
    )
    view!!.findViewById<ImageView>(R.id.arrowErase).show(isShow, Techniques.ZoomInUp, Techniques.ZoomInDown)
}

fun DrawNoteFragment.hideLoadingDialog() {
    // If no dialog has been created, the safe call does nothing.
    dialog?.dismiss()
}

fun DrawNoteFragment.showLoadingDialog() {
    // Without a context nothing is shown, and the dialog field keeps its earlier value.
    context?.let {
        dialog = MaterialDialog(it).apply {
            // Back presses and outside taps cannot close it, so it stays until code dismisses it,
            // for example through hideLoadingDialog.
            cancelable(false)
            // The layout is inflated with no parent and passed as the custom view, without
            // scrolling and without vertical padding.
            customView(
                viewRes = R.layout.dialog_loading,
                view = LayoutInflater.from(it).inflate(R.layout.dialog_loading, null),
                scrollable = false,
                noVerticalPadding = true,
                horizontalPadding = false,
                dialogWrapContent = false
            )
        }
        dialog!!.apply {
            cornerRadius(12f)
            show()
        }
    }
}
