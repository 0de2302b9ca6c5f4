/*
 * Dialog callback that posts a HideBlur event on the default EventBus, then plays a 700 ms
 * TakingOff animation on the dialog window's decor view.
 */
package ralretia.tech.pinit.ui.note

import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import org.greenrobot.eventbus.EventBus

import ralretia.tech.pinit.models.Events

object HideBlurTakingOff : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        EventBus.getDefault().post(Events.HideBlur())

        YoYo.with(Techniques.TakingOff)
            .duration(700)
            .playOn(dialog.window?.decorView)
    }
}
