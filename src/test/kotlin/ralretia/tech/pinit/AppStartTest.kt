/*
 * Starts the app under Robolectric through AppDriver and checks that the main screen lists the
 * sample notes stored on a first start.
 */
package ralretia.tech.pinit

import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ralretia.tech.pinit.ui.main.MainFragment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Closes the activity after each test, so its background posts don't reach the next one.
     */
    @After
    fun closeApp() = AppDriver.close()

    @Test
    fun firstStartSeedsSampleNotesAndListsThem() {
        val activity = AppDriver.launch()
        val fragment = AppDriver.currentFragment(activity)
        assertTrue(fragment is MainFragment)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Two is the number of sample notes a first start stores.
        assertEquals(2, list.adapter!!.itemCount)
    }
}
