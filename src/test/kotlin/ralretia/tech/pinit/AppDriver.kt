package ralretia.tech.pinit

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ralretia.tech.pinit.ui.MainActivity
import java.time.Duration

/**
 * Starts the app as the launcher does and lets its main looper and background work (Room, coroutines) run.
 */
object AppDriver {

    fun launch(): MainActivity {
        // The system starts the providers the manifest declares before the app's first activity
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return activity
    }

    /** Runs the main looper for [millis] of clock time, giving background threads time to post back. */
    fun settle(millis: Long = 10_000) {
        repeat((millis / 500).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Flings a finger across the screen at mid height, from [fromX] to [toX] given as fractions of its width. */
    fun fling(activity: MainActivity, fromX: Float, toX: Float) {
        val width = activity.resources.displayMetrics.widthPixels
        val y = activity.resources.displayMetrics.heightPixels / 2f
        val start = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX * width, y, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2 * width, y, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX * width, y, 0))
        settle(1500)
    }

    fun currentFragment(activity: MainActivity): Fragment {
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!
        return navHost.childFragmentManager.primaryNavigationFragment!!
    }
}
