/*
 * Draws a single filled circle centred in the view, in the erase color resource, whose radius
 * comes from setStrokeWidth; each call stores the new radius and requests a redraw.
 */
package ralretia.tech.pinit.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import ralretia.tech.pinit.R

class ErasePreview @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * Used directly as the circle's radius, not its diameter, and stays 0f until setStrokeWidth is
     * called.
     */
    private var size: Float = 0f
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        mPaint.apply {
            color = ContextCompat.getColor(context, R.color.colorErase)
            style = Paint.Style.FILL
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)

        if (canvas != null) {
            canvas.drawCircle(width * 0.5f, height * 0.5f, size, mPaint)
        }
    }

    fun setStrokeWidth(size: Float) {
        this.size = size
        // Without invalidate the view keeps showing the old circle until something else redraws
        // it.
        invalidate()
    }
}
