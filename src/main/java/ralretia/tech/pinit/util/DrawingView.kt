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
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import java.util.Stack
import kotlin.math.abs
import ralretia.tech.pinit.R

/**
 * Painting kiểu vẽ nào
 * */

const val PAINT_PENCIL: Int = 0
/**
 * Passed as type to DrawingView.setStrokeWidth. Only PAINT_MARKER changes stroke building there.
 */
const val PAINT_MARKER: Int = 1
const val PAINT_ERASE: Int = 2
const val PAINT_COLOR_PICKER: Int = 3

/**
 * Freehand drawing view. Finished strokes are kept in mPaths and undone strokes in mUndoPaths. The
 * stroke in progress lives in mPath, plus mMarkerPath for the marker tool.
 */
class DrawingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    // Là các đường bao quanh khu vực các nét vẽ của người dùng
    private var _minX =
        Float.MAX_VALUE // Đây là đường Thẳng đứng bao quanh khu vực cực Trái các nét vẽ
    private var _minY =
        Float.MAX_VALUE // Đây là đường Nằm ngang bao quanh khu vực cực Trên các nét vẽ
    private var _maxX = 0f // Đây là đường Thẳng đứng bao quanh khu vực cực Phải các nét vẽ
    private var _maxY = 0f // Đây là đường Nằm ngang bao quanh khu vực cực Dưới các nét vẽ
    private var _isEditable = true

    private var mUndoPaths: Stack<MyPath> = Stack<MyPath>()
    private var mPaths: Stack<MyPath> = Stack<MyPath>()
    private var mPaintCurrent: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mMarkerPaintCurrent: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mPath: Path = Path()
    private var mMarkerPath: Path = Path()
    private var size: Float = 5f
    private var markerSize: Float = 40f
    /**
     * Only PAINT_MARKER changes how strokes are built. Every other type draws a plain path.
     */
    private var type: Int = PAINT_ERASE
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

        mMarkerPaintCurrent.apply {
            color = ContextCompat.getColor(context, R.color.yellowOpa70)
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeWidth = markerSize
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

                // Khi mà xoá , markerSize null , ta ⊘ vẽ Path rỗng
                fp.markerPath?.let { markerPath ->
                    if (markerPath != mMarkerPath) {
                        // A stored marker path that is still the same object as mMarkerPath is
                        // skipped, because it is drawn once below with mMarkerPaintCurrent.
                        // touchUp sets markerStyle, markerColor and markerSize together with
                        // markerPath, so they are non-null here.
                        mPaint.style = fp.markerStyle!!
                        mPaint.color = fp.markerColor!!
                        mPaint.strokeWidth = fp.markerSize!!
                        canvas.drawPath(markerPath, mPaint)
                    }
                }

            }
            // The live paths are drawn last, so the stroke in progress sits on top of every stored
            // stroke.
            canvas.drawPath(mPath, mPaintCurrent)
            canvas.drawPath(mMarkerPath, mMarkerPaintCurrent)
        }
    }

    private var mX: Float = 0f
    private var mY: Float = 0f

    /**
     * Moves under 7 px on both axes are ignored, so jitter adds no points and a tap stays a tap.
     */
    private val TOUCH_TOLERANCE = 7f

    // Hệ số dịch nét bút so với nét Marker
    private val MARKER_SPACE_X = 0.9f
    /**
     * The marker's pen path is shifted up and left by markerSize / 2 * 0.9. With the default
     * markerSize 40 that is 18 px; with size 10 (markerSize 15) it is 6.75 px.
     */
    private val MARKER_SPACE_Y = 0.9f

    private fun updateMaxMin(mX: Float, mY: Float) {
        _maxX = kotlin.math.max(_maxX, mX)
        _minX = kotlin.math.min(_minX, mX)
        _maxY = kotlin.math.max(_maxY, mY)
        _minY = kotlin.math.min(_minY, mY)
    }

    private fun touchStart(x: Float, y: Float) {
        // touchUp may have left these paints on FILL after a tap, so a new stroke restores STROKE
        // first.
        mPaintCurrent.style = Paint.Style.STROKE
        mMarkerPaintCurrent.style = Paint.Style.STROKE
        // Starting a stroke drops the redo history.
        mUndoPaths.clear()

        // MARK: - Cập nhật biên độ dãy số cực Trái-Phải , Trên-Dưới
        updateMaxMin(x, y)

        mPath = Path() // Reset
        if (type == PAINT_MARKER) {
            mPath.moveTo(
                x - markerSize / 2 * MARKER_SPACE_X,
                y - markerSize / 2 * MARKER_SPACE_Y
            )
        } else {
            mPath.moveTo(x, y)
        }

        mMarkerPath = Path()
        mMarkerPath.moveTo(x, y)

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
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            isOneTouchClick = false

            // QuadTo () // not LineTo()
            if (type == PAINT_MARKER) {
                // Same smoothing as the plain path, with every point moved by the marker offset:
                // the end point is the midpoint of the previous and current touch, minus
                // markerSize / 2 * 0.9.
                mPath.quadTo(
                    mX - markerSize / 2 * MARKER_SPACE_X,
                    mY - markerSize / 2 * MARKER_SPACE_Y,
                    (mX + x - markerSize * MARKER_SPACE_X) / 2, (mY + y - markerSize * MARKER_SPACE_Y) / 2
                )

                mMarkerPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)
            } else {
                // The previous touch is the control point and the midpoint is the end. From (0,0)
                // to (10,0) the segment ends at (5,0).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)
            }

            mX = x
            mY = y
        }
    }

    /**
     * A stroke that never passed the tolerance becomes a filled dot. Otherwise the path ends at
     * the last accepted point, not at the lift position, which is not passed in.
     */
    private fun touchUp() {
        // MARK - 1: EVENT HANDLE - CLICK & TOUCHUP -> PATH ()

        if (isOneTouchClick) {
            // tap is zero distance

            mPaintCurrent.style = Paint.Style.FILL
            mMarkerPaintCurrent.style = Paint.Style.FILL

            // Draw a circle
            if (type == PAINT_MARKER) {
                // Demo -> Nét vẽ của Marker ngắn hơn 1 tý -> Do tinh chỉnh -10% cực x - ( Marker Path hội tụ , tạo giao điểm ở sau )
                mPath.addCircle(mX - size * 0.1f, mY - size * 0.1f, size * 0.6f, Path.Direction.CW)
                // Dot radii use size, not markerSize. With size 5 the pen dot has radius 3 and the
                // marker dot 3.5.
                mMarkerPath.addCircle(mX, mY, size * 0.7f, Path.Direction.CW)
            } else
                mPath.addCircle(mX, mY, size * 0.6f, Path.Direction.CW)
        } else {
            if (type == PAINT_MARKER) {
                // 2 - 10% -> Kiểu nó là 1 điểm chung
                mPath.lineTo(mX - markerSize / 2 * MARKER_SPACE_X, mY - markerSize / 2 * MARKER_SPACE_Y)
                mMarkerPath.lineTo(mX, mY)
            } else
                mPath.lineTo(mX, mY)
        }

        // MARK - 2: ADD_USER_DRAW_PATH TO THE STACK
        if (type == PAINT_MARKER)
            // The pen and marker parts of a stroke form one undo step.
            mPaths.add(
                MyPath(
                    path = mPath, color = mPaintCurrent.color, size = mPaintCurrent.strokeWidth,
                    style = mPaintCurrent.style,
                    markerPath = mMarkerPath, markerColor = mMarkerPaintCurrent.color,
                    markerSize = mMarkerPaintCurrent.strokeWidth, markerStyle = mMarkerPaintCurrent.style
                )
            )
        else
            mPaths.add(MyPath(path = mPath, color = mPaintCurrent.color, size = mPaintCurrent.strokeWidth, style = mPaintCurrent.style))
        // A redo stack cleared in touchStart is only reported to the listener here.
        interaction?.canUndo(canUndo())
        interaction?.canRedo(canRedo())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false lets touches reach other views while editing is off.
        if (!_isEditable) {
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
        // Every action returns true, ACTION_DOWN included, so the rest of the gesture keeps
        // arriving here.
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
        // Stored strokes keep their own color. Replacing mMarkerPath also makes dispatchDraw draw
        // the last marker from its stored style.
        mPath = Path() // Reset
        mMarkerPath = Path() // Reset
        mPaintCurrent.color = color
        // 178 of 255 is about 70% opacity. setAlphaComponent replaces the color's own alpha.
        mMarkerPaintCurrent.color = ColorUtils.setAlphaComponent(color, 178)
        invalidate()
    }

    /**
     * Hàm set ${size}
     * CURRENT-FOR-MARKER-PEN ()
     * */
    fun setStrokeWidth(size: Float, type: Int) {
        this.type = type

        mPath = Path() // Reset
        mMarkerPath = Path() // Reset
        this.size = size
        // The marker is half again as wide as the pen: size 10 gives 15.
        markerSize = size * 1.5f
        mPaintCurrent.strokeWidth = size
        mMarkerPaintCurrent.strokeWidth = markerSize
        invalidate()
    }

    /**
     * Hàm set ${_isEditable} - Disable touch
     * */

    fun setEditable(isEditable: Boolean) {
        _isEditable = isEditable
    }

    /**
     * Hàm set ${UNDO}
     * */

    fun undo() {
        if (canUndo()) {
            // After touchUp, mPath and mMarkerPath still point at the top stroke. They are
            // replaced so the undone stroke is not still drawn as the live path.
            mPath = Path() // Reset
            mMarkerPath = Path()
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
}
