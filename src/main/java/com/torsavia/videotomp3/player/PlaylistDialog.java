/*
 * Shows the play queue as a full-width dialog at the bottom of the screen, where rows can be
 * tapped, deleted or dragged into a new order, and reports each outcome through PlaylistListener.
 * show stores the caller's list by reference and builds the dialog, adapter and drag helper on
 * first use; later calls reuse them. currentIndex marks the highlighted row, while delete and
 * scroll decisions read the player's own index from BackgroundPlayer. pendingPath carries the
 * current item's path from the start of a drag to onListChanged, so that its new index can be
 * reported.
 */
package com.torsavia.videotomp3.player;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.utils.Logs;
import com.torsavia.videotomp3.utils.widget.BarView;

import java.util.ArrayList;
import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.RecyclerSelectionHelper;

public class PlaylistDialog implements RecyclerSelectionHelper.ListCallback<PlayListBean>,
        View.OnClickListener {
    private final Context context;
    private Dialog dialog;
    private PlaylistAdapter adapter;
    private TextView countText;
    private TextView modeLabel;
    private ImageView modeIcon;
    private RecyclerView recyclerView;
    private ArrayList<PlayListBean> items;
    /**
     * The row drawn as current. It is changed by show, setCurrentIndex, taps, deletes and drags,
     * and read by onBindViewHolder.
     */
    private int currentIndex;
    /**
     * Path of the current item, recorded when a drag starts on its handle.
     */
    private String pendingPath;
    private PlaylistListener listener;

    public PlaylistDialog(Context context, PlaylistListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Called by RecyclerSelectionHelper when the list changes, with the list that helper holds;
     * that list replaces items.
     */
    @Override
    public void onListChanged(ArrayList<PlayListBean> data) {
        items = data;
        selectCurrentByPath();
    }

    // After a drag, find the item that was current before and report its new index
    private void selectCurrentByPath() {
        if (TextUtils.isEmpty(pendingPath) || items == null) {
            return;
        }
        // The first item with the same path wins, so with duplicate paths the earliest index is
        // reported. No match leaves currentIndex unchanged and reports nothing.
        for (int i = 0; i < items.size(); i++) {
            PlayListBean item = items.get(i);
            if (TextUtils.equals(item.getPath(), pendingPath)) {
                currentIndex = i;
                pendingPath = item.getPath();
                if (listener != null) {
                    listener.onItemSelected(currentIndex, pendingPath);
                }
                break;
            }
        }
    }

    // Scrolls so that the playing item ends up near the middle of the visible range
    private void scrollToCurrent() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        // Half the visible row count. For example, with rows 10 to 18 visible the offset is 4: a
        // current index of 15 aims at 19 and one of 5 aims at 1. scrollToPosition only scrolls
        // until the target is visible, which leaves the current row nearer the middle.
        int offset = (layoutManager.findLastVisibleItemPosition() - firstVisible) / 2;
        int targetPosition = BackgroundPlayer.getInstance().getCurrentIndex();
        if (targetPosition > firstVisible) {
            targetPosition += offset;
        } else if (targetPosition <= firstVisible) {
            targetPosition -= offset;
        }
        // The target is clamped into the adapter's range before scrolling.
        if (targetPosition < 0) {
            targetPosition = 0;
        }
        if (targetPosition > recyclerView.getAdapter().getItemCount() - 1) {
            targetPosition = recyclerView.getAdapter().getItemCount() - 1;
        }
        recyclerView.scrollToPosition(targetPosition);
    }

    /**
     * Modes 1 to 3 each have their own label and icon, and any other value falls back to a fourth
     * pair. Returns the label text, or an empty string when called before the first show has built
     * the views.
     */
    public String updateModeLabel(int mode) {
        if (modeLabel == null) {
            return "";
        }
        int labelResId;
        int iconResId;
        if (1 == mode) {
            labelResId = R.string.n8;
            iconResId = R.drawable.mx;
        } else if (2 == mode) {
            labelResId = R.string.n6;
            iconResId = R.drawable.mq;
        } else if (3 == mode) {
            labelResId = R.string.n7;
            iconResId = R.drawable.mu;
        } else {
            labelResId = R.string.n9;
            iconResId = R.drawable.mz;
        }
        String label = context.getResources().getString(labelResId);
        modeLabel.setText(label);
        modeIcon.setImageResource(iconResId);
        return label;
    }

    /**
     * Drops the dialog, so the next show builds a new one with a fresh adapter and drag helper.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the index; rows are redrawn by refresh or by the next show.
     */
    public void setCurrentIndex(int index) {
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
    }

    public void show(ArrayList<PlayListBean> data, int index, int mode) {
        items = data;
        currentIndex = index;
        // The dialog and its views are built only once. Width -1 is MATCH_PARENT and height -2 is
        // WRAP_CONTENT, so the dialog spans the screen width at the bottom.
        if (dialog == null) {
            View contentView = LayoutInflater.from(context)
                    .inflate(R.layout.c2, null, true);
            dialog = new AlertDialog.Builder(context)
                    .setTitle(null)
                    .setView(contentView)
                    .create();
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = -1;
            params.height = -2;
            params.windowAnimations = R.style.fn;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            countText = contentView.findViewById(R.id.a24);
            modeLabel = contentView.findViewById(R.id.a1y);
            modeIcon = contentView.findViewById(R.id.lk);
            contentView.findViewById(R.id.oi).setOnClickListener(this);

            recyclerView = contentView.findViewById(R.id.u9);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new PlaylistAdapter();
            // The drag helper is given the list as it is now, and after a reorder it hands its
            // list back through onListChanged.
            RecyclerSelectionHelper callback = new RecyclerSelectionHelper<>(adapter, items);
            callback.setListCallback(this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            adapter.setTouchHelper(itemTouchHelper);
            recyclerView.setAdapter(adapter);
        }
        // Posted so that the scroll runs after the list has been laid out and the visible
        // positions are known.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollToCurrent();
            }
        });
        dialog.show();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // For example, 12 items shows "(12)"; Locale.US keeps the digits ASCII.
        countText.setText(String.format(Locale.US, "(%d)", items.size()));
        updateModeLabel(mode);
    }

    /**
     * Only the close view is wired to this listener, and closing the dialog itself is left to the
     * listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.oi && listener != null) {
            listener.onCloseClicked();
        }
    }

    public interface PlaylistListener {
        /**
         * Called after the last row is deleted, just before the dialog dismisses itself.
         */
        void onListEmptied();

        /**
         * path is null when a row is tapped, and it is the item's path after a delete or a drag.
         */
        void onItemSelected(int index, String path);

        void onCloseClicked();
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener, View.OnTouchListener {
        private ItemTouchHelper touchHelper;

        @Override
        public int getItemCount() {
            // Zero rows until a list is set.
            return items != null ? items.size() : 0;
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.br, parent, false);
            return new PlaylistViewHolder(view);
        }

        public void setTouchHelper(ItemTouchHelper helper) {
            touchHelper = helper;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
            PlayListBean item = items.get(position);
            // Only the current row shows the bar, animated while the player is playing. Other rows
            // hide and stop it, because a recycled holder may still be running it.
            if (currentIndex == position) {
                viewHolder.playingBar.setVisibility(View.VISIBLE);
                if (BackgroundPlayer.getInstance().isPlaying()) {
                    viewHolder.playingBar.start();
                } else {
                    viewHolder.playingBar.stop();
                }
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.bj));
            } else {
                viewHolder.playingBar.setVisibility(View.GONE);
                viewHolder.playingBar.stop();
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.cl));
            }
            viewHolder.titleText.setText(item.getName());

            // The drag handle is tagged with the holder, for startDrag. The delete button and the
            // row are tagged with the position they were bound at.
            viewHolder.dragHandle.setTag(holder);
            viewHolder.dragHandle.setOnTouchListener(this);
            viewHolder.deleteButton.setTag(position);
            viewHolder.deleteButton.setOnClickListener(this);
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The delete button and the row share this listener, and the view id tells them apart.
            int position = (int) v.getTag();
            if (v.getId() == R.id.l3) {
                // Positions outside the list are ignored.
                if (position >= 0 && position < items.size()) {
                    Logs.logWithTag("BackgroundPlayer", "delete position=" + position
                            + ",currentPlayPosition=" + BackgroundPlayer.getInstance().getCurrentPosition());
                    items.remove(position);
                    if (countText != null) {
                        countText.setText(String.format(Locale.US, "(%d)", items.size()));
                    }
                    if (items.size() == 0) {
                        if (listener != null) {
                            listener.onListEmptied();
                        }
                        dismiss();
                    } else {
                        // A delete before the player's position shifts the index back, e.g. 4
                        // becomes 3, and never below 0. A delete after it leaves the index as it
                        // is. Deleting the current item keeps the index on the deleted slot, so
                        // the next item takes over.
                        if (position < BackgroundPlayer.getInstance().getCurrentIndex()) {
                            currentIndex = Math.max(currentIndex - 1, 0);
                        } else if (position > BackgroundPlayer.getInstance().getCurrentIndex()) {
                            // Nothing needs reporting to the listener here, so only the rows are
                            // redrawn.
                            notifyDataSetChanged();
                            return;
                        } else {
                            currentIndex = position;
                            // Deleting the current row when it is last wraps the index to 0. For
                            // example, with 5 rows and current 4, deleting 4 leaves 4 rows, so
                            // position 4 equals the size and the index becomes 0.
                            if (position == items.size()) {
                                currentIndex = 0;
                            }
                        }
                        if (listener != null) {
                            listener.onItemSelected(currentIndex, items.get(currentIndex).getPath());
                        }
                        notifyDataSetChanged();
                    }
                }
            } else {
                // Tapping the current row does nothing. Another row is reported with a null path
                // and is not redrawn here.
                if (position == currentIndex) {
                    return;
                }
                currentIndex = position;
                if (listener != null) {
                    listener.onItemSelected(currentIndex, null);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The drag starts on touch down on the handle, with no long press. Returning false
            // lets the touch go on to other handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && v.getId() == R.id.ll && touchHelper != null
                    && v.getTag() instanceof RecyclerView.ViewHolder) {
                // Remember the current item so its new index can be found after the drag
                if (currentIndex >= 0 && currentIndex < items.size()) {
                    pendingPath = items.get(currentIndex).getPath();
                }
                if (touchHelper != null) {
                    touchHelper.startDrag((RecyclerView.ViewHolder) v.getTag());
                }
            }
            return false;
        }
    }

    /**
     * Holds the four views of one row, looked up once for each created view.
     */
    private static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private final ImageView dragHandle;
        private final TextView titleText;
        private final ImageView deleteButton;
        private final BarView playingBar;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.ll);
            titleText = itemView.findViewById(R.id.a21);
            deleteButton = itemView.findViewById(R.id.l3);
            playingBar = itemView.findViewById(R.id.cq);
        }
    }
}
