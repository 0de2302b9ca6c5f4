package ralretia.tech.pinit.ui.note

import androidx.recyclerview.widget.RecyclerView

object ClearFocusOnRecycle : RecyclerView.RecyclerListener {
    override fun onViewRecycled(it: RecyclerView.ViewHolder) {
        it.itemView.run {
            // Drops focus from a recycled row, so a reused view starts unfocused.
            if (hasFocus()) {
                this.clearFocus()
            }
        }
    }
}
