package app.fileutility.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch callback that holds the priority list fragment that created it.
 */
public class PriorityTouchCallback extends ItemTouchHelper.Callback {

    public final PriorityListFragment owner;

    public PriorityTouchCallback(PriorityListFragment priorityListFragment) {
        owner = priorityListFragment;
    }

    /** Entries are dragged up or down; nothing is swiped. */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * Swaps the dragged entry with the one it moved onto in the adapter's arrays, so the new order
     * carries on to the saved list.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        swap(FileListAdapter.names, from, to);
        swap(FileListAdapter.packageNames, from, to);
        swap(FileListAdapter.descriptions, from, to);
        owner.adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    private static void swap(String[] items, int from, int to) {
        String item = items[from];
        items[from] = items[to];
        items[to] = item;
    }
}
