/*
 * Host callbacks to check or request permissions and to show or hide the keyboard.
 */
package ralretia.tech.pinit.ui

interface DataStateChangeListener {

    fun requestReadWritePermission() : Boolean

    fun requestCameraPermission() : Boolean

    fun requestRecordAudioPermission() : Boolean

    fun showKeyboard(isShow: Boolean)
}
