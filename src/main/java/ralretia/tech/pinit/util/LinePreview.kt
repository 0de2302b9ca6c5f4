/*
 * Custom view that strokes a fixed two-segment wavy curve with a configurable paint. Points are
 * given as fractions of the view size and scaled at draw time, so the curve fits any size; the
 * setters change the shared paint and invalidate to redraw.
 */
package ralretia.tech.pinit.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class LinePreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    init {
        mPaint.apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 5f
        }
    }

    /**
     * The path is rebuilt on every draw to track the current size; negative y fractions put
     * control points above the view to pull the curve upward.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.apply {
            val p = Path()
            p.moveTo(0.1f.width(), 0.8f.height())
            p.namCubicTo(0.25f, -0.3f, 0.4f, 0.8f, 0.55f, 0.8f)
            p.namCubicTo(0.7f, 0.9f, 0.8f, -0.3f, 0.9f, 0.6f)
            drawPath(p, mPaint)
        }
    }

    fun setColor(color: Int){
        mPaint.color = color
        invalidate()
    }

    fun setStrokeWidth(size: Float){
        mPaint.strokeWidth = size
        invalidate()
    }
    /**
     * Scales a fraction by the current view size; for example, 0.5f.width() on a 200px-wide view
     * gives 100f.
     */
    private fun Float.width(): Float = this * width
    private fun Float.height(): Float = this * height

    // Control and end points are given as fractions of the view size
    private fun Path.namCubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        cubicTo(x1.width(), y1.height(), x2.width(), y2.height(), x3.width(), y3.height())
    }
}
