/*
 * A LinearLayout that watches the touches passing to its children without taking them. It reports
 * horizontal flings and double taps to the listener, but only while Constants.usingQuickGesture is
 * on.
 */
package ralretia.tech.pinit.util

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.LinearLayout

class SwipeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    private var mGesture: GestureDetector
    val TAG = "AppDebug"

    init {
        var lastFlingTime = 0L
        mGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                if (Constants.usingQuickGesture){
                    // lastFlingTime is updated on every fling checked here, even one that reports
                    // nothing, so any fling within 1000 ms after it is dropped.
                    if (System.currentTimeMillis() - lastFlingTime >= 1000){
                        lastFlingTime = System.currentTimeMillis()
                        if (e1 != null && e2 != null){
                            // With width 1000, the mid line is 500. A fling from x 200 to 600
                            // reports onSwipeLeft, and one from 800 to 300 reports onSwipeRight. A
                            // fling starting exactly at 500 reports nothing.
                            if (e1.x < width / 2 && e1.x < e2.x) {
                                interaction?.onSwipeLeft()
                            } else if (e1.x > width / 2 && e2.x < e1.x) {
                                interaction?.onSwipeRight()
                            }
                        }

                    }
                }

                return false
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (Constants.usingQuickGesture) interaction?.onDoubleClick()
                return super.onDoubleTap(e)
            }
        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves each event to the children, so the detector only watches.
        mGesture.onTouchEvent(ev)
        return false
    }

    private var interaction: SwipeViewListener? = null

    fun setListener(listener: SwipeViewListener) {
        interaction = listener
    }

    interface SwipeViewListener {
        fun onDoubleClick()
        fun onSwipeLeft()
        fun onSwipeRight()
    }
}
