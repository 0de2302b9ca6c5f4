package ralretia.tech.pinit.util

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Moves a dragged line up or down, with no swipe. The rows follow the finger on screen; when the line is dropped
 * somewhere else, the whole move is reported once through listener, which then stores and shows the new order.
 */
class ItemMoveCallback(private val listener: ItemTouchListener) : ItemTouchHelper.Callback() {
    private var fromPosition = RecyclerView.NO_POSITION

    // The adapter's long press starts the drag
    override fun isLongPressDragEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (fromPosition == RecyclerView.NO_POSITION) fromPosition = viewHolder.adapterPosition
        recyclerView.adapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val toPosition = viewHolder.adapterPosition
        if (fromPosition != RecyclerView.NO_POSITION && toPosition != RecyclerView.NO_POSITION && toPosition != fromPosition) {
            listener.onItemMove(fromPosition, toPosition)
        }
        fromPosition = RecyclerView.NO_POSITION
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
