/*
 * Base for fragments that react to sideways swipes detected by the host activity. Once the view
 * exists, it observes the activity-scoped swipe signals for the view's lifetime. It calls the
 * subclass handler unless the subclass disables that direction.
 */
package ralretia.tech.pinit.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import ralretia.tech.pinit.viewmodels.CommonViewModel

abstract class BaseFragment(@LayoutRes layout: Int) : Fragment(layout){

    val commonViewModel: CommonViewModel by activityViewModels()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        commonViewModel.swipeLeft.observe(viewLifecycleOwner){
            it?.let {
                // The signal is cleared before handling, so a recreated view, which would receive
                // the last value again, doesn't repeat the swipe; the stored null is skipped by
                // it?.let.
                commonViewModel.setSwipeLeft(null)
                if(!disableSwipeLeft())
                    onSwipeLeft()
            }
        }

        commonViewModel.swipeRight.observe(viewLifecycleOwner){
            it?.let {
                commonViewModel.setSwipeRight(null)
                if(!disableSwipeRight())
                    onSwipeRight()
            }
        }
    }


    abstract fun onSwipeLeft()

    abstract fun onSwipeRight()

    abstract fun disableSwipeLeft(): Boolean

    abstract fun disableSwipeRight(): Boolean
}
