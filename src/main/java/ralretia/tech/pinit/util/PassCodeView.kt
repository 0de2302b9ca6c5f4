package ralretia.tech.pinit.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import ralretia.tech.pinit.R

/**
 * A row of PASS_CODE_LENGTH circles: an outline for each missing digit and a filled circle for
 * each entered one, or the digit itself while showPassCode(true). The listener is told once the
 * last digit is entered.
 */
class PassCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val size = convertDpToPx(resources, 14f)
    private val stroke = convertDpToPx(resources, 1.5f)
    private var space = convertDpToPx(resources, 20f)

    // Outline of a missing digit, an entered digit, and every digit while the wrong animation plays
    private var color = Color.BLACK
    private var activeColor = Color.BLACK
    private var wrongColor = Color.RED

    private var passCode = ""
    private var isShowPassCode = false
    private var isWrong = false
    private var listener: PassCodeViewListener? = null

    init {
        paint.strokeWidth = stroke
        try {
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.baloochettan2_regular)
        } catch (e: Exception) {
            // keep the default typeface if the font can't be loaded
        }
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = convertDpToPx(resources, 20f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = rowWidth() + stroke * 2 + paddingLeft + paddingRight
        val desiredHeight = maxOf(size, textPaint.textSize) + stroke * 2 + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(desiredWidth.toInt(), widthMeasureSpec),
            resolveSize(desiredHeight.toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The row is centred in the view.
        val startX = (width - rowWidth()) / 2f + size / 2f
        val centerY = height / 2f
        for (i in 0 until PASS_CODE_LENGTH) {
            val centerX = startX + i * (size + space)
            if (i < passCode.length) {
                val digitColor = if (isWrong) wrongColor else activeColor
                if (isShowPassCode) {
                    textPaint.color = digitColor
                    canvas?.drawText(
                        passCode, i, i + 1, centerX,
                        centerY - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint
                    )
                } else {
                    paint.style = Paint.Style.FILL
                    paint.color = digitColor
                    canvas?.drawCircle(centerX, centerY, size / 2f, paint)
                }
            } else {
                paint.style = Paint.Style.STROKE
                paint.color = if (isWrong) wrongColor else color
                canvas?.drawCircle(centerX, centerY, (size - stroke) / 2f, paint)
            }
        }
    }

    private fun rowWidth(): Float = PASS_CODE_LENGTH * size + (PASS_CODE_LENGTH - 1) * space

    fun setColor(color: Int) {
        setColor(color, color)
    }

    fun setColor(color: Int, activeColor: Int) {
        this.color = color
        this.activeColor = activeColor
        invalidate()
    }

    fun setColor(color: Int, activeColor: Int, wrongColor: Int) {
        this.wrongColor = wrongColor
        setColor(color, activeColor)
    }

    /**
     * The gap between two circles, in dp.
     */
    fun setSpaceSize(dp: Float) {
        space = convertDpToPx(resources, dp)
        requestLayout()
        invalidate()
    }

    fun setOnDoneListener(listener: PassCodeViewListener) {
        this.listener = listener
    }

    /**
     * Digits beyond PASS_CODE_LENGTH are ignored until the passcode is removed or cleared.
     */
    fun addPassCode(number: Int) {
        if (passCode.length >= PASS_CODE_LENGTH) return
        passCode += number
        invalidate()
        if (passCode.length == PASS_CODE_LENGTH) {
            listener?.onPassCodeDone(passCode)
        }
    }

    fun removePassCode() {
        passCode = passCode.dropLast(1)
        invalidate()
    }

    fun clearPassCode() {
        passCode = ""
        invalidate()
    }

    /**
     * Shows a stored passcode; the listener is not told.
     */
    fun setPassCode(passCode: String) {
        this.passCode = passCode
        invalidate()
    }

    fun showPassCode(isShow: Boolean) {
        isShowPassCode = isShow
        invalidate()
    }

    /**
     * Shakes the row in the wrong colour, then clears it for a new try.
     */
    fun playWrongPassAnimation() {
        isWrong = true
        invalidate()
        YoYo.with(Techniques.Shake)
            .duration(500)
            .onEnd {
                isWrong = false
                clearPassCode()
            }
            .playOn(this)
    }

    interface PassCodeViewListener {
        fun onPassCodeDone(passCode: String)
    }

    companion object {
        private const val PASS_CODE_LENGTH = 4
    }
}
