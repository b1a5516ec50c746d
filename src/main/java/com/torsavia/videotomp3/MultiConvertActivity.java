/*
 * Lets the user order, trim, preview and merge a batch of audio files into one mp3 job that is
 * queued on TaskManager. The list comes from the picker in the intent. MediaInfoLoader then fills
 * it in, and the same list is shared by the MediaAdapter rows, the drag-reorder helper and the
 * SegmentPlayer preview, so reorders, trims and removals push the new list to the player through
 * setData. Trimming opens the cutter screen, and onActivityResult stores the chosen range in the
 * item's width and height fields. startMerge turns the playable items and the current fade or
 * overlap setting into a filter-graph string on the AudioMergerBean. Back, home and add-files all
 * return the ordered list and fade settings to the picker.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.AudioMergerBean;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.faq.FAQActivity;
import com.torsavia.videotomp3.picker.PreviewPlayer;
import com.torsavia.videotomp3.utils.Logs;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;
import com.torsavia.videotomp3.utils.widget.SegmentedProgress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.MergeUnifyPlayer;
import unnamed.FormatUtils;
import unnamed.FileNameUtils;
import unnamed.RecyclerSelectionHelper;
import unnamed.PurchaseDialogHelper;
import unnamed.MenuItem2;
import unnamed.ItemPopup;
import unnamed.CutterOptions;
import unnamed.OutputFileUtils;
import unnamed.CacheDirs;
import unnamed.TaskManager;
import unnamed.FadeSettingsDialog;
import unnamed.SegmentPlayer;
import unnamed.ToastUtils;
import unnamed.UnlockAdDialog;
import unnamed.Prefs;
import unnamed.MediaInfoLoader;
import unnamed.RingtoneUtils;
import unnamed.AdConfig;
import unnamed.MathUtils2;
import unnamed.AnalyticsLogger;

public class MultiConvertActivity extends BaseEditActivity<AudioMergerBean>
        implements View.OnClickListener,
        RecyclerSelectionHelper.ViewHolderCallback, SegmentPlayer.Listener, RecyclerSelectionHelper.ListCallback<MultiSelectMediaInfo> {
    /**
     * Page id passed in by the picker and sent back unchanged by returnToPicker, so the picker can
     * restore the page the user came from.
     */
    private int pageId = R.id.ig;
    private ItemTouchHelper itemTouchHelper;
    private View faqHint;
    private TextView mergeButton;
    private Toolbar toolbar;
    private RecyclerSelectionHelper<MultiSelectMediaInfo> reorderHelper;
    private ArrayList<MultiSelectMediaInfo> mediaList;
    private MediaAdapter adapter;
    private FadeSettingsDialog fadeDialog;
    /**
     * Shortest trimmed duration in the list, in milliseconds. startMerge compares it against the
     * fade length times 1000, and the fade dialog receives it as its limit.
     */
    private long minDuration;
    private float fadeDuration;
    // 101: fade in/out on each file, 102: overlapping crossfade between files
    private int fadeType;
    /**
     * -1 means no overlap. When a fade is chosen it is reset to -1, and startMerge relies on that
     * to pick concat instead of chained crossfades.
     */
    private float overlapDuration = -1;
    private Context context;
    /**
     * Position of the row whose menu was last opened, set by the adapter click handler.
     * onActivityResult uses it to apply the cutter's range to the correct item, and it stays -1
     * until a menu has been opened.
     */
    private int trimIndex = -1;
    private UnlockAdDialog adUnlocker;

    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playPauseButton;
    private SegmentPlayer segmentPlayer;

    static {
        // Lets vector drawables be loaded from resources through the compat layer, which the
        // button and indicator icons below are set from.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Delegates to the preview player. It assumes segmentPlayer is set, which is true between
     * initSegmentControls and onDestroy.
     */
    private boolean isPlaying() {
        return segmentPlayer.isPlaying();
    }

    /**
     * Adapter for the merge list. It reads the activity's mediaList directly rather than keeping
     * its own copy, so every change to that field or its contents needs a notify call to show up.
     * It also tracks the selected row, which mirrors the player's current segment.
     */
    public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnTouchListener, PreviewPlayer.PlaybackListener {
        /**
         * Four accent icons assigned to rows in rotation by position, so row 5 gets index 5 % 4 =
         * 1.
         */
        private final Drawable[] drawables;
        /**
         * Cleared on reset and when a playing item is removed. It is not otherwise read in this
         * adapter.
         */
        private String selectedSource;
        private RecyclerSelectionHelper.ViewHolderCallback dragListener;
        /**
         * Row highlighted as the current preview segment. setSelected changes it when the player
         * moves on, and removal and resetSelection set it back to 0.
         */
        private int selectedIndex = 0;

        private MediaAdapter() {
            drawables = new Drawable[] {
                    getResources().getDrawable(R.drawable.es),
                    getResources().getDrawable(R.drawable.et),
                    getResources().getDrawable(R.drawable.eu),
                    getResources().getDrawable(R.drawable.ev)
            };
        }

        /**
         * Case-insensitive match on file path. It returns the first matching index, or -1 for a
         * null path or a path not in the list.
         */
        private int indexOfMedia(String filePath) {
            if (filePath == null) return -1;
            int position = 0;
            for (MultiSelectMediaInfo item : mediaList) {
                if (filePath.equalsIgnoreCase(item.getFilePath())) {
                    return position;
                }
                position++;
            }
            return -1;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Goes back to the first row and rebinds everything. It is used after a trim result
         * changes durations and subtitles.
         */
        public void resetSelection() {
            selectedIndex = 0;
            selectedSource = null;
            notifyDataSetChanged();
        }

        /**
         * Rebinds only the selected row with payload 1. The payload branch of onBindViewHolder
         * swaps just the play/pause indicator, which avoids reloading the thumbnail.
         */
        public void refreshPlayState() {
            notifyItemChanged(selectedIndex, 1);
        }

        /**
         * Draws one row. A row is playable only when it has a positive duration and a target path;
         * otherwise it shows an error string in red with a fallback image. The playable flag and
         * the position are stored as view tags, and onClick reads them back.
         */
        private void bindItem(RecyclerView.ViewHolder baseHolder, final int position) {
            final ItemHolder holder = (ItemHolder) baseHolder;
            final MultiSelectMediaInfo mediaInfo = mediaList.get(position);
            holder.title.setText(String.format("%s. %s", position + 1, mediaInfo.getFileName()));
            holder.selectedMark.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
            // The checks are ordered: a missing duration is reported before a missing target path,
            // so an item with both problems shows the duration message.
            int errorId = 0;
            if (mediaInfo.getDuration() <= 0) {
                errorId = R.string.dn;
            } else if (mediaInfo.getTargetPath() == null) {
                errorId = R.string.dp;
            }
            final int blockReason = errorId;
            // Playable rows show the trimmed duration followed by the output name. For example, 95
            // s trimmed would show the formatted duration, two spaces, then the name.
            if (errorId == 0) {
                holder.subtitle.setText(FormatUtils.formatDuration(mediaInfo.getTrimmedDuration()));
                holder.subtitle.append("  ");
                holder.subtitle.append(mediaInfo.getOutputName());
                holder.title.setTextColor(-1);
                holder.subtitle.setTextColor(0xb3ffffff);
                // The accent icon cycles through the four drawables, so neighbouring rows differ.
                holder.statusIcon.setImageDrawable(drawables[position % drawables.length]);
                // Loads a circular thumbnail from the file itself. The signature is keyed on the
                // media source so the cache tells files apart, and the default cover for the path
                // is shown until the load finishes.
                Glide.with(MultiConvertActivity.this).asBitmap().load(mediaInfo.getFilePath()).dontAnimate()
                        .transform(new CircleCrop())
                        .signature(RingtoneUtils.getMediaSource(mediaInfo.getFilePath()))
                        .placeholder(RingtoneUtils.getDefaultCover(mediaInfo.getFilePath()))
                        .into(new BitmapImageViewTarget(holder.thumbnail) {

                            // Wraps the loaded bitmap in a circular RoundedBitmapDrawable before
                            // setting it, so the thumbnail keeps its round shape.
                            @Override
                            protected void setResource(Bitmap bitmap) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(MultiConvertActivity.this.getResources(), bitmap);
                                drawable.setCircular(true);
                                holder.thumbnail.setImageDrawable(drawable);
                            }
                        });
                holder.playIndicator.setVisibility(View.VISIBLE);
                // This tag is what the click handler checks; rows tagged false ignore taps, so
                // they never start playback.
                holder.itemContainer.setTag(R.id.y5, true);
            } else {
                holder.subtitle.setText(blockReason);
                holder.title.setTextColor(0xfff42f4c);
                holder.subtitle.setTextColor(0xfff42f4c);
                Glide.with(MultiConvertActivity.this).asBitmap().load(R.drawable.j9).dontAnimate()
                        .transform(new CircleCrop())
                        .error(R.drawable.j9).into(holder.thumbnail);
                holder.playIndicator.setVisibility(View.GONE);
                holder.itemContainer.setTag(R.id.y5, false);
            }

            holder.dragHandle.setTag(holder);
            holder.dragHandle.setOnTouchListener(this);
            holder.trimButton.setTag(mediaInfo);
            // The position tag is written on each bind, so after a reorder or removal the click
            // handlers read the row's current index, not the one it was first bound with.
            holder.trimButton.setTag(R.id.yb, position);

            holder.trimButton.setOnClickListener(this);
            holder.itemContainer.setTag(R.id.yb, position);
            holder.itemContainer.setTag(mediaInfo);
            // Only the selected row shows the pause icon, and only while playing. In that case the
            // white and translucent text colours set above stay. In every other case the colours
            // are replaced from resources, with a separate error colour for blocked rows.
            if (selectedIndex == position && isPlaying()) {
                holder.playIndicator.setImageResource(R.drawable.mi);
            } else {
                if (blockReason == 0) {
                    holder.title.setTextColor(getResources().getColor(R.color.fh));
                    holder.subtitle.setTextColor(getResources().getColor(R.color.j1));
                } else {
                    holder.title.setTextColor(getResources().getColor(R.color.hy));
                    holder.subtitle.setTextColor(getResources().getColor(R.color.hy));
                }
                holder.playIndicator.setImageResource(R.drawable.lq);
            }

            holder.itemContainer.setOnClickListener(this);
        }

        /**
         * Builds a popup for one row. The trim entry is passed to buildShortItems through
         * includeMyRing, and each menu id maps to one action.
         */
        private void showItemMenu(View anchor, final MultiSelectMediaInfo item) {
            String suffix = FileNameUtils.getExtension(item.getFilePath());
            // The trim entry is offered when the file has no extension or an audio one. (Negated,
            // as it was, it hid the entry for every file the merger lists.)
            boolean includeMyRing = suffix == null || RingtoneUtils.getAudioExtensions().contains(suffix);

            new ItemPopup(anchor.getContext(), anchor,
                    ItemPopup.buildShortItems(includeMyRing))
                    .setListener(new ItemPopup.OnItemClickListener() {
                        @Override
                        public void onItemClick(MenuItem2 menuItem) {
                            // 1002 opens the cutter for this item. trimIndex was already set by
                            // onClick, so the result can be matched back to the row.
                            switch (menuItem.getId()) {
                                case 1002:
                                    openTrimEditor(item);
                                    AnalyticsLogger.logEvent("MergerEdit", "Click_Trim");
                                    break;
                                // 1009 removes the item. If it was valid, preview is paused first.
                                // The selection always goes back to row 0 before removeItem
                                // rebinds the list.
                                case 1009:
                                    if (item.isValid()) {
                                        if (segmentPlayer != null) segmentPlayer.pause();
                                        selectedSource = null;
                                    }

                                    selectedIndex = 0;
                                    removeItem(item);
                                    AnalyticsLogger.logEvent("MergerEdit", "Remove");
                                    break;
                            }
                        }
                    });
        }

        /**
         * Called by the preview player when the playing source changes. A full rebind happens only
         * if that source is one of the listed files.
         */
        @Override
        public void onSourceChanged(String source, String name) {
            if (TextUtils.isEmpty(source)) return;
            int position = indexOfMedia(source);
            if (position != -1) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return mediaList != null ? mediaList.size() : 0;
        }

        /**
         * Uses the position as the id, so ids follow list order rather than the items themselves.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isFinishing()) return;
            bindItem(holder, position);
        }

        /**
         * Partial rebind path. With no payload, or a null one, it falls back to the full bind;
         * payload 1 only refreshes the play indicator; any other payload leaves the row unchanged.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (payloads == null || payloads.size() == 0) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            Integer type = (Integer) payloads.get(0);
            if (type == null) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            if (type == 1) {
                final ItemHolder holder1 = (ItemHolder) holder;
                if (selectedIndex == position && isPlaying()) {
                    holder1.playIndicator.setImageResource(R.drawable.mi);
                } else {
                    holder1.playIndicator.setImageResource(R.drawable.lq);
                }
            }
        }

        /**
         * Shared click handler for rows and trim buttons. Both views carry the
         * MultiSelectMediaInfo as their default tag, and the view id decides whether to toggle
         * playback or open the item menu.
         */
        @Override
        public void onClick(View v) {
            if (isFinishing()) return;
            if (v.getTag() instanceof MultiSelectMediaInfo) {
                MultiSelectMediaInfo selectedMediaInfo = (MultiSelectMediaInfo) v.getTag();
                if (selectedMediaInfo == null) {
                    return;
                }
                if (v.getId() == R.id.ux) {
                    Object status = v.getTag(R.id.y5);
                    // Stops here for rows drawn as errors, because bindItem tagged them false.
                    if (!(boolean) status) return;
                    int pos = (int) v.getTag(R.id.yb);
                    // A tap on the row that is already playing pauses it. Any other tap starts
                    // playback first.
                    if (isPlaying() && selectedIndex == pos) {
                        segmentPlayer.pause();
                    } else {
                        segmentPlayer.play();
                    }
                    // If the tapped row is not the current one, the player jumps to that segment.
                    // The player then reports back through onSegmentChanged, which moves the
                    // highlight.
                    if (selectedIndex != pos) {
                        segmentPlayer.playSegment(pos);
                    }
                } else if (v.getId() == R.id.di) {
                    // Records which row the menu belongs to, so a later trim result can be written
                    // to that row in onActivityResult.
                    trimIndex = (int) v.getTag(R.id.yb);
                    showItemMenu(v, selectedMediaInfo);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di,
                    parent, false);
            return new ItemHolder(view);
        }

        /**
         * Does nothing for the current index or an out-of-range one. Otherwise it redraws all rows
         * so the old and new highlights update, and it can optionally scroll the row into view.
         */
        public void setSelected(int position, boolean needScroll) {
            if (selectedIndex == position) {
                return;
            }
            if (position >= 0 && position < mediaList.size()) {
                selectedIndex = position;
                notifyDataSetChanged();
                if (needScroll) {
                    scrollToItem(position);
                }
            }
        }

        public void setDragListener(RecyclerSelectionHelper.ViewHolderCallback dragCallback) {
            dragListener = dragCallback;
        }

        /**
         * Attached to each drag handle. A press pauses preview and hands the holder stored in the
         * handle's tag to the drag listener, which starts an ItemTouchHelper drag.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (segmentPlayer != null && isPlaying()) {
                    segmentPlayer.pause();
                }
                if (dragListener != null) {
                    dragListener.onStartDrag((RecyclerView.ViewHolder) v.getTag());
                }
            }
            // Returns false so the touch is not consumed by this listener.
            return false;
        }
    }

    /**
     * Looks up the row's views once per inflated row so bindItem can reuse them. It holds views
     * only, not the item data.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView subtitle;
        final TextView title;
        final ImageView trimButton;
        final ImageView dragHandle;
        final ImageView playIndicator;
        final RelativeLayout itemContainer;
        final BarView waveBar;
        final ProgressView progressView;
        final ImageView statusIcon;
        final View selectedMark;

        ItemHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.rd);
            subtitle = view.findViewById(R.id.gn);
            trimButton = view.findViewById(R.id.di);
            dragHandle = view.findViewById(R.id.df);
            playIndicator = view.findViewById(R.id.sz);
            itemContainer = view.findViewById(R.id.ux);
            waveBar = view.findViewById(R.id.cq);
            progressView = view.findViewById(R.id.te);
            statusIcon = view.findViewById(R.id.k1);
            selectedMark = view.findViewById(R.id.t5);
        }
    }

    /**
     * Moves the highlight and sets the prev/next buttons for the given index. For 3 items at index
     * 2, next is dimmed to 0.12 and disabled while prev stays enabled; at index 0 the reverse
     * applies.
     */
    private void updateNavigation(int index, boolean scrollToCurrent) {
        if (adapter != null) {
            adapter.setSelected(index, scrollToCurrent);
        }

        // This dereferences mediaList, so it must run only after the list has loaded.
        nextButton.setAlpha(index == mediaList.size() - 1 ? 0.12f : 1);
        nextButton.setEnabled(index != mediaList.size() - 1);
        prevButton.setAlpha(index != 0 ? 1 : 0.12f);
        prevButton.setEnabled(index > 0);
    }

    private LinearLayoutManager layoutManager;

    /**
     * Packs an item into the bean the cutter screen expects. The item's width and height hold the
     * current trim start and end in milliseconds.
     */
    private AudioCutterBean buildCutterBean(MultiSelectMediaInfo item) {
        AudioCutterBean audioCutterBean = new AudioCutterBean();
        audioCutterBean.setFilePath(item.getFilePath());
        audioCutterBean.setDuration(item.getDuration());
        audioCutterBean.setLastModified(item.getDuration());
        // A trim is copied only when the end is positive and after the start. Otherwise the cutter
        // opens with no preset selection.
        if (item.getHeight() > 0 && item.getHeight() > item.getWidth()) {
            audioCutterBean.setStartTime(item.getWidth());
            audioCutterBean.setEndTime(item.getHeight());
            // The cutter restores its selection from the merge range.
            audioCutterBean.mergeStart = item.getWidth();
            audioCutterBean.mergeEnd = item.getHeight();
        }
        return audioCutterBean;
    }

    /**
     * Sets the merge button's clickability together with its background and text colour, so the
     * disabled look always matches the state.
     */
    private void setMergeEnabled(boolean enabled) {
        mergeButton.setClickable(enabled);
        if (enabled) {
            mergeButton.setBackgroundResource(R.drawable.d5);
            mergeButton.setTextColor(getResources().getColor(R.color.j_));
        } else {
            mergeButton.setBackgroundResource(R.drawable.s5);
            mergeButton.setTextColor(getResources().getColor(R.color.iv));
        }
    }

    /**
     * Scans for the smallest trimmed duration. For trimmed lengths 4000, 2500 and 9000 ms the
     * result is 2500. An empty or null list leaves the previous value.
     */
    private void updateMinDuration() {
        if (mediaList != null && mediaList.size() > 0) {
            minDuration = mediaList.get(0).getTrimmedDuration();
            for (MultiSelectMediaInfo media : mediaList) {
                if (minDuration > media.getTrimmedDuration()) {
                    minDuration = media.getTrimmedDuration();
                }
            }
        }
    }

    /**
     * Output name is the item count, then FilesMerged_, then a yyyyMMdd_HHmmss timestamp; with 3
     * files it starts 3FilesMerged_. An empty list drops the count.
     */
    private String buildOutputName() {
        int selectedCount = mediaList == null ? 0 : mediaList.size();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String outName = String.format("%s%s%s",
                selectedCount == 0 ? "" : selectedCount, "FilesMerged_", time);
        return outName;
    }

    /**
     * Opens the cutter for one item with its source path, a flag, the prepared cutter bean and a
     * file URI.
     */
    private void openTrimEditor(MultiSelectMediaInfo item) {
        Intent intent = new Intent(this, AudioCutterNewActivity.class);
        intent.putExtra("2dbpsxys", item.getSourcePath());
        intent.putExtra("db3tuuim", true);
        intent.putExtra("uuimdb3t", buildCutterBean(item));
        intent.putExtra("pWkNRbys", Uri.fromFile(new File(item.getFilePath())));
        // Request code 1825 is what onActivityResult checks to accept the returned range.
        startActivityForResult(intent, 1825);
    }

    /**
     * Must run before initViews: it sets mediaList, the bean and minDuration, which the views and
     * controls read.
     */
    private void initData(Bundle savedInstanceState) {
        initAdUnlock();
        // Restores the merger bean saved in the instance state. If there is none, a new bean is
        // made.
        if (savedInstanceState != null) {
            media = savedInstanceState.getParcelable("NRbpWkys");
        }
        if (media == null) {
            media = new AudioMergerBean();
        }
        // The picker's selection. Later code assumes it is non-null, except where it checks
        // explicitly.
        mediaList = getIntent().getParcelableArrayListExtra("WQEMbJwu");
        pageId = getIntent().getIntExtra("Ma42x3jD", R.id.ig);
        updateMinDuration();
        // Triggers a media-info load for the list. Its callback replaces mediaList and refreshes
        // the UI.
        loadListMediaInfo();
    }

    /**
     * Creates and registers the ad-unlock helper. onAdUnlockResult receives its results, and
     * onDestroy unregisters it.
     */
    private void initAdUnlock() {
        adUnlocker = new UnlockAdDialog(this, this::onAdUnlockResult,
                "BatchMergeAdUnlock");
        adUnlocker.register();
    }

    /**
     * Binds the preview transport buttons and creates the SegmentPlayer over the current list. The
     * activity listens for segment and play-state changes. Prev starts disabled because the first
     * segment is selected.
     */
    private void initSegmentControls() {
        prevButton = findViewById(R.id.lv);
        prevButton.setOnClickListener(this);
        prevButton.setEnabled(false);
        nextButton = findViewById(R.id.ln);
        nextButton.setOnClickListener(this);
        playPauseButton = findViewById(R.id.ls);
        playPauseButton.setOnClickListener(this);
        TextView mSegmentTitle = findViewById(R.id.a1d);
        MultiConvertActivity activity = this;
        SegmentedProgress mProgressBar = findViewById(R.id.vy);
        // The player is given the progress bar, title view and list, so its segments follow list
        // order.
        segmentPlayer = new SegmentPlayer();
        segmentPlayer.init(new MergeUnifyPlayer(activity),
                mProgressBar,
                mSegmentTitle, mediaList);
        segmentPlayer.setListener(this);
    }

    /**
     * Builds the toolbar, buttons and list, links the adapter, the reorder helper and
     * ItemTouchHelper, and then restores the fade setting the picker passed in.
     */
    private void initViews() {
        toolbar = findViewById(R.id.zv);
        toolbar.setTitle(getString(R.string.jw, mediaList == null ? 0 : mediaList.size()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnToPicker();
            }
        });
        mergeButton = findViewById(R.id.f4);
        mergeButton.setOnClickListener(this);
        faqHint = findViewById(R.id.ho);
        if (Prefs.getBoolean("7ujki5", false)) {
            faqHint.setVisibility(View.GONE);
        }
        findViewById(R.id.bj).setOnClickListener(this);
        findViewById(R.id.dg).setOnClickListener(this);
        findViewById(R.id.m3).setOnClickListener(this);
        RecyclerView listView = findViewById(R.id.u9);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter();
        listView.setAdapter(adapter);
        // The reorder helper is given the same adapter and list, and reports finished drags
        // through onListChanged.
        reorderHelper = new RecyclerSelectionHelper<>(adapter, mediaList);
        reorderHelper.setListCallback(this);
        adapter.setDragListener(this);
        // ItemTouchHelper uses the reorder helper as its callback. Drags start from the handle
        // through onStartDrag rather than from a long press on the row.
        itemTouchHelper = new ItemTouchHelper(reorderHelper);
        itemTouchHelper.attachToRecyclerView(listView);
        mergeButton.setText(R.string.ii);
        initSegmentControls();
        // Collects every file path so the encoder parameters can be detected. The result arrives
        // in onEncodeParamsReady.
        ArrayList<String> pathList = new ArrayList<>();
        for (MultiSelectMediaInfo mediaInfo : mediaList) {
            pathList.add(mediaInfo.getFilePath());
        }
        detectAudioParams(pathList);
        // Restores the fade choice from the intent. Only one of fadeDuration and overlapDuration
        // ends up set; the other is -1, so startMerge and returnToPicker branch on the active
        // type.
        fadeType = getIntent().getIntExtra("b4waIQ5v", -1);
        float duration = getIntent().getFloatExtra("b4w1IQ0v", -1.0f);
        if (fadeType == FadeSettingsDialog.TYPE_FADE) {
            fadeDuration = duration;
            overlapDuration = -1;
        } else if (fadeType == FadeSettingsDialog.TYPE_OVERLAP) {
            overlapDuration = duration;
            fadeDuration = -1;
        }
    }

    private void onUnlockConfirm(DialogInterface dialog, int which) {
        startMerge();
    }

    @Override
    protected AudioMergerBean createMediaBean() {
        return new AudioMergerBean();
    }

    /**
     * Called by the ad unlock flow. While an ad is still processing nothing happens. When it
     * finishes, the merge starts at once, or after the unlocked dialog is confirmed if available
     * is true.
     */
    private void onAdUnlockResult(boolean processing, boolean success, boolean available) {
        if (isFinishing()) return;
        if (!processing) {
            if (available) {
                PurchaseDialogHelper.showUnlockedDialog(this, this::onUnlockConfirm);
            } else {
                startMerge();
            }
            AnalyticsLogger.logEvent("BatchMergeAdUnlock",
                    "SuccessfullyUnlocked_ByAd");
        }
    }

    /**
     * Validates the fade length, then builds the inputs, label, total duration and filter graph
     * onto the shared media bean, queues it and opens the result page. With fewer than one
     * playable item it returns before queuing.
     */
    private void startMerge() {
        if (mediaList == null) return;
        String crossfadeStr = "";
        float fadeTime = -1;
        if (fadeType == FadeSettingsDialog.TYPE_FADE) {
            crossfadeStr = getString(R.string.co);
            fadeTime = fadeDuration;
        } else if (fadeType == FadeSettingsDialog.TYPE_OVERLAP) {
            crossfadeStr = getString(R.string.l4);
            fadeTime = overlapDuration;
        }
        // Fade settings are in seconds and durations in milliseconds. A 3 s fade against a 2500 ms
        // shortest clip gives 3000 >= 2500 and shows the warning instead of merging. With no fade,
        // fadeTime stays -1 and the check passes.
        if ((fadeTime * 1000) >= minDuration) {
            new AlertDialog.Builder(this, R.style.fr)
                    .setTitle(R.string.ak)
                    .setMessage(String.format(getString(R.string.ik), crossfadeStr, crossfadeStr))
                    .setNegativeButton(R.string.kt, null).show();
            return;
        }
        if (segmentPlayer != null) {
            segmentPlayer.pause();
        }
        List<String> outMediaList = new ArrayList<>();
        StringBuilder concatBuilder = new StringBuilder();
        concatBuilder.append("[");
        StringBuilder audioFilter = new StringBuilder();
        StringBuilder concatInput = new StringBuilder();
        long mTotalDuration = 0;
        // Items without a duration or audio info are left out of the merge. These are the rows
        // drawn with an error message in the list. Only the rows passed as inputs are counted and
        // indexed in the graph.
        ArrayList<MultiSelectMediaInfo> mergeList = new ArrayList<>();
        for (MultiSelectMediaInfo item : mediaList) {
            if (item.getTargetPath() != null && item.getDuration() > 0) mergeList.add(item);
        }
        // Builds the ffmpeg filter graph: trim and fade per input, then concat or chained crossfades
        for (int i = 0; i < mergeList.size(); i++) {
            // Input i in the graph is written as [i] and is also entry i of the sources array.
            // That only lines up because both are built from mergeList in the same loop.
            MultiSelectMediaInfo mediaInfo = mergeList.get(i);
            mTotalDuration += mediaInfo.getTrimmedDuration();
            outMediaList.add(mediaInfo.getFilePath());
            concatBuilder.append(mediaInfo.getTargetPath());
            if (i < mergeList.size() - 1) {
                concatBuilder.append(",");
            }
            // A trim applies only when the stored end is positive and after the start; otherwise
            // the whole file is used.
            boolean needTrim = mediaInfo.getHeight() > 0
                    && mediaInfo.getHeight() > mediaInfo.getWidth();
            String tag = "[a" + (i + 1) + "]";
            concatInput.append(tag);
            audioFilter.append("[");
            audioFilter.append(i);
            audioFilter.append("]");
            // startSecond is the trim start in seconds. A width of 2000 ms gives 2.0, which
            // becomes the atrim start and, for trimmed items, the fade-in start.
            float startSecond = MathUtils2.divide(mediaInfo.getWidth() * 1.0f, 1000, 3);
            if (needTrim) {
                audioFilter.append("atrim=").append(startSecond);
                float endSecond = MathUtils2.divide(mediaInfo.getHeight() * 1.0f, 1000, 3);
                audioFilter.append(":").append(endSecond);
            } else {
                // Untrimmed inputs are limited to their full duration, so 95000 ms becomes
                // atrim=duration=95.0.
                audioFilter.append("atrim=duration=").append(MathUtils2.divide(mediaInfo.getDuration() * 1.0f, 1000, 3));
            }

            // Fade mode: each fade lasts half the chosen length. The first input only fades out,
            // the last only fades in, and middle inputs do both, so each join gets one fade on
            // each side.
            if (fadeType == FadeSettingsDialog.TYPE_FADE && fadeDuration > 0f) {
                // For example, a 3 s setting gives 1.5 s per fade.
                float duration = MathUtils2.divide(fadeDuration, 2, 1);
                if (!needTrim) {
                    startSecond = 0;
                }
                // The fade-out starts one fade length before the end. For a trim end of 10000 ms
                // and a 1.5 s fade: (10000 - 1500) / 1000 = 8.5, giving afade=out:st=8.5:d=1.5.
                float endSecond = needTrim ? MathUtils2.divide((mediaInfo.getHeight() - duration * 1000), 1000, 3) : MathUtils2.divide((mediaInfo.getDuration() - duration * 1000), 1000, 3);
                if (i == 0) {
                    audioFilter.append(",afade=out:st=").append(endSecond);
                    audioFilter.append(":d=").append(duration).append(":curve=squ");
                } else if (i == mergeList.size() - 1) {
                    audioFilter.append(",afade=in:st=").append(startSecond);
                    audioFilter.append(":d=").append(duration).append(":curve=squ");
                } else {
                    audioFilter.append(",afade=in:st=").append(startSecond);
                    audioFilter.append(":d=").append(duration);
                    audioFilter.append(",").append("afade=out:st=").append(endSecond).append(":d=").append(duration).append(":curve=squ");
                }
            }

            audioFilter.append(tag);
            if (i < mergeList.size() - 1) {
                audioFilter.append(";");
            }
            // Overlap mode chains crossfades through temporary labels. With 3 inputs and d=2 the
            // result is
            // [0]...[a1];[1]...[a2];[a1][a2]acrossfade=d=2.0:c1=tri:c2=tri[a11];[2]...[a3];[a11][a3]acrossfade=d=2.0:c1=tri:c2=tri.
            if ((fadeType == FadeSettingsDialog.TYPE_OVERLAP) && overlapDuration > 0) {
                if (i == mergeList.size() - 1) {
                    audioFilter.append(";");
                }
                // The label for the running mix: [a1] feeds the first crossfade at i=1, and later
                // steps read [a1(i-1)], which the previous step wrote. At i=0 nothing is appended.
                String preIndex = "";
                if (i == 1) {
                    preIndex = "[a1]";
                } else if (i < mergeList.size()) {
                    preIndex = "[a1" + (i - 1) + "]";
                }
                if (i >= 1) {
                    audioFilter.append(preIndex).append(tag);
                    audioFilter.append("acrossfade=d=").append(overlapDuration);
                    audioFilter.append(":c1=tri:c2=tri");
                }
                // Every crossfade except the last names its output for the next step. The last one
                // is left unlabelled and becomes the graph's output.
                if (i >= 1 && i < mergeList.size() - 1) {
                    audioFilter.append("[a1").append(i).append("];");
                }
            }
        }

        // Without an overlap, the labelled inputs are joined in order. For 3 inputs this adds
        // ;[a1][a2][a3]concat=n=3:v=0:a=1.
        if (overlapDuration <= 0) {
            audioFilter.append(";").append(concatInput.toString());
            audioFilter.append("concat=n=").append(mergeList.size()).append(":v=0:a=1");
        }

        Logs.d("FFLib", "filter= " + audioFilter.toString());
        // Nothing is queued when no item passed the filter.
        if (outMediaList.size() <= 0) return;
        String[] sources = new String[outMediaList.size()];
        outMediaList.toArray(sources);
        media.setInputFiles(sources);
        // The label lists the target paths in brackets, comma separated, followed by " to mp3".
        media.setLabel(concatBuilder.append("] to mp3").toString());
        // Total of the trimmed lengths in milliseconds. Overlaps are not subtracted.
        media.setDuration(mTotalDuration);
        media.setLastModified(mTotalDuration);
        media.setTempPath(audioFilter.toString());
        String outName = buildOutputName();
        // The merge is always mp3 (status 0); it goes to the MP3 folder, the one OutputActivity lists.
        media.setOutPath(OutputFileUtils.buildOutputPath(new File(CacheDirs.getOutputDir(), CacheDirs.getFolderName((byte) 3)).getPath(), outName, CutterOptions.formatNames[media.getStatus()]));
        media.setMimeType(outName);
        TaskManager.getInstance().addTask(media);
        openResultPage(media, "Merger");
        if (overlapDuration > 0) {
            AnalyticsLogger.logEvent("MergeSaveType", "Overlap");
        } else if (fadeType == FadeSettingsDialog.TYPE_FADE && fadeDuration > 0) {
            AnalyticsLogger.logEvent("MergeSaveType", "Crossfade");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ah);
        // Data before views: initViews reads mediaList and the fade extras loaded here, and
        // initBanner comes last.
        initData(savedInstanceState);
        initViews();
        initBanner();
    }

    /**
     * Releases the preview player and nulls it so later callbacks skip it, then unregisters the ad
     * helper registered in initAdUnlock.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (segmentPlayer != null) {
            segmentPlayer.release();
            segmentPlayer = null;
        }
        if (adUnlocker != null) {
            adUnlocker.unregister();
        }
    }

    /**
     * Returns the list in its current order, the active fade type and its duration, and the page
     * id as RESULT_OK, then finishes. Back, home, the toolbar and add-files all come through here.
     */
    @Override
    protected void returnToPicker() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("dataListByOrder", mediaList);
        if (fadeType == FadeSettingsDialog.TYPE_FADE) {
            intent.putExtra("b4waIQ5v", FadeSettingsDialog.TYPE_FADE);
            intent.putExtra("b4w1IQ0v", fadeDuration);
        } else if (fadeType == FadeSettingsDialog.TYPE_OVERLAP) {
            intent.putExtra("b4waIQ5v", FadeSettingsDialog.TYPE_OVERLAP);
            intent.putExtra("b4w1IQ0v", overlapDuration);
        }
        intent.putExtra("Ma42x3jD", pageId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnToPicker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToPicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the activity-level buttons. The player is null-checked for prev and next but not for
     * play/pause, and the merge and add-files paths also log analytics.
     */
    @Override
    public void onClick(View v) {
        if (isFinishing()) return;
        switch (v.getId()) {
            case R.id.ln:
                if (segmentPlayer != null) {
                    segmentPlayer.playNext();
                }
                AnalyticsLogger.logEvent("MergerEdit", "Backward");
                break;
            case R.id.ls:
                // Toggles between play and pause based on the player's current state; the icon
                // updates through onPlayStateChanged.
                if (!segmentPlayer.isPlaying()) {
                    segmentPlayer.play();
                } else {
                    segmentPlayer.pause();
                }
                break;
            case R.id.lv:
                if (segmentPlayer != null) {
                    segmentPlayer.playPrevious();
                }

                AnalyticsLogger.logEvent("MergerEdit", "Forward");
                break;
            case R.id.f4:
                if (mediaList == null) return;
                // Merging three or more files needs an ad unlock
                if (mediaList.size() < 3 || adUnlocker.hasAccess() || AdConfig.isActive("splashAd")) {
                    // Fewer than 3 files, existing access, or an active splashAd config all skip
                    // the ad and merge directly.
                    startMerge();
                } else {
                    adUnlocker.requestAd("BatchMergeAdUnlock");
                }
                AnalyticsLogger.logEvent("MergerFlow", "Click_MergerButton");
                AnalyticsLogger.logFlowEvent("MergerFlow", "Click_MergerButton");
                AnalyticsLogger.logEvent("MergerEdit", "Click_Merge");
                break;
            case R.id.bj:
                AnalyticsLogger.logEvent("MergerEdit", "AddFiles");
                // With 10 or more items a toast shows the limit and the picker is not reopened.
                if (adapter.getItemCount() >= 10) {
                    ToastUtils.show(getString(R.string.o2, 10));
                    return;
                }
                returnToPicker();
                break;
            case R.id.dg:
                Prefs.putBoolean("7ujki5", true);
                faqHint.setVisibility(View.GONE);
                FAQActivity.start(this, 3);
                AnalyticsLogger.logEvent("MergerEdit", "FAQ");
                break;
            case R.id.m3:
                if (fadeDialog == null) {
                    fadeDialog = new FadeSettingsDialog();
                }
                // The dialog opens on the duration of whichever mode is active. With no mode set
                // it receives overlapDuration, which is -1 by default.
                float startFadeValue = fadeType == FadeSettingsDialog.TYPE_FADE ? fadeDuration : overlapDuration;
                fadeDialog.show(context, fadeType,
                        startFadeValue,
                        minDuration, new FadeSettingsDialog.OnFadeSelectedListener() {
                            @Override
                            public void onFadeSelected(float duration, int type) {
                                // A duration of -1 from the dialog means no effect. The type is
                                // forced to 0, so the last branch clears both durations.
                                if (duration == -1) {
                                    type = 0;
                                }
                                fadeType = type;
                                if (fadeType == FadeSettingsDialog.TYPE_FADE) {
                                    fadeDuration = duration;
                                    overlapDuration = -1;
                                } else if (fadeType == FadeSettingsDialog.TYPE_OVERLAP) {
                                    overlapDuration = duration;
                                    fadeDuration = -1;
                                } else {
                                    overlapDuration = fadeDuration = -1;
                                }
                                Logs.d("fadeDialog", "set currentChecked=" + fadeType + ", fadeDuration="
                                        + fadeDuration + ", overlapDuration=" + overlapDuration);
                            }
                        });
                AnalyticsLogger.logEvent("MergerEdit", "Click_Advanced");
                break;
            default:
                break;
        }
    }

    /**
     * Takes the cutter's result for request 1825. The range is written to the row recorded in
     * trimIndex, and results with no bean or an index out of range are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1825 && resultCode == RESULT_OK) {
            AudioCutterBean audioCutterBean = data.getParcelableExtra("uuimdb3t");
            if (audioCutterBean == null || trimIndex < 0 || mediaList == null
                    || trimIndex >= mediaList.size()) return;
            MultiSelectMediaInfo mediaInfo = mediaList.get(trimIndex);
            // The trim start and end go into width and height, which buildCutterBean and
            // startMerge read back as the trim range.
            mediaInfo.setWidth(audioCutterBean.getStartTime());
            mediaInfo.setHeight(audioCutterBean.getEndTime());
            if (segmentPlayer != null) {
                segmentPlayer.setData(mediaList);
            }
            updateMinDuration();
            if (adapter != null) {
                // After a trim the player is given the list again, minDuration is recalculated,
                // and selection and navigation go back to row 0.
                adapter.resetSelection();
            }
            updateNavigation(0, false);
        }
    }

    /**
     * Receives the detected output locations, creating the bean if it doesn't exist yet, so the
     * merge job carries them.
     */
    @Override
    protected void onEncodeParamsReady(String defOutPath, String dirPath) {
        if (media == null) {
            media = new AudioMergerBean();
        }
        media.setOutputDir(defOutPath);
        media.setOutputPath(dirPath);
    }

    @Override
    protected void appendExtraInfo(StringBuilder builder) {

    }

    @Override
    protected void onFileReady(String path) {

    }

    /**
     * The player moved to another segment, so the highlight follows it and the row is scrolled
     * into view.
     */
    @Override
    public void onSegmentChanged(int position) {
        updateNavigation(position, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (segmentPlayer != null) {
            segmentPlayer.pause();
        }
        if (adUnlocker != null) {
            adUnlocker.pauseListening();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adUnlocker != null) {
            adUnlocker.resumeListening();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(holder);
        }
    }

    /**
     * On completion the button goes back to play and the player is reset.
     */
    @Override
    public void onPlaybackCompleted() {
        onPlayStateChanged(false);
        segmentPlayer.reset();
    }

    /**
     * Swaps the transport icon and refreshes only the selected row's indicator through the payload
     * path.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseButton.setImageResource(playing ? R.drawable.pp
                : R.drawable.pq);
        if (adapter != null) adapter.refreshPlayState();
    }

    /**
     * Logs where the page was opened from. An intent label is used when present; otherwise the
     * visit is logged as coming from the home page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String label = getIntent().getStringExtra("g3bYrLro");
        if (!TextUtils.isEmpty(label)) {
            AnalyticsLogger.logEvent("MergerEditPage_Show_From", label);
        } else {
            AnalyticsLogger.logEvent("MergerFlow", "MergerEditPage");
            AnalyticsLogger.logFlowEvent("MergerFlow", "MergerEditPage");
            AnalyticsLogger.logEvent("MergerEditPage_Show_From",
                    "Homepage_to_MergerEdit");
        }
        AnalyticsLogger.logEvent("MergerEdit", "MergerEditPage_Show");
    }

    /**
     * Called after loading or removal. An empty list returns to the picker. Otherwise prev is
     * disabled, next is enabled only for two or more items, the title count is updated, merge
     * needs at least two items, the player is given the list and minDuration is recalculated.
     */
    private void refreshUi() {
        if (adapter.getItemCount() <= 0) {
            returnToPicker();
            return;
        }
        if (mediaList.size() <= 1) {
            nextButton.setAlpha(0.12f);
            nextButton.setEnabled(false);
        } else {
            nextButton.setAlpha(1);
            nextButton.setEnabled(true);
        }

        prevButton.setAlpha(0.12f);
        prevButton.setEnabled(false);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.jw,
                    adapter.getItemCount()));
        }
        // Merging one file is blocked by leaving the button unclickable.
        setMergeEnabled(mediaList.size() >= 2);
        if (segmentPlayer != null) {
            segmentPlayer.setData(mediaList);
        }
        updateMinDuration();
    }

    /**
     * Removes the item by identity from the shared list, rebinds everything, then lets refreshUi
     * update the controls or leave when the list is empty.
     */
    private void removeItem(MultiSelectMediaInfo item) {
        if (mediaList != null && item != null) {
            mediaList.remove(item);
            adapter.notifyDataSetChanged();
            refreshUi();
        }
    }

    /**
     * Runs after a 100 ms delay instead of at once, following setSelected's rebind, and scrolls
     * only when the position is outside the visible range.
     */
    private void scrollToItem(int position) {
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (position < firstVisibleItem || position > lastVisibleItem) {
                    layoutManager.scrollToPosition(position);
                }
            }
        }, 100);
    }

    /**
     * Called by the reorder helper after a drag. The player gets the new order and the selection
     * goes back to row 0.
     */
    @Override
    public void onListChanged(ArrayList<MultiSelectMediaInfo> items) {
        if (items == null) return;
        if (segmentPlayer != null) {
            segmentPlayer.setData(items);
        }
        updateNavigation(0, false);
        // setSelected does nothing when the selection is already 0, so this rebind is what
        // renumbers the titles in that case.
        if (adapter != null && adapter.getSelectedIndex() == 0) adapter.notifyDataSetChanged();
    }

    /**
     * Replaces mediaList with the loader's list and keeps the adapter and reorder helper on that
     * same list before refreshUi.
     */
    private void loadListMediaInfo() {
        MediaInfoLoader.load(this, mediaList,
                new MediaInfoLoader.Callback() {

                    @Override
                    public void onLoaded(ArrayList<MultiSelectMediaInfo> alist, List<MultiSelectMediaInfo> infoList) {
                        // A null info list leaves the current data and UI untouched.
                        if (infoList == null) return;
                        mediaList = alist;
                        if (adapter != null) adapter.notifyDataSetChanged();
                        if (reorderHelper != null) reorderHelper.setData(mediaList);
                        refreshUi();
                    }
                });
    }
}
