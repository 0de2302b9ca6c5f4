package ralretia.tech.pinit

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import app.example.note.SendMailServer
import com.facebook.internal.FacebookInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import ralretia.tech.pinit.ui.MainActivity

/**
 * Starts the app under Robolectric, its host here, as the launcher opens it, and prints each screen it reaches: the
 * current destination and the texts shown. Not a test (surefire's default pattern leaves it out); the README says how
 * to run it. The "forgot passcode" mail goes to the local stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val mailServer = SendMailServer(0)
        System.setProperty("pinit.api.url", mailServer.baseUrl())
        // Frames come only as the clock moves on, so the splash is seen before its delay ends
        ShadowChoreographer.setPaused(true)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        printScreen(activity)
        AppDriver.settle()
        printScreen(activity)
        mailServer.stop()
    }

    private fun printScreen(activity: MainActivity) {
        val destination = activity.findNavController(R.id.fragmentContainerView).currentDestination!!
        println("== " + activity.resources.getResourceEntryName(destination.id))
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
