/*
 * Callback contract reporting that a list item moved between two positions.
 */
package ralretia.tech.pinit.util

interface ItemTouchListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
