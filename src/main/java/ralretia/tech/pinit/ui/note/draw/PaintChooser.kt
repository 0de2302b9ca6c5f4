/*
 * Drives the drawing-tool panel of DrawNoteFragment by choosing pencil, marker, eraser or the
 * color box, turning seek bar progress into stroke widths, and sending colors to the line previews
 * and the drawing surface. setPaint records the active tool in currentPaint, reapplies that tool's
 * color and width, resizes the three tool icons and opens the matching box through showPaintBox.
 * The seek bar listeners and the color picker listener all lead into setPaintSize and
 * setPaintColor, which write to the same drawView. Because of this, setting an eraser width also
 * switches drawView to the erase color. The helpers dereference view!!, so they must only be
 * called while the fragment view exists.
 */
package ralretia.tech.pinit.ui.note.draw

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ralretia.tech.pinit.R
import ralretia.tech.pinit.util.DrawingView
import ralretia.tech.pinit.util.ErasePreview
import ralretia.tech.pinit.util.LinePreview
import ralretia.tech.pinit.util.PAINT_COLOR_PICKER
import ralretia.tech.pinit.util.PAINT_ERASE
import ralretia.tech.pinit.util.PAINT_MARKER
import ralretia.tech.pinit.util.PAINT_PENCIL

fun DrawNoteFragment.setPaint(type: Int) {
    // PAINT_COLOR_PICKER only opens the color box, so currentPaint keeps the last drawing tool, and
    // a picked color can be reapplied to that tool.
    if (type != PAINT_COLOR_PICKER)
        currentPaint = type
    when (type) {
        PAINT_PENCIL -> {
            // When no color has been picked yet (currentColor is null), the tool falls back to
            // R.color.yellow. With no context either, the color is left unchanged.
            currentColor?.let { setPaintColor(it) } ?: context?.let {
                setPaintColor(
                    ContextCompat.getColor(
                        it,
                        R.color.yellow
                    )
                )
            }
            // The width is re-read from this tool's own seek bar, so switching tools restores that
            // tool's width. For example, progress 50 gives a pencil width of 10 through
            // setPaintSize.
            setPaintSize(PAINT_PENCIL, view!!.findViewById<AppCompatSeekBar>(R.id.seekBarPencil).progress.toFloat())
            // The selected tool's icon is raised to 0.12 of the parent height and the others stay
            // at 0.08. The eraser icon uses its own smaller scale, 0.05 when idle and 0.075 when
            // selected.
            setPaintLayoutParam(0.12f, 0.08f, 0.05f)
        }
        PAINT_MARKER -> {
            currentColor?.let { setPaintColor(it) } ?: context?.let {
                setPaintColor(
                    ContextCompat.getColor(
                        it,
                        R.color.yellow
                    )
                )
            }
            setPaintSize(PAINT_MARKER, view!!.findViewById<AppCompatSeekBar>(R.id.seekBarMarker).progress.toFloat())
            setPaintLayoutParam(0.08f, 0.12f, 0.05f)
        }
        PAINT_ERASE -> {
            // No color is set here; setPaintSize switches drawView to the erase color itself.
            setPaintSize(PAINT_ERASE, view!!.findViewById<AppCompatSeekBar>(R.id.seekBarErase).progress.toFloat())
            setPaintLayoutParam(0.08f, 0.08f, 0.075f)
        }
        else -> {
            // The color picker, or any other type, shows all icons at their idle size, with the
            // eraser at 0.06.
            setPaintLayoutParam(0.08f, 0.08f, 0.06f)
        }
    }
    // Opens the box for this type and closes the others; an unknown type leaves the boxes as they
    // are.
    showPaintBox(true, type)
}

/**
 * Only matchConstraintPercentHeight is changed. Editing a LayoutParams field does not re-measure
 * the view by itself, so requestLayout is called on each icon afterwards.
 */
private fun DrawNoteFragment.setPaintLayoutParam(
    penVal: Float,
    markerVal: Float,
    eraseVal: Float
) {
    (view!!.findViewById<ImageView>(R.id.ivPencil).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight =
        penVal
    (view!!.findViewById<ImageView>(R.id.ivMarker).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight =
        markerVal
    (view!!.findViewById<ImageView>(R.id.ivErase).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight =
        eraseVal
    view!!.findViewById<ImageView>(R.id.ivPencil).requestLayout()
    view!!.findViewById<ImageView>(R.id.ivMarker).requestLayout()
    view!!.findViewById<ImageView>(R.id.ivErase).requestLayout()
}


fun DrawNoteFragment.initPaintSeekBar() {
    // A max of 100 bounds progress to 0..100, which gives pencil widths of 0..20, marker widths of
    // 10..60 and eraser widths of 10..90.
    view!!.findViewById<AppCompatSeekBar>(R.id.seekBarPencil).max = 100
    view!!.findViewById<AppCompatSeekBar>(R.id.seekBarPencil).setOnSeekBarChangeListener(object :
        SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
            seekBar: SeekBar,
            progress: Int,
            fromUser: Boolean
        ) {
            // fromUser is not checked, so progress set from code also updates the width.
            setPaintSize(PAINT_PENCIL, progress.toFloat())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
    view!!.findViewById<AppCompatSeekBar>(R.id.seekBarMarker).max = 100
    view!!.findViewById<AppCompatSeekBar>(R.id.seekBarMarker).setOnSeekBarChangeListener(object :
        SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
            seekBar: SeekBar,
            progress: Int,
            fromUser: Boolean
        ) {
            setPaintSize(PAINT_MARKER, progress.toFloat())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
    view!!.findViewById<AppCompatSeekBar>(R.id.seekBarErase).max = 100
    view!!.findViewById<AppCompatSeekBar>(R.id.seekBarErase).setOnSeekBarChangeListener(object :
        SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
            seekBar: SeekBar,
            progress: Int,
            fromUser: Boolean
        ) {
            setPaintSize(PAINT_ERASE, progress.toFloat())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
}

/**
 * Starts with yellow on both previews and drawView and zero progress for pencil and marker. Zero
 * progress means pencil width 0 and marker width 10. The eraser width is not set until the eraser
 * is selected.
 */
fun DrawNoteFragment.initPaintDefaultProp(){
    context?.let { setPaintColor(ContextCompat.getColor(it, R.color.yellow)) }
    setPaintSize(PAINT_MARKER,0f)
    setPaintSize(PAINT_PENCIL,0f)
}

/**
 * Only the two line previews and drawView take a color; erasePreview is not recolored.
 */
private fun DrawNoteFragment.setPaintColor(color: Int) {
    view!!.findViewById<LinePreview>(R.id.pencilPreview).setColor(color)
    view!!.findViewById<LinePreview>(R.id.markerPreview).setColor(color)
    view!!.findViewById<DrawingView>(R.id.drawView).setColor(color)
}

private fun DrawNoteFragment.setPaintSize(type: Int, size: Float) {
    // trackingSize keeps the raw seek bar progress, not the scaled width.
    trackingSize = size
    when (type) {
        PAINT_PENCIL -> {
            // The pencil width is progress × 0.2, so 100 gives 20 and 0 gives 0.
            view!!.findViewById<LinePreview>(R.id.pencilPreview).setStrokeWidth(
                size * 0.2f
            )
            view!!.findViewById<DrawingView>(R.id.drawView).setStrokeWidth(
                size * 0.2f,
                type
            )
        }
        PAINT_MARKER -> {
            // The +10 keeps the marker visible at zero progress: 0 gives 10 and 100 gives 60.
            view!!.findViewById<LinePreview>(R.id.markerPreview).setStrokeWidth(
                size * 0.5f + 10
            )
            view!!.findViewById<DrawingView>(R.id.drawView).setStrokeWidth(
                size * 0.5f + 10,
                type
            )
        }
        PAINT_ERASE -> {
            // The eraser width is progress × 0.8 + 10; for example, 50 gives 50.
            view!!.findViewById<ErasePreview>(R.id.erasePreview).setStrokeWidth(
                size * 0.8f + 10
            )
            view!!.findViewById<DrawingView>(R.id.drawView).setStrokeWidth(
                size * 0.8f + 10,
                type
            )
            // The eraser paints with colorErase and replaces the chosen color on drawView.
            // setPaint(PAINT_PENCIL or PAINT_MARKER) restores currentColor afterwards.
            context?.let {
                view!!.findViewById<DrawingView>(R.id.drawView).setColor(
                    ContextCompat.getColor(
                        it,
                        R.color.colorErase
                    )
                )
            }
        }
    }
}

fun DrawNoteFragment.initPaintColor() {
    view!!.findViewById<ColorPickerView>(R.id.colorPicker).setColorListener(object :
        ColorEnvelopeListener {
        override fun onColorSelected(
            envelope: ColorEnvelope?,
            fromUser: Boolean
        ) {
            // Each selection cancels the previous one's coroutine, including its delayed tool
            // switch, so only the latest pick finishes.
            job.cancel()
            // A fresh Job is needed because a scope built on a cancelled Job would start its
            // coroutines already cancelled.
            job = Job()
            CoroutineScope(Dispatchers.Main + job).launch {
                // Skip empty envelopes and the picker's own background colors
                if (envelope != null && envelope.color != -65794) {
                    if ("#" + envelope.hexCode == "#EDEAEE" || envelope.color == 0)
                        return@launch
                    // Picks that arrive while the color box is hidden are ignored, so they do not
                    // change the drawing color.
                    if (view!!.findViewById<RelativeLayout>(R.id.boxColor).visibility == View.GONE)
                        return@launch
                    // trackingColor holds the hex text without the leading '#', while currentColor
                    // holds the int value later reused by setPaint.
                    trackingColor = envelope.hexCode
                    currentColor = envelope.color

                    view!!.findViewById<ImageView>(R.id.ivChooseColor).setColorFilter(
                        envelope.color
                    )
                    setPaintColor(envelope.color)
                }else{
                    return@launch
                }
                // After 100 ms the tool is reapplied, which reopens its box and so closes the
                // color box. A newer pick within that delay cancels this step.
                delay(100)
                // The eraser draws with the erase color, so a color picked while erasing switches
                // to the pencil.
                if (currentPaint == PAINT_ERASE) {
                    setPaint(PAINT_PENCIL)
                } else {
                    setPaint(currentPaint)
                }
            }
        }
    })
}
