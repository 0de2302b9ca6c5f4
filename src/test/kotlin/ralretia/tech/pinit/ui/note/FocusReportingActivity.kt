package ralretia.tech.pinit.ui.note

import android.app.Activity
import android.view.View
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity

/**
 * Robolectric's activity reports as current focus only a view a test sets; the platform reports the view that
 * has focus in the activity's window, which the note screen's text styles act on. This shadow reports it.
 */
@Implements(Activity::class)
class FocusReportingActivity : ShadowActivity() {
    @Implementation
    override fun getCurrentFocus(): View? = realActivity.window?.peekDecorView()?.findFocus()
}
