/*
 * Clears focus from a recycled row's view, so a reused view does not start out focused.
 */
package ralretia.tech.pinit.ui.note

import androidx.recyclerview.widget.RecyclerView

object ClearFocusOnRecycle : RecyclerView.RecyclerListener {
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder.itemView.run {
            if (hasFocus()) {
                this.clearFocus()
            }
        }
    }
}
