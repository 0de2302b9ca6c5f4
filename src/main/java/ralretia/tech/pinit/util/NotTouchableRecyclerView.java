/*
 * A RecyclerView that refuses every touch: dispatchTouchEvent returns false without delegating, so
 * neither the list nor its item views see any touch event.
 */
package ralretia.tech.pinit.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class NotTouchableRecyclerView extends RecyclerView {
    public NotTouchableRecyclerView(Context context) {
        super(context);
    }
    public NotTouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NotTouchableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // False reports the event as unhandled, leaving it with the parent view.
        return false;
    }
}
