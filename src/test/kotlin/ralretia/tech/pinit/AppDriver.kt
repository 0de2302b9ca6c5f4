package ralretia.tech.pinit

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ralretia.tech.pinit.ui.MainActivity
import ralretia.tech.pinit.ui.main.MainFragment
import java.time.Duration

/**
 * Starts the app as the launcher does and lets its main looper and background work (Room, coroutines) run.
 */
object AppDriver {

    private var controller: ActivityController<MainActivity>? = null

    /**
     * Starts the app and waits for the main screen to list the notes it loaded from the database, which it reads on a
     * background thread; on a first start, after the app has stored its sample notes. An activity the test started
     * before is closed first, as the system closes a finished one.
     */
    fun launch(): MainActivity {
        close()
        val firstStart = RuntimeEnvironment.getApplication()
            .getSharedPreferences("m.tech.basemvi.util.APP_PREFERENCES", Context.MODE_PRIVATE)
            .getBoolean("IS_FIRST_START_APP", true)
        // The system starts the providers the manifest declares before the app's first activity
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val activity = controller!!.get()
        settleUntil("the main screen to list the stored notes") {
            listLoaded(activity) && (!firstStart || (currentFragment(activity) as MainFragment).noteAdapter.itemCount > 0)
        }
        settle(1000)
        return activity
    }

    /**
     * Closes the running activity as the system does when the app goes away; tests call it when they end. The app's
     * background threads (timers, toolbar loops, Room, image loads) post to the main looper, which the next test uses:
     * views of an activity left open would still be laid out then, before the next test has its application.
     */
    fun close() {
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    /** Closes the running activity as the system does, then starts the app again from the launcher. */
    fun restart(): MainActivity {
        close()
        settle(1000)
        return launch()
    }

    /** Recreates the running activity as the system does after a rotation, from the state it saved, and returns it. */
    fun recreate(): MainActivity {
        controller!!.recreate()
        settle(1000)
        return controller!!.get()
    }

    /** Runs the main looper for [millis] of clock time, giving background threads time to post back. */
    fun settle(millis: Long = 10_000) {
        repeat((millis / 500).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the main looper in short steps, giving background threads real time, until [done] holds; fails, naming
     * [what] it waited for, after [timeoutMillis] of real time.
     */
    fun settleUntil(what: String = "the app", timeoutMillis: Long = 60_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Gave up waiting for $what after $timeoutMillis ms")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Whether the main screen shows and has its list from the database: the screen shows its progress bar from the
     * moment it asks for the notes until they arrive from a background thread.
     */
    fun listLoaded(activity: MainActivity): Boolean {
        val main = currentFragment(activity) as? MainFragment ?: return false
        return main.isResumed && main.requireView().findViewById<View>(R.id.progressBar).visibility == View.GONE
    }

    /** Waits until the main screen shows and lists the stored notes, as [listLoaded] tells. */
    fun awaitList(activity: MainActivity) =
        settleUntil("the main screen to list the stored notes") { listLoaded(activity) }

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
