/*
 * Holds a path with its stroke color, size and style, plus optional marker path settings that
 * default to null.
 */
package ralretia.tech.pinit.util

import android.graphics.Paint
import android.graphics.Path

data class MyPath(
        val path: Path,
        val color: Int,
        val size: Float,
        val style: Paint.Style,
        val markerPath: Path? = null,
        val markerColor: Int? = null,
        val markerSize: Float? = null,
        val markerStyle: Paint.Style? = null
)
