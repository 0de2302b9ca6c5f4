/*
 * Returns a "PinIt" folder under the app's external music directory, creating it on first use; a
 * mutable global flag sits alongside.
 */
package ralretia.tech.pinit.util

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File

object FileExtensions {
    var checkLoadIap = false

    fun getMusicAppStorageDir(context: Context): File {
        val musicAppStoragePath =
            File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "PinIt")
        if (musicAppStoragePath.exists()) {
            return musicAppStoragePath
        }
        // A failed mkdirs is only logged, so callers still get the path and must not assume it
        // exists.
        if (musicAppStoragePath.mkdirs()) {
            Log.d("AppDebug", "getMusicAppStorageDir: ok")
        } else {
            Log.d("AppDebug", "getMusicAppStorageDir: fail")
        }

        return musicAppStoragePath
    }
}
