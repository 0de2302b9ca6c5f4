package ralretia.tech.pinit

import android.os.Looper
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

    /** Settles in 500 ms steps until [done] holds (background work has posted back), failing after [maxMillis]. */
    fun settleUntil(maxMillis: Long = 20_000, done: () -> Boolean) {
        var left = maxMillis
        while (!done()) {
            check(left > 0) { "still waiting after $maxMillis ms" }
            settle(500)
            left -= 500
        }
    }

    fun currentFragment(activity: MainActivity): Fragment {
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!
        return navHost.childFragmentManager.primaryNavigationFragment!!
    }
}
