/*
 * Declares two callbacks, one for dismissal and one for a positive click.
 */
package ralretia.tech.pinit.ui.common

interface DialogYesNoCallbackInterface {
    fun onDismiss()
    fun onPositiveClick()
}
