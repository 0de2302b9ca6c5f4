package ralretia.tech.pinit.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.Stack
import kotlin.math.abs

/**
 * Pen-only drawing view, with the same stroke stacks, tolerance and smoothing as DrawingView but
 * no marker path or tool type.
 */
class DrawingView2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    // Là các đường bao quanh khu vực các nét vẽ của người dùng
    private var _minX = Float.MAX_VALUE // Đây là đường Thẳng đứng bao quanh khu vực cực Trái các nét vẽ
    /**
     * These bounds only grow. Before any touch, getMinX() returns Int.MAX_VALUE and getMaxX()
     * returns 0.
     */
    private var _minY = Float.MAX_VALUE // Đây là đường Nằm ngang bao quanh khu vực cực Trên các nét vẽ
    private var _maxX = 0f // Đây là đường Thẳng đứng bao quanh khu vực cực Phải các nét vẽ
    private var _maxY = 0f // Đây là đường Nằm ngang bao quanh khu vực cực Dưới các nét vẽ
    private var _isEditable = true

    private var mUndoPaths: Stack<MyPath> = Stack<MyPath>()
    private var mPaths: Stack<MyPath> = Stack<MyPath>()
    private var mPaintCurrent: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mPath: Path = Path()
    private var size: Float = 5f
    private var isOneTouchClick: Boolean = false

    private var interaction: DrawingViewListener? = null

    interface DrawingViewListener {
        fun onStart()

        fun canUndo(b: Boolean)

        fun canRedo(b: Boolean)
    }

    init {
        mPaint.apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeWidth = size
        }

        mPaintCurrent.apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeWidth = size
        }

    }

    fun setListener(listener: DrawingViewListener) {
        this.interaction = listener
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)

        if (canvas != null) {
            for (fp in mPaths) {
                mPaint.style = fp.style
                mPaint.color = fp.color
                mPaint.strokeWidth = fp.size
                canvas.drawPath(fp.path, mPaint)
            }
            // The stroke in progress is drawn last, on top of the stored strokes.
            canvas.drawPath(mPath, mPaintCurrent)
        }
    }

    private var mX: Float = 0f
    private var mY: Float = 0f

    private val TOUCH_TOLERANCE = 7f

    private fun updateMaxMin(mX: Float, mY: Float) {
        _maxX = kotlin.math.max(_maxX, mX)
        _minX = kotlin.math.min(_minX, mX)
        _maxY = kotlin.math.max(_maxY, mY)
        _minY = kotlin.math.min(_minY, mY)
    }

    private fun touchStart(x: Float, y: Float) {
        // touchUp may have left this paint on FILL after a tap, so a new stroke restores STROKE
        // first.
        mPaintCurrent.style = Paint.Style.STROKE
        // Starting a stroke drops the redo history.
        mUndoPaths.clear()

        // MARK: - Cập nhật biên độ dãy số cực Trái-Phải , Trên-Dưới
        updateMaxMin(x, y)

        mPath = Path() // Reset
        mPath.moveTo(x, y)

        // LOCATION
        mX = x
        mY = y
        isOneTouchClick = true
    }

    private fun touchMove(x: Float, y: Float) {
        // Cập nhật lại Variable biên độ dãy số
        updateMaxMin(x, y)

        val dx: Float = abs(x - mX)
        val dy: Float = abs(y - mY)
        // Moves under 7 px on both axes are ignored. Each accepted move curves to the midpoint,
        // with the previous touch as control point: (0,0) then (10,0) ends the segment at (5,0).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            isOneTouchClick = false

            // QuadTo () // not LineTo()
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)

            mX = x
            mY = y
        }
    }

    private fun touchUp() {
        // MARK - 1: EVENT HANDLE - CLICK & TOUCHUP -> PATH ()

        if (isOneTouchClick) {
            // tap is zero distance

            mPaintCurrent.style = Paint.Style.FILL

            // Draw a circle
            mPath.addCircle(mX, mY, size * 0.6f, Path.Direction.CW)
        } else {
            // The path ends at the last accepted point; the lift position is not passed in.
            mPath.lineTo(mX, mY)
        }

        // MARK - 2: ADD_USER_DRAW_PATH TO THE STACK
        mPaths.add(MyPath(path = mPath, color = mPaintCurrent.color, size = mPaintCurrent.strokeWidth, style = mPaintCurrent.style))

        interaction?.canUndo(canUndo())
        interaction?.canRedo(canRedo())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!_isEditable) {
            // Returning false lets touches reach other views while editing is off. Otherwise every
            // event returns true so the gesture keeps arriving.
            return false
        }
        event?.let {
            val x = it.x
            val y = it.y

            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    this.interaction?.onStart()
                    touchStart(x, y)
                    invalidate()
                }

                MotionEvent.ACTION_MOVE -> {
                    touchMove(x, y)
                    invalidate()
                }

                MotionEvent.ACTION_UP -> {
                    touchUp()
                    invalidate()
                }
            }
        } ?: return super.onTouchEvent(event)
        return true
    }

    /**
     * Hàm convert ${_maxX}
     * */

    fun getMaxX(): Int {
        return _maxX.toInt()
    }

    fun getMaxY(): Int {
        return _maxY.toInt()
    }

    fun getMinX(): Int {
        return _minX.toInt()
    }

    fun getMinY(): Int {
        return _minY.toInt()
    }

    /**
     * Hàm set Màu mực
     * */

    fun setColor(color: Int) {
        // Only the live path is dropped; stored strokes keep their own color.
        mPath = Path() // Reset
        mPaintCurrent.color = color
        invalidate()
    }

    /**
     * Hàm set ${size}
     * */
    fun setStrokeWidth(size: Float) {
        mPath = Path() // Reset
        this.size = size
        mPaintCurrent.strokeWidth = size
        invalidate()
    }

    /**
     * Hàm set ${_isEditable} - Disable touch
     * */

    fun setEditable(isEditable: Boolean) {
        this._isEditable = isEditable
    }

    /**
     * Hàm set ${UNDO}
     * */

    fun undo() {
        if (canUndo()) {
            // mPath still points at the top stroke after touchUp. Replacing it stops the undone
            // stroke from being drawn as the live path.
            mPath = Path() // Reset
            mUndoPaths.add(mPaths.pop())
            invalidate()

            interaction?.canUndo(canUndo())
            interaction?.canRedo(canRedo())
        }
    }

    /**
     * Hàm set ${REDO}
     * */

    fun redo() {
        if (canRedo()) {
            mPaths.add(mUndoPaths.pop())
            invalidate()

            interaction?.canUndo(canUndo())
            interaction?.canRedo(canRedo())
        }
    }

    /**
     * Hàm kiểm tra ${UNDO}
     * */

    private fun canUndo(): Boolean {
        return mPaths.size > 0
    }

    /**
     * Hàm kiểm tra ${REDO}
     * */

    private fun canRedo(): Boolean {
        return mUndoPaths.size > 0
    }

    /**
     * One finished stroke. Color, size and style are read from mPaintCurrent at touchUp, so later
     * setColor or setStrokeWidth calls do not change it.
     */
    data class MyPath(val path: Path, val color: Int, val size: Float, val style: Paint.Style)
}
