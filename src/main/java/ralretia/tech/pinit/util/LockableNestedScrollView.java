/*
 * Wraps NestedScrollView with one flag that gates both touch interception and touch handling, and
 * logs instead of rethrowing any exception raised while the parent handles a resize.
 */
package ralretia.tech.pinit.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class LockableNestedScrollView extends NestedScrollView {
    /* Ignores touch scrolling unless it has been enabled
     * with setScrollingEnabled(true).  */

    private boolean scrollable = false;

    public LockableNestedScrollView(Context context) {
        super(context);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits while locked, so the parent never sees the gesture, and false reports the
        // event as not consumed.
        return this.scrollable && super.onTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // Any Exception from the parent's resize is logged under "AppDebug" and dropped, so
            // layout goes on.
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (Exception e) {
            Log.e("AppDebug", "onSizeChanged: "+ e.getMessage() );
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while locked lets child views receive the touch instead of the scroll
        // view taking it.
        return this.scrollable && super.onInterceptTouchEvent(ev);
    }

    public void setScrollingEnabled(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
