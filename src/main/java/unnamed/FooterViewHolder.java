package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Empty footer row at the end of a list (keeps the last row clear of floating views).
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    public final View footerView;

    public FooterViewHolder(View view) {
        super(view);
        this.footerView = view;
    }
}
