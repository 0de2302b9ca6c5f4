package ralretia.tech.pinit

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ralretia.tech.pinit.ui.MainActivity
import java.time.Duration

/**
 * Starts the app as the launcher does and lets its main looper and background work (Room, coroutines) run.
 */
object AppDriver {

    private var controller: ActivityController<MainActivity>? = null

    fun launch(): MainActivity {
        // The system starts the providers the manifest declares before the app's first activity
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return controller!!.get()
    }

    /** Closes the running activity as the system does, then starts the app again from the launcher. */
    fun restart(): MainActivity {
        controller?.pause()?.stop()?.destroy()
        settle(1000)
        return launch()
    }

    /** Runs the main looper for [millis] of clock time, giving background threads time to post back. */
    fun settle(millis: Long = 10_000) {
        repeat((millis / 500).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper in short steps until [done] holds, failing after [timeoutMillis] of real time. */
    fun settleUntil(timeoutMillis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "still waiting after $timeoutMillis ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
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
