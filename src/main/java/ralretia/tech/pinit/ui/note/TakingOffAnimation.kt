/*
 * Dialog callback that plays a 700 ms TakingOff animation on the dialog window's decor view;
 * unlike HideBlurTakingOff it posts no HideBlur event.
 */
package ralretia.tech.pinit.ui.note

import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

object TakingOffAnimation : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        YoYo.with(Techniques.TakingOff)
            .duration(700)
            .playOn(dialog.window?.decorView)
    }
}
