/*
 * Feeds a ViewPager from the slider list: each position gets a freshly inflated page filled from
 * that slider, and the page view doubles as its key.
 */
package ralretia.tech.pinit.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Slider

/**
 * One page per slider: its image above its text.
 */
class SliderPagerAdapter(
    private val context: Context,
    private val list: MutableList<Slider>
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without attaching, so the addView below is the single point where the page
        // joins the container.
        val view = LayoutInflater.from(context).inflate(R.layout.item_slider, container, false)
        view.findViewById<ImageView>(R.id.ivSlider).setImageResource(list[position].img)
        view.findViewById<TextView>(R.id.tvSlider).text = list[position].text
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key from instantiateItem is the page view itself, so a match is that same view.
        return view == `object`
    }
}
