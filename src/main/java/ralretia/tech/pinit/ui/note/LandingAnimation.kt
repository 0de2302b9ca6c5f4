/*
 * Dialog callback that plays a 700 ms Landing animation on the dialog window's decor view, posting
 * no event.
 */
package ralretia.tech.pinit.ui.note

import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

object LandingAnimation : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        YoYo.with(Techniques.Landing)
            .duration(700)
            .playOn(dialog.window?.decorView)
    }
}
