/*
 * Advances the ViewPager one page each time the timer fires and wraps back to the first page after
 * the last slider. The task runs on the timer's thread and posts the page change to the UI thread.
 */
package ralretia.tech.pinit.ui.main

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import java.util.ArrayList
import java.util.TimerTask
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Slider

class SliderTimer(
    private val view: View,
    private val activity: Activity,
    private val list: MutableList<Slider>
) : TimerTask() {
    override fun run() {
        // When the pager is no longer in the view, this run does nothing.
        if (view.findViewById<ViewPager?>(R.id.viewPager) == null) return
        activity.runOnUiThread {
            // With 3 sliders, the pages step 0, 1, 2 and then back to 0.
            if (view.findViewById<ViewPager>(R.id.viewPager).currentItem < list.size - 1) {
                view.findViewById<ViewPager>(R.id.viewPager).currentItem =
                    view.findViewById<ViewPager>(R.id.viewPager).currentItem + 1
            } else {
                view.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            }
        }
    }
}
