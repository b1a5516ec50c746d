package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ItemTouchHelper callback that reorders a list by dragging rows up and down. Drags start from a
 * row's handle (ViewHolderCallback), not by long press; when a drag that moved rows ends, the
 * reordered list is reported through ListCallback.
 */
public class RecyclerSelectionHelper<T> extends ItemTouchHelper.Callback {
    private final RecyclerView.Adapter<?> adapter;
    private List<T> data;
    private ListCallback<T> listCallback;
    private boolean moved;

    public RecyclerSelectionHelper(RecyclerView.Adapter<?> adapter, List<T> data) {
        this.adapter = adapter;
        this.data = data;
    }

    public void setListCallback(ListCallback<T> listCallback) {
        this.listCallback = listCallback;
    }

    /** The list the rows show, reordered in place by drags. */
    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (data == null || from < 0 || to < 0 || from >= data.size() || to >= data.size()) {
            return false;
        }
        // Moving step by step keeps the order of the rows passed over.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            moved = false;
            if (listCallback != null && data != null) {
                listCallback.onListChanged(data instanceof ArrayList ? (ArrayList<T>) data : new ArrayList<>(data));
            }
        }
    }

    /** Starts a drag of the row whose handle was touched. */
    public interface ViewHolderCallback {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /** The list after a drag reordered it. */
    public interface ListCallback<T> {
        void onListChanged(ArrayList<T> list);
    }
}
