/*
 * Renders a string with its start masked as filled circles. setText finds the '@' and works out
 * how many leading characters to hide. onDraw paints one dot per hidden character, then draws the
 * remaining characters starting just past the last dot slot. The height is fixed at the dot size
 * plus 16dp.
 */
package ralretia.tech.pinit.ui.settings.passcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import ralretia.tech.pinit.R
import ralretia.tech.pinit.util.convertDpToPx

class HideTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Dot diameter. Each hidden character takes a slot of size + space, and startPos puts the
     * first dot's center half a dot in from the left edge.
     */
    private val size = convertDpToPx(resources,12f)
    private val startPos = size / 2
    private var space = convertDpToPx(resources,8f)
    private var cutOffAt = 0
    private var text = ""

    init {
        paint.style = Paint.Style.FILL_AND_STROKE
        try {
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.baloochettan2_regular)
        } catch (e: Exception) {
            // keep the default typeface if the font can't be loaded
        }
        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textSize = convertDpToPx(resources,14f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec ,
            (size.toInt() + convertDpToPx(resources,16f)).toInt()
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        for (i in 0 until cutOffAt) {
            canvas?.drawCircle(i * (size + space) + startPos, height / 2f, size / 2f, paint)
        }
        canvas?.drawText(text,cutOffAt,text.length,cutOffAt * (size + space),height / 2f,textPaint)
    }

    fun setText(text: String) {
        this.text = text
        // hidden as dots: everything except the last three characters before '@'
        cutOffAt = (text.indexOf("@") -3).coerceAtLeast(0)
        Log.d("AppDebug","setText: ${text.indexOf("@")}")
        invalidate()
    }

}
