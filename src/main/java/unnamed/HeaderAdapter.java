package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with an optional header row (H) above a list of data rows (T). F is the
 * type of an optional footer, unused by the present subclasses. Positions passed to the subclass
 * are adapter positions; getItem turns one into its data row.
 */
public abstract class HeaderAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;

    private H header;
    private List<T> data = new ArrayList<>();

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    public void setHeader(H header) {
        this.header = header;
    }

    public H getHeader() {
        return header;
    }

    public boolean hasHeader() {
        return header != null;
    }

    /** null counts as an empty list, so getData never returns null. */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return data;
    }

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    /** The data row at an adapter position. */
    public T getItem(int position) {
        return data.get(hasHeader() ? position - 1 : position);
    }

    /** Rebinds the header row. */
    public void notifyHeaderChanged() {
        if (hasHeader()) {
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, viewType) : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }
}
