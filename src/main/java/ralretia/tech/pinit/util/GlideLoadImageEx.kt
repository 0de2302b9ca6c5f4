/*
 * Loads a path or URI string into an ImageView through Glide.
 */
package ralretia.tech.pinit.util

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.RequestManager

fun RequestManager.loadImage(pathOrUri: String, view: ImageView) {
    Log.d("TestLoad", "loadImage: $pathOrUri")
    if (pathOrUri.contains("//")) this
        .load(Uri.parse(pathOrUri))
        .into(view)
    else {
        load(pathOrUri).into(view)
    }
}
