/*
 * A policy screen whose only action is the back arrow, which pops the navigation stack; both swipe
 * directions report disabled and their handlers do nothing.
 */
package ralretia.tech.pinit.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import ralretia.tech.pinit.R
import ralretia.tech.pinit.ui.BaseFragment
import ralretia.tech.pinit.util.setPreventDoubleClick

class PolicyFragment : BaseFragment(R.layout.fragment_policy) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Unlike NoteViewFragment, going back here logs no analytics event.
        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300L) {
            findNavController().popBackStack()
        }
    }

    override fun disableSwipeRight(): Boolean {
        return true
    }

    override fun disableSwipeLeft(): Boolean {
        return true
    }

    override fun onSwipeLeft() {

    }

    override fun onSwipeRight() {

    }
}
