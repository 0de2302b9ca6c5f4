/*
 * Posts a HideBlur event on the default EventBus each time it is invoked.
 */
package ralretia.tech.pinit.ui.note

import org.greenrobot.eventbus.EventBus

import ralretia.tech.pinit.models.Events

object HideBlurAction : () -> Unit {
    override fun invoke() {
        EventBus.getDefault().post(Events.HideBlur())
    }
}
