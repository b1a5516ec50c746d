/*
 * Shows a bottom-anchored dialog listing the files the user has picked, where rows can be
 * reordered by dragging, removed, or tapped to preview audio before confirming. The constructor
 * copies the incoming selection, which is an ordered list in mode 12 or a path set in mode 11.
 * buildItems then resolves each selected path to a MediaFileInfo by searching tracks,
 * selectedItems and otherItems in turn. show() inflates the layout, sizes the window, and attaches
 * MediaAdapter and an ItemTouchHelper driven by RecyclerSelectionHelper, all working over the
 * shared items list. Drags report through listCallback and removals through removeItem, and both
 * keep the selection in step; the confirm button passes the selection and tracks to the listener
 * only when something changed.
 */
package com.torsavia.videotomp3.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.MediaFileInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.utils.SafeLinearLayoutManager;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.CircleTransform;
import unnamed.DisplayUtils;
import unnamed.FormatUtils;
import unnamed.ImageKeyFetcher;
import unnamed.StringUtils;
import unnamed.RecyclerSelectionHelper;
import unnamed.RingtoneUtils;
import unnamed.SelectedFileInfo;

public class MediaPickerDialog {
    private final Context context;
    /**
     * Stays null when buildItems gets a null or empty selectedItems, and show() then returns
     * without opening anything.
     */
    private ArrayList<MediaFileInfo> items;
    /**
     * Set by any drag reorder or removal and reset each time show() opens the dialog; the confirm
     * button forwards results only while it is true.
     */
    private boolean changed = false;
    /**
     * Filled only in mode 11; as a LinkedHashSet it iterates in insertion order, which buildItems
     * uses as the row order.
     */
    private Set<String> selectedPaths;
    /**
     * Filled only in mode 12; its order is the row order, and the constructor renumbers each
     * entry's select index to its position.
     */
    private List<SelectedFileInfo> selectedList;
    private AlertDialog dialog;
    private TextView countView;
    private final int mode;
    private MediaAdapter adapter;
    private com.torsavia.videotomp3.picker.MediaPickerDialog.SelectionListener listener;
    /**
     * Null unless the constructor received a non-empty tracks list; removeTrack drops entries as
     * rows are removed, so the list handed to the listener matches the remaining rows.
     */
    private List<TrackInfo> tracks;
    private ItemTouchHelper touchHelper;
    private View contentView;

    /**
     * Called with the reordered list after a drag, and rebuilds the selection from it so the saved
     * order follows the visible order.
     */
    private final RecyclerSelectionHelper.ListCallback<MediaFileInfo> listCallback
            = new RecyclerSelectionHelper.ListCallback<MediaFileInfo>() {
        @Override
        public void onListChanged(ArrayList<MediaFileInfo> list) {
            changed = true;
            if (mode == 12) {
                // In mode 12 the list is rebuilt from scratch, with each entry taking its select
                // time, path and index from the item at that position in the new list.
                selectedList.clear();
                for (int i = 0; i < list.size(); i++) {
                    MediaFileInfo info = list.get(i);
                    selectedList.add(new SelectedFileInfo(info.getSelectTime(), info.getFilePath(), info.getSelectIndex()));
                }
            } else if (mode == 11) {
                // Clearing and re-adding makes the LinkedHashSet's iteration order match the new
                // row order.
                selectedPaths.clear();
                for (MediaFileInfo info : list) {
                    selectedPaths.add(info.getFilePath());
                }
            }
        }
    };

    /**
     * Lets a press on a row's drag handle start an ItemTouchHelper drag; does nothing before
     * show() has created touchHelper.
     */
    private RecyclerSelectionHelper.ViewHolderCallback viewHolderCallback = new RecyclerSelectionHelper.ViewHolderCallback() {

        @Override
        public void onStartDrag(RecyclerView.ViewHolder source) {
            if (null != touchHelper) {
                touchHelper.startDrag(source);
            }
        }
    };

    /**
     * Copies the inputs so the dialog edits its own lists. In mode 12 selectedList must be
     * non-null, and in mode 11 selectedPaths must be non-null. In mode 12 the SelectedFileInfo
     * objects themselves are added, not copied, so renumbering them with setSelectIndex also
     * changes the caller's entries.
     */
    public MediaPickerDialog(Context context, int mode, Set<String> selectedPaths, List<SelectedFileInfo> selectedList, List<MediaFileInfo> selectedItems, List<MediaFileInfo> otherItems, List<TrackInfo> tracks) {
        this.context = context;
        this.mode = mode;
        if (tracks != null && tracks.size() > 0) {
            this.tracks = new ArrayList<>();
            this.tracks.addAll(tracks);
        }
        if (mode == 12) {
            this.selectedList = new ArrayList<>();
            for (int i = 0; i < selectedList.size(); i++) {
                SelectedFileInfo info = selectedList.get(i);
                info.setSelectIndex(i);
                this.selectedList.add(info);
            }
        } else if (mode == 11) {
            this.selectedPaths = new LinkedHashSet<>();
            this.selectedPaths.addAll(selectedPaths);
        }
        buildItems(selectedItems, otherItems);
    }

    // Builds the list in selection order, looking each path up in tracks, selected items and other items.
    private void buildItems(List<MediaFileInfo> selectedItems, List<MediaFileInfo> otherItems) {
        // A null or empty selectedItems ends the build early, even if tracks or otherItems could
        // match some paths.
        if (null == selectedItems || selectedItems.size() == 0) {
            return;
        }
        items = new ArrayList<>();
        // For each selected path the three sources are searched in turn, and each source adds at
        // most its first match. A path found in two sources therefore yields two rows.
        if (mode == 12) {
            for (int i = 0; i < selectedList.size(); i++) {
                SelectedFileInfo info = selectedList.get(i);
                String path = info.getPath();
                if (null != tracks) {
                    for (TrackInfo track : tracks) {
                        if (path.equals(track.localFilePath)) {
                            MediaFileInfo mediaInfo = toMediaInfo(track, i, info.getSelectTime());
                            items.add(mediaInfo);
                            break;
                        }
                    }
                }
                if (selectedItems.size() > 0) {
                    for (MediaFileInfo item : selectedItems) {
                        if (path.equals(item.getFilePath())) {
                            // The same object is already in items when a path occurs twice in
                            // selectedList; copying it gives each row its own select index and
                            // time.
                            if (items.contains(item)) {
                                item = item.copy();
                            }
                            item.setSelectIndex(i);
                            item.setSelectTime(info.getSelectTime());
                            items.add(item);
                            break;
                        }
                    }
                }
                if (otherItems != null && otherItems.size() > 0) {
                    for (MediaFileInfo info2 : otherItems) {
                        if (path.equals(info2.getFilePath())) {
                            // Entries from otherItems are updated and added in place, without
                            // copying.
                            info2.setSelectIndex(i);
                            info2.setSelectTime(info.getSelectTime());
                            items.add(info2);
                            break;
                        }
                    }
                }
            }
        } else if (mode == 11) {
            // Mode 11 walks the set in insertion order; rows built from tracks get index 0 and
            // time 0, and the other sources' items are added unchanged.
            for (String path : selectedPaths) {
                if (null != tracks) {
                    for (TrackInfo track : tracks) {
                        if (path.equals(track.localFilePath)) {
                            MediaFileInfo info = toMediaInfo(track, 0, 0);
                            items.add(info);
                            break;
                        }
                    }
                }
                if (selectedItems.size() > 0) {
                    for (MediaFileInfo item : selectedItems) {
                        if (path.equals(item.getFilePath())) {
                            items.add(item);
                            break;
                        }
                    }
                }
                if (otherItems != null && otherItems.size() > 0) {
                    for (MediaFileInfo info : otherItems) {
                        if (path.equals(info.getFilePath())) {
                            items.add(info);
                            break;
                        }
                    }
                }
            }
        }
    }

    // Wraps the content unless it would be taller than 70% of the screen.
    private int calcHeight() {
        int px = (int) (DisplayUtils.getScreenHeight(context) * 0.7f);
        // Example: if 72 dp comes to 216 px and 64 dp to 192 px on a 2000 px screen, ten rows need
        // 2160 + 192 = 2352 px, which exceeds the 1400 px cap, so 1400 is returned.
        int tLen = DisplayUtils.dpToPx(context, 64f);
        int len = items.size() * DisplayUtils.dpToPx(context, 72f);
        if (len + tLen <= px) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return px;
    }

    /**
     * Handles a row's remove button. It pauses the preview if that file is the current one, then
     * drops the row, its track and its selection entry, and finally updates the count. A null
     * list, a null item or a position past the end is ignored.
     */
    private void removeItem(MediaFileInfo info, int position) {
        if (items == null || info == null || position >= items.size()) {
            return;
        }

        if (info.getFilePath().equalsIgnoreCase(adapter.getCurrentPath())) {
            adapter.pausePlayer();
        }
        changed = true;
        items.remove(position);
        // Rebinding every row also refreshes the position tags that later clicks read, since
        // positions after the removed row have shifted.
        adapter.notifyDataSetChanged();

        removeTrack(info.getFilePath());

        if (mode == 12) {
            if (selectedList != null) {
                // Matches on both select index and path, because the same path can appear more
                // than once in mode 12; the loop keeps the last match.
                int index = -1;
                for (int i = 0; i < selectedList.size(); i++) {
                    SelectedFileInfo itemInfo = selectedList.get(i);
                    if (itemInfo.getSelectIndex() == info.getSelectIndex() && itemInfo.getPath().equals(info.getFilePath())) {
                        index = i;
                    }
                }
                if (index > -1) {
                    selectedList.remove(index);
                }
            }
        } else if (mode == 11) {
            if (selectedPaths != null) {
                selectedPaths.remove(info.getFilePath());
            }
        }
        // Keeps the header count equal to the number of rows left.
        countView.setText(String.format(Locale.US, "%d %s", items.size(), context.getString(R.string.o3)));
    }

    /**
     * Removes only the first track whose localFilePath equals the path exactly, case-sensitively.
     */
    private void removeTrack(String path) {
        if (tracks == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < tracks.size(); i++) {
            TrackInfo trackInfo = tracks.get(i);
            if (trackInfo.localFilePath.equals(path)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            tracks.remove(index);
        }
    }

    /**
     * Creates a new MediaFileInfo on each call, so every row built from a track is a distinct
     * object.
     */
    private MediaFileInfo toMediaInfo(TrackInfo track, int position, long modifyDate) {
        MediaFileInfo info = new MediaFileInfo();
        info.setFilePath(track.localFilePath);
        info.fileSize = track.fileLength;
        info.setMetadata(new MetadataInfo(track.duration));
        info.setSourceType(3);
        info.setSelectIndex(position);
        info.setSelectTime(modifyDate);
        return info;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Opens nothing when buildItems produced no rows. Each call builds a new dialog, adapter,
     * player and touch helper.
     */
    public void show() {
        if (items == null || items.size() <= 0) {
            return;
        }
        // Edits are tracked per showing, so confirming without any change sends nothing to the
        // listener.
        changed = false;
        contentView = LayoutInflater.from(context).inflate(R.layout.cb, null);
        final Window window;
        dialog = new AlertDialog.Builder(context)
                .setTitle(null)
                .setView(contentView)
                .create();

        window = dialog.getWindow();
        // Removing the decor padding and setting full width lets the sheet reach the screen edges
        // at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // This is only the first guess at the height; the layout listener below corrects it once
        // the content is measured.
        wlp.height = calcHeight();
        wlp.windowAnimations = R.style.fn;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // Releasing the player on dismiss stops the preview however the dialog closes, including a
        // back press or a touch outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != adapter) {
                    adapter.releasePlayer();
                }
            }
        });

        // Runs after every layout, because the measured height changes as rows are removed.
        // Content taller than 70% of the screen is capped, shorter content wraps, and content
        // exactly at the cap leaves the size unchanged.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = contentView.getMeasuredHeight();
                int px = (int) (DisplayUtils.getScreenHeight(context) * 0.7f);
                if (h > px) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, px);
                } else if (h < px) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        (contentView.findViewById(R.id.kv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes in either case; without a change, or without a listener,
                // nothing is reported.
                if (listener != null && changed) {
                    listener.onConfirm(mode, selectedPaths, selectedList, tracks);
                }
                dialog.dismiss();
            }
        });

        countView = contentView.findViewById(R.id.a2o);
        countView.setText(String.format(Locale.US, "%d %s", items.size(), context.getString(R.string.o3)));

        RecyclerView recyclerView = contentView.findViewById(R.id.u9);
        recyclerView.setLayoutManager(new SafeLinearLayoutManager(MyApplication.getAppContext()));
        adapter = new MediaAdapter(context);
        recyclerView.setAdapter(adapter);

        // The helper and the adapter share the same items list, so drag moves reorder the very
        // rows that removeItem and the confirm button later read.
        RecyclerSelectionHelper<MediaFileInfo> recyclerSelectionHelper = new RecyclerSelectionHelper<>(adapter, items);
        recyclerSelectionHelper.setListCallback(listCallback);
        adapter.setTouchCallback(viewHolderCallback);
        touchHelper = new ItemTouchHelper(recyclerSelectionHelper);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Receives the edited selection. At most one of selectedPaths and selectedList is non-null,
     * according to the mode, and tracks may be null.
     */
    interface SelectionListener {
        void onConfirm(int mode, Set<String> selectedPaths, List<SelectedFileInfo> selectedList, List<TrackInfo> tracks);
    }

    /**
     * Binds rows, handles taps on rows and on remove buttons, and starts drags from the handle. As
     * the player's PlaybackListener it rebinds rows when the playing source changes.
     */
    public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnTouchListener, PreviewPlayer.PlaybackListener {
        private PreviewPlayer player;
        /**
         * Path of the row last tapped for preview; compared without regard to case.
         */
        private String selectedPath;
        private RecyclerSelectionHelper.ViewHolderCallback dragListener;

        /**
         * Four row thumbnails chosen by position modulo four.
         */
        private final Drawable[] placeholders;

        MediaAdapter(Context context) {
            player = new PreviewPlayer(context, this);
            placeholders = new Drawable[]{
                    context.getResources().getDrawable(R.drawable.es),
                    context.getResources().getDrawable(R.drawable.et),
                    context.getResources().getDrawable(R.drawable.eu),
                    context.getResources().getDrawable(R.drawable.ev),
            };
        }

        /**
         * Linear search of items, ignoring case; returns -1 for a null path or when no row
         * matches.
         */
        private int indexOfPath(String path) {

            int index = -1;

            if (path != null) {
                Iterator iterator = items.iterator();

                while (iterator.hasNext()) {
                    MediaFileInfo itemInfo = (MediaFileInfo) iterator.next();
                    index += 1;
                    if (path.equalsIgnoreCase(itemInfo.getFilePath())) {
                        return index;
                    }
                }
            }

            return -1;
        }

        /**
         * Marks the row at position as selected and clears every other row; a position outside the
         * list clears them all.
         */
        private void selectPosition(int position) {
            int i = 0;
            for (int size = items.size(); i < size; ++i) {
                items.get(i).setSelected(position == i);
            }
        }

        /**
         * Skips the full rebind when the tapped row is already both current and selected.
         */
        private void selectItem(MediaFileInfo info, int position) {
            if (info.getFilePath().equalsIgnoreCase(selectedPath) && info.isSelected()) {
                return;
            }

            selectedPath = info.getFilePath();
            selectPosition(position);
            notifyDataSetChanged();
        }

        /**
         * Rebinds all rows only when the reported source is a path in the list; empty or unknown
         * names are ignored.
         */
        @Override
        public void onSourceChanged(String name, String extra) {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            int position = indexOfPath(name);
            if (position != -1) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getCurrentPath() {
            return selectedPath;
        }

        public void pausePlayer() {
            if (player != null) {
                player.pauseIfPlaying();
            }
        }

        /**
         * Nulls the player after releasing it, so later pausePlayer calls do nothing.
         */
        public void releasePlayer() {
            if (player == null) {
                return;
            }
            player.release();
            player = null;
        }

        void setTouchCallback(RecyclerSelectionHelper.ViewHolderCallback callback) {
            this.dragListener = callback;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MediaFileInfo info = items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            // A duration of zero or less marks the row as unplayable: its text is greyed, it gets
            // a fixed icon, its status icon is hidden, and y5 is tagged false so taps are ignored.
            int resId = 0;
            if (info.getDuration() <= 0) {
                resId = R.string.dn;
            }

            itemViewHolder.titleView.setText(info.getFileName());

            if (resId == 0) {

                itemViewHolder.durationView.setText(FormatUtils.formatDuration(info.getDuration()));
                itemViewHolder.durationView.append(" | ");
                itemViewHolder.durationView.append(StringUtils.formatSize(info.fileSize));

                itemViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.cl));
                itemViewHolder.durationView.setTextColor(context.getResources().getColor(R.color.br));
                // Example: the row at position 5 shows placeholders[1], since 5 % 4 = 1.
                itemViewHolder.thumbView.setImageDrawable(placeholders[position % placeholders.length]);

                Glide.with(context)
                        .asBitmap()
                        .load(info.getFilePath())
                        .centerCrop()
                        .transform(new CircleTransform(context))
                        .signature(new ImageKeyFetcher(info.getFilePath(), MyApplication.getAppContext()))
                        .placeholder(RingtoneUtils.getDefaultCover(info.getFilePath()))
                        .into(new BitmapImageViewTarget(itemViewHolder.iconView) {
                            // Wraps the loaded bitmap in a circular RoundedBitmapDrawable before
                            // showing it.
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable rd = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                rd.setCircular(true);
                                itemViewHolder.iconView.setImageDrawable(rd);
                            }
                        });

                itemViewHolder.statusIcon.setVisibility(View.VISIBLE);
                itemViewHolder.itemRow.setTag(R.id.y5, true);
            } else {
                itemViewHolder.durationView.setText(resId);
                itemViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.cr));
                itemViewHolder.durationView.setTextColor(context.getResources().getColor(R.color.cr));
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.j9)
                        .centerCrop()
                        .transform(new CircleTransform(context))
                        .error(R.drawable.j9)
                        .into(itemViewHolder.iconView);
                itemViewHolder.statusIcon.setVisibility(View.GONE);
                itemViewHolder.itemRow.setTag(R.id.y5, false);
            }

            // Tags carry the item and its current position so the shared onClick can tell which
            // row and which action was hit; every bind refreshes them.
            itemViewHolder.removeButton.setTag(info);
            itemViewHolder.removeButton.setTag(R.id.yb, position);
            itemViewHolder.removeButton.setOnClickListener(this);

            // The drag handle carries its own holder so onTouch can pass it to the drag callback.
            itemViewHolder.dragHandle.setTag(itemViewHolder);
            itemViewHolder.dragHandle.setOnTouchListener(this);

            itemViewHolder.statusIcon.setTag(R.id.yc, itemViewHolder.progressView);
            itemViewHolder.itemRow.setTag(R.id.yb, position);
            itemViewHolder.itemRow.setTag(R.id.y8, itemViewHolder.statusIcon);
            itemViewHolder.itemRow.setTag(info);

            // Only the row that is both the current path and selected gets live player UI. Every
            // other row is reset, because a recycled view may still show another row's progress.
            if (info.getFilePath().equalsIgnoreCase(selectedPath) && info.isSelected()) {
                player.refreshUI(itemViewHolder.statusIcon, null, info);
                itemViewHolder.progressView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.statusIcon.setImageResource(R.drawable.lq);
                itemViewHolder.progressView.setCurrentProgress(0.0f);
                itemViewHolder.progressView.reset();
                itemViewHolder.progressView.setVisibility(View.GONE);
            }

            itemViewHolder.itemRow.setOnClickListener(this);
        }

        /**
         * One listener serves both row taps and remove buttons, which are told apart by view id;
         * views without an item tag are ignored.
         */
        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof MediaFileInfo)) {
                return;
            }

            MediaFileInfo info = ((MediaFileInfo) v.getTag());
            if (v.getId() == R.id.ux) {
                // Rows bound as unplayable carry false here, so tapping them does nothing.
                boolean isAccessCompat = (boolean) v.getTag(R.id.y5);
                if (!isAccessCompat) {
                    return;
                }
                // Tapping a row that is not yet selected resets the player before switching, so
                // the previous preview stops.
                if (!info.isSelected()) {
                    player.resetPlayer();
                }
                ImageView statusIcon = (ImageView) v.getTag(R.id.y8);
                int position = (int) v.getTag(R.id.yb);
                selectItem(info, position);
                // The status icon is tagged with the tapped item before it is handed to
                // player.onClick.
                statusIcon.setTag(info);
                player.onClick(statusIcon);
            } else if (v.getId() == R.id.dd) {
                int position = (int) v.getTag(R.id.yb);
                removeItem(info, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.d8, parent, false);
            return new ItemViewHolder(itemView);
        }

        /**
         * Starts a drag as soon as the handle is pressed; returning false leaves the event to
         * other handlers.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (null != dragListener) {
                    dragListener.onStartDrag((RecyclerView.ViewHolder) v.getTag());
                }
            }
            return false;
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView durationView;
        final TextView titleView;
        final ImageView iconView;
        final ImageView thumbView;
        final ImageView removeButton;
        final ImageView dragHandle;
        final ImageView statusIcon;
        final RelativeLayout itemRow;
        final ProgressView progressView;

        ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            thumbView = itemView.findViewById(R.id.k1);
            durationView = itemView.findViewById(R.id.gn);
            titleView = itemView.findViewById(R.id.rd);
            removeButton = itemView.findViewById(R.id.dd);
            dragHandle = itemView.findViewById(R.id.df);
            statusIcon = itemView.findViewById(R.id.sz);
            itemRow = itemView.findViewById(R.id.ux);
            progressView = itemView.findViewById(R.id.te);
        }
    }
}
