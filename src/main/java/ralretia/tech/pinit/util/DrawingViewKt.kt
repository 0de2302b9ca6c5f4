@file:JvmName("DrawingViewKt")

package ralretia.tech.pinit.util

/**
 * Painting kiểu vẽ nào
 * */

const val PAINT_PENCIL: Int = 0
/**
 * Passed as type to DrawingView.setStrokeWidth. Only PAINT_MARKER changes stroke building there.
 */
const val PAINT_MARKER: Int = 1
const val PAINT_ERASE: Int = 2
const val PAINT_COLOR_PICKER: Int = 3
