/*
 * Lists online ringtone tracks from RingtoneDataManager inside PickerActivity, either every
 * category merged or one category picked in a dialog. newInstance stores the mode flags as
 * arguments. onViewCreated finds the views and then calls setupFromArguments, which builds the
 * inner adapter and loads the categories. The adapter binds rows, plays previews through
 * TrackPlayer and downloads remote tracks through DownloadManager, sometimes after an ad. In merge
 * and mix modes it also adds to or removes from the activity's selection. An EventBus
 * category-change event reloads the list, and onDestroy unregisters the fragment and releases the
 * player.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.ringtone.RingtoneDataManager;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

public class TrackListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Mode flags read in setupFromArguments. With sourceType 3, mediaEditType 12 together with
     * multiSelectMode gives merge selection, and 11 gives mix selection.
     */
    private boolean multiSelectMode;
    private int sourceType;
    private int mediaEditType;
    private String pageTag;

    private RecyclerView trackList;
    private TrackAdapter trackAdapter;
    private ViewGroup backToTopView;
    private TextView headerText;
    private View resetButton;
    private View rootView;
    private Context context;

    /**
     * Created on first open and reused for later opens.
     */
    private CategoryDialog categoryPicker;
    /**
     * Tracks from every category joined in category order, shown whenever no single category is
     * chosen.
     */
    private List<TrackInfo> allTracks;
    private List<CategoryInfo> categories;
    /**
     * -1 means the all-tracks view. It is handed to the dialog as the current choice.
     */
    private int selectedCategoryIndex;
    private CategoryInfo selectedCategory;
    /**
     * -1 means none. In mix mode the row bound at this position is checked once and the value goes
     * back to -1.
     */
    private int pendingCheckedPosition = -1;

    /**
     * A null category, as in the all-tracks view, counts as locked.
     */
    private boolean isSelectedCategoryUnlocked() {
        return selectedCategory != null && selectedCategory.isUnlocked;
    }

    /**
     * Does nothing until setupFromArguments has created the adapter. Playback stops before the
     * list is swapped, so no row stays marked as playing.
     */
    private void showTracks(List<TrackInfo> tracks, String categoryName) {
        if (trackAdapter == null) {
            return;
        }

        trackAdapter.clearPlayingName();
        trackAdapter.setTracks(tracks);
        trackAdapter.notifyDataSetChanged();

        // An empty name means the all-tracks view: the index returns to -1, the default header is
        // shown and the reset button is hidden.
        if (TextUtils.isEmpty(categoryName)) {
            selectedCategoryIndex = -1;
            headerText.setText(getString(R.string.b7));
            resetButton.setVisibility(View.GONE);
        } else {
            headerText.setText(categoryName);
            resetButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null when the fragment is not active. Callers treat null as no selection, and
     * onCheckedChanged adds paths to and removes them from the returned set.
     */
    private Set<String> getCheckedPaths() {
        if (!isActive()) {
            return null;
        }
        return ((PickerActivity) getActivity()).getSelectedPaths();
    }

    /**
     * Must run after trackList is found, because it installs the adapter there. With no arguments
     * it returns before any adapter exists, and showTracks then does nothing.
     */
    private void setupFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // The defaults are single select, edit type 10, source type 3 and an empty tag.
        multiSelectMode = arguments.getBoolean("x3saYvD2", false);
        mediaEditType = arguments.getInt("KeyMediaEditType", 10);
        sourceType = arguments.getInt("YilIilI", 3);
        pageTag = arguments.getString("x3s4YpDI");
        // A null tag would otherwise turn into the text "null" when the dialog tag is built as
        // pageTag + "SelectPage".
        if (TextUtils.isEmpty(pageTag)) {
            pageTag = "";
        }

        // The old adapter's player and its DownloadManager listener are released before a fresh
        // adapter replaces it.
        if (trackAdapter != null) {
            trackAdapter.releasePlayer();
        }
        trackAdapter = new TrackAdapter(context);
        trackList.setLayoutManager(new LinearLayoutManager(context));
        trackList.setAdapter(trackAdapter);
        loadCategories();
    }

    private boolean isMergeSelectMode() {
        // Merge mode needs all three conditions. Mix mode does not check multiSelectMode, so its
        // bind branch tests that flag separately.
        return sourceType == 3 && multiSelectMode && mediaEditType == 12;
    }

    private boolean isMixSelectMode() {
        return sourceType == 3 && mediaEditType == 11;
    }

    /**
     * Tests the edit type alone; it is used only to choose the analytics label in
     * unlockSelectedCategory.
     */
    private boolean isRingtoneEditMode() {
        return mediaEditType == 13;
    }

    private boolean isTrackUnlocked(TrackInfo trackInfo) {
        return trackInfo.isUnlocked;
    }

    /**
     * A null or empty category list leaves the current list and selection as they were. Otherwise
     * the selection returns to all tracks and allTracks is rebuilt, skipping categories whose list
     * is null. For example, categories holding 3, null and 2 tracks give 5 track rows plus the
     * footer row.
     */
    private void loadCategories() {
        categories = RingtoneDataManager.getInstance().getCategories();
        if (categories == null || categories.size() == 0) {
            return;
        }

        selectedCategoryIndex = -1;
        selectedCategory = null;
        allTracks = new ArrayList<>();
        for (CategoryInfo category : categories) {
            if (category.trackInfoList != null) {
                allTracks.addAll(category.trackInfoList);
            }
        }
        showTracks(allTracks, "");
    }

    /**
     * The bundle keys must match the ones read in setupFromArguments; a key renamed in only one
     * place falls back to that key's default.
     */
    public static TrackListFragment newInstance(boolean multiSelectMode, int sourceType, int mediaEditType, String pageTag) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("x3saYvD2", multiSelectMode);
        arguments.putInt("YilIilI", sourceType);
        arguments.putInt("KeyMediaEditType", mediaEditType);
        arguments.putString("x3s4YpDI", pageTag);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Scrolls to the first row and fades the button out.
     */
    private void onBackToTopClicked() {
        if (!isActive()) {
            return;
        }

        trackList.smoothScrollToPosition(0);
        beginViewTransition(backToTopView);
        backToTopView.setVisibility(View.GONE);
    }

    private List<SelectedFileInfo> getSelectedItems() {
        if (!isActive()) {
            return null;
        }
        return ((PickerActivity) getActivity()).getSelectedFiles();
    }

    /**
     * Has to be called before the visibility change, so that the change is animated as a fade.
     */
    private void beginViewTransition(ViewGroup container) {
        TransitionManager.beginDelayedTransition(container, new Fade());
    }

    /**
     * The stored context is used to build the adapter and to show the category dialog.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void refreshTracks() {
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    public void clearAdapter() {
        if (trackAdapter != null) {
            trackAdapter.clearPlayingName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy, container, false);
        return rootView;
    }

    /**
     * Delivered on the main thread. An event that arrives while the fragment is not active is
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryChanged(RingtoneDataManager.CategoryChangeEvent event) {
        if (!isActive()) {
            return;
        }
        loadCategories();
    }

    /**
     * Undoes the registration made in onViewCreated and frees the preview player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (trackAdapter != null) {
            trackAdapter.releasePlayer();
        }
    }

    /**
     * Three ids are handled: back to top, reset to all tracks, and opening the category dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ic) {
            onBackToTopClicked();
        } else if (id == R.id.ku) {
            showTracks(allTracks, "");
        } else if (id == R.id.oz) {
            if (categoryPicker == null) {
                categoryPicker = new CategoryDialog();
            }
            // The dialog hands back the chosen position, a tag and that category's tracks. The tag
            // becomes the header, and the position also picks selectedCategory from the same
            // categories list.
            categoryPicker.show(context, categories, selectedCategoryIndex, pageTag + "SelectPage", new CategoryDialog.CategorySelectListener() {
                @Override
                public void onCategorySelected(int position, String tag, List<TrackInfo> tracks) {
                    selectedCategoryIndex = position;
                    selectedCategory = categories.get(position);
                    showTracks(tracks, tag);
                }
            });
        }
    }

    /**
     * Without a chosen category nothing happens. Otherwise the category and its tracks are
     * unlocked, and two events are logged. The second event names the category id, with the suffix
     * "_MixSelectPage" for edit type 13 and "_MP3CutterSelectPage" for any other type.
     */
    public void unlockSelectedCategory() {
        if (selectedCategory == null) {
            return;
        }

        RingtoneDataManager.getInstance().unlockCategory(selectedCategory);
        RingtoneDataManager.getInstance().unlockTracks(selectedCategory.trackInfoList);
        AnalyticsLogger.logEvent("UnlockedAD_OnlineRingtone", "UnlockAll");
        AnalyticsLogger.logEvent("UnlockedAD_OnlineRingtone", "Unlocked_" + selectedCategory.id + (isRingtoneEditMode() ? "_MixSelectPage" : "_MP3CutterSelectPage"));
    }

    /**
     * Each resume stops the preview and clears the playing name.
     */
    @Override
    public void onResume() {
        super.onResume();
        clearAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus refuses to register the same subscriber twice, and a view can be created again
        // for the same fragment, so the registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        trackList = (RecyclerView) rootView.findViewById(R.id.u9);
        backToTopView = (ViewGroup) rootView.findViewById(R.id.ic);
        trackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean canScrollVertically = recyclerView.canScrollVertically(-1);
                if (!canScrollVertically && backToTopView.getVisibility() != View.GONE) {
                    beginViewTransition(backToTopView);
                    backToTopView.setVisibility(View.GONE);
                } else if (canScrollVertically && backToTopView.getVisibility() != View.VISIBLE) {
                    beginViewTransition(backToTopView);
                    backToTopView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        backToTopView.setOnClickListener(this);
        headerText = (TextView) rootView.findViewById(R.id.a3_);
        rootView.findViewById(R.id.oz).setOnClickListener(this);
        resetButton = rootView.findViewById(R.id.ku);
        resetButton.setOnClickListener(this);
        // Comes after every view lookup, because the adapter setup uses trackList.
        setupFromArguments();
        AdManager.getInstance().preload();
    }

    /**
     * Shows one row per track plus one footer row. It listens to DownloadManager from construction
     * until releasePlayer, and it reacts to download, ad and selection events.
     */
    private class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, TrackPlayer.PlayerListener, TrackListener, CompoundButton.OnCheckedChangeListener, InterstitialAdLoader.Listener {
        private final Context context;
        protected List<TrackInfo> tracks;
        private TrackPlayer player;
        private final LayoutInflater inflater;
        /**
         * Pixel sizes used as the subtitle's end margin: the larger one for downloaded tracks and
         * the smaller one otherwise.
         */
        private final int largeThumbSize;
        private final int smallThumbSize;
        /**
         * Eight placeholder thumbnails, cycled through by row position.
         */
        private final Drawable[] placeholderIcons;
        /**
         * True from an ad request until the ad is hidden or fails to load. While it is true, the
         * row of the last tapped track shows a progress bar.
         */
        private boolean adLoading;
        /**
         * Set once an ad has been shown. After that, taps on remote tracks download at once for
         * the rest of this adapter's life.
         */
        private boolean adDisabled;
        /**
         * The image and track of the last remote tap. They are used to start the download after
         * the ad and to play the file once the download ends.
         */
        private ImageView pendingItemView;
        private TrackInfo pendingTrack;
        private InterstitialAdLoader rewardedAd;
        /**
         * Name of the last tapped track, compared without regard to case. An empty string means
         * none.
         */
        private String playingName;

        public TrackAdapter(Context context) {
            this.context = context;
            adLoading = false;
            adDisabled = false;
            inflater = LayoutInflater.from(context);
            DownloadManager.getInstance().addListener(this);
            player = new TrackPlayer(this);
            smallThumbSize = DisplayUtils.dpToPx(context, 44.0F);
            largeThumbSize = DisplayUtils.dpToPx(context, 82.0F);
            placeholderIcons = new Drawable[]{
                    context.getResources().getDrawable(R.drawable.fc),
                    context.getResources().getDrawable(R.drawable.fd),
                    context.getResources().getDrawable(R.drawable.fe),
                    context.getResources().getDrawable(R.drawable.ff),
                    context.getResources().getDrawable(R.drawable.fg),
                    context.getResources().getDrawable(R.drawable.fh),
                    context.getResources().getDrawable(R.drawable.fi),
                    context.getResources().getDrawable(R.drawable.fj)
            };
        }

        /**
         * The row's views are hidden first, so a recycled holder keeps nothing from the track it
         * showed before.
         */
        private void bindTrack(TrackViewHolder holder, int position) {
            TrackInfo track = tracks.get(position);
            holder.playIcon.setVisibility(View.GONE);
            holder.favoriteIcon.setVisibility(View.GONE);
            holder.rootArea.setVisibility(View.GONE);
            holder.subtitle.setText(track.name);
            if (holder.title != null) {
                holder.title.setText(track.author);
                holder.title.append(" | ");
                holder.title.append(FormatUtils.formatDuration(track.duration));
                holder.title.setVisibility(View.VISIBLE);
            }

            // The thumbnail stores the track name under its own id. The placeholder is reset only
            // when the holder now shows a different track; position 10, for example, gets
            // placeholder 10 % 8 = 2.
            if (!track.name.equals(holder.thumbnail.getTag(holder.thumbnail.getId()))) {
                holder.thumbnail.setTag(holder.thumbnail.getId(), track.name);
                try {
                    holder.thumbnail.setImageDrawable(placeholderIcons[position % placeholderIcons.length]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The tags carry the track, its position and its progress view to onClick and
            // onCheckedChanged, because one listener serves every row.
            holder.menuButton.setTag(track);
            holder.menuButton.setTag(R.id.yb, position);
            holder.menuButton.setTag(R.id.yc, holder.progressView);
            holder.menuButton.setOnClickListener(this);
            holder.thumbnail.setTag(R.id.yb, position);
            holder.thumbnail.setTag(R.id.y8, holder.menuButton);
            holder.thumbnail.setOnClickListener(this);
            holder.duration.setVisibility(track.isNew ? View.VISIBLE : View.GONE);

            // Three states. A download in progress, or an ad pending for the tapped track, shows
            // the progress bar. A track that is not the tapped one or is not playing gets an idle
            // row, with the loading area shown only if the track is not downloaded. The remaining
            // case, the tapped track while playing, is bound to the player with wave and progress
            // showing.
            if (DownloadManager.getInstance().isDownloading(track.name) || (adLoading && track.name.equalsIgnoreCase(playingName))) {
                if (track.name.equalsIgnoreCase(playingName)) {
                    player.bind(holder.menuButton, holder.waveView, track);
                }
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.loadingArea.setVisibility(View.GONE);
            } else if (!track.name.equalsIgnoreCase(playingName) || !track.isPlaying) {
                holder.menuButton.setImageResource(R.drawable.mk);
                holder.waveView.stop();
                holder.waveView.setVisibility(View.INVISIBLE);
                holder.progressView.setCurrentProgress(0.0F);
                holder.progressView.reset();
                holder.progressView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.loadingArea.setVisibility(track.isDownloaded ? View.GONE : View.VISIBLE);
            } else {
                player.bind(holder.menuButton, holder.waveView, track);
                holder.waveView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.loadingArea.setVisibility(View.GONE);
            }

            // In merge mode the date text shows how often this file is already in the selection.
            // countLocalCopies gives -1 when nothing is selected, so both 0 and -1 fall to the
            // empty branch.
            if (isMergeSelectMode()) {
                holder.checkBox.setVisibility(View.GONE);
                holder.dateText.setVisibility(track.isDownloaded ? View.VISIBLE : View.GONE);
                int count = countLocalCopies(track.localFilePath);
                if (count > 0) {
                    holder.dateText.setBackgroundResource(R.drawable.g2);
                    holder.dateText.setText(String.valueOf(count));
                    holder.badgeIcon.setVisibility(View.VISIBLE);
                    holder.overlayView.setVisibility(View.VISIBLE);
                } else {
                    holder.dateText.setBackgroundResource(R.drawable.gl);
                    holder.dateText.setText("");
                    holder.badgeIcon.setVisibility(View.GONE);
                    holder.overlayView.setVisibility(View.GONE);
                }

                // While a selected track plays, the wave is hidden so the count badge shows.
                if (count > 0 && track.name.equalsIgnoreCase(playingName) && track.isPlaying) {
                    holder.waveView.setVisibility(View.GONE);
                }

                holder.dateText.setTag(R.id.yb, position);
                holder.dateText.setTag(3);
                holder.badgeIcon.setTag(track);
                holder.badgeIcon.setOnClickListener(this);
                holder.itemView.setTag(3);
            } else if (multiSelectMode && isMixSelectMode()) {
                holder.dateText.setVisibility(View.GONE);
                holder.checkBox.setOnCheckedChangeListener(null);
                Set<String> checkedPaths = getCheckedPaths();
                if (checkedPaths != null) {
                    holder.checkBox.setChecked(checkedPaths.contains(track.localFilePath));
                }

                if (pendingCheckedPosition == position) {
                    holder.checkBox.setChecked(true);
                    pendingCheckedPosition = -1;
                }

                // Only downloaded tracks can be checked. The row keeps its checkbox under y6 so
                // that a tap on the row can toggle it.
                holder.checkBox.setVisibility(track.isDownloaded ? View.VISIBLE : View.GONE);
                holder.checkBox.setTag(track);
                holder.checkBox.setOnCheckedChangeListener(this);
                holder.checkBox.setTag(R.id.yb, position);
                holder.itemView.setTag(R.id.y6, holder.checkBox);
            } else {
                ((ViewGroup.MarginLayoutParams)holder.subtitle.getLayoutParams()).setMarginEnd(track.isDownloaded ? largeThumbSize : smallThumbSize);
                holder.sizeText.setVisibility(track.isDownloaded ? View.VISIBLE : View.GONE);
                holder.sizeText.setTag(track);
                holder.sizeText.setOnClickListener(this);
            }

            holder.loadingArea.setTag(R.id.yb, position);
            holder.itemView.setTag(track);
            holder.itemView.setTag(R.id.y8, holder.menuButton);
            holder.itemView.setTag(R.id.yb, position);
            holder.itemView.setOnClickListener(this);
        }

        /**
         * adLoading stays true until onAdHidden. Setting adDisabled makes later remote taps
         * download without an ad.
         */
        @Override
        public void onAdShown() {
            adDisabled = true;
            if (pendingTrack != null) {
                DownloadManager.getInstance().download(pendingTrack);
            }
        }

        @Override
        public void onTrackChanged(TrackInfo oldTrack, int index) {
        }

        /**
         * Download callback. It is ignored once the activity is finishing and while a download is
         * still running.
         */
        @Override
        public void onTrackAction(TrackInfo track, DownloadState state) {
            if (((Activity) context).isFinishing()) {
                return;
            }

            if (state != DownloadState.DOWNLOADING) {
                if (state == DownloadState.DOWNLOADED) {
                    Logs.d("DownloadTask", "download success, path=" + track.localFilePath);
                    // A finished download plays at once only if it is still the last tapped track
                    // and a tapped image was saved. The image is tagged with the track before the
                    // player gets the click.
                    if (track.name.equalsIgnoreCase(playingName) && pendingItemView != null && player != null) {
                        pendingItemView.setTag(track);
                        playLocalFile(track);
                        player.onClick(pendingItemView);
                    }
                } else if (state == DownloadState.DOWNLOAD_FAILED) {
                    // Clearing the name sends the failed row back to the idle state on the refresh
                    // below.
                    playingName = "";
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void onTrackChanged(TrackInfo oldTrack, TrackInfo newTrack) {
            // Refreshes only when the previous track is in the list shown now.
            if (oldTrack != null && indexOfTrack(oldTrack.name) != -1) {
                notifyDataSetChanged();
            }
        }

        /**
         * Case-insensitive linear search. The counter is raised before the comparison, so the
         * first track is index 0. Null and unknown names give -1.
         */
        private int indexOfTrack(String trackName) {
            if (trackName != null) {
                int index = -1;
                for (TrackInfo track : tracks) {
                    ++index;
                    if (trackName.equalsIgnoreCase(track.name)) {
                        return index;
                    }
                }
            }
            return -1;
        }

        /**
         * A file can be added several times in merge mode, so this counts duplicates rather than
         * testing membership.
         */
        private int countLocalCopies(String localFilePath) {
            // -1 when there is no selection or it is empty; callers test count > 0, so -1 and 0
            // both mean not selected. For example, paths [a, b, a] give 2 for a.
            List<SelectedFileInfo> selectedItems = getSelectedItems();
            if (selectedItems != null && selectedItems.size() > 0) {
                int count = 0;
                for (SelectedFileInfo selectedItem : selectedItems) {
                    if (selectedItem.getPath().equals(localFilePath)) {
                        ++count;
                    }
                }
                return count;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            // The extra item is the footer. A null list gives 0 rows and no footer, so
            // getItemViewType never reads a null list.
            return tracks == null ? 0 : tracks.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position one past the last track is the footer (type 2); every other position is
            // a track (type 1).
            return position == tracks.size() ? 2 : 1;
        }

        /**
         * Does not refresh the rows; showTracks refreshes after calling it.
         */
        public void clearPlayingName() {
            playingName = "";
            if (player != null) {
                player.stop();
            }
        }

        /**
         * Safe to call twice, because player becomes null after the first call. It also stops this
         * adapter from receiving download events.
         */
        public void releasePlayer() {
            if (player == null) {
                return;
            }
            player.release();
            player = null;
            DownloadManager.getInstance().removeListener(this);
        }

        public void setTracks(List<TrackInfo> tracks) {
            this.tracks = tracks;
        }

        @Override
        public void onAdHidden() {
            adLoading = false;
        }

        /**
         * Without an ad the download starts at once. adDisabled stays false, so the next remote
         * tap asks for an ad again.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            adLoading = false;
            if (pendingTrack != null) {
                DownloadManager.getInstance().download(pendingTrack);
            }
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer's loading view is hidden whenever it is bound.
            if (holder instanceof TrackViewHolder) {
                bindTrack((TrackViewHolder) holder, position);
            } else if (holder instanceof RingtoneAdapter.LoadingViewHolder) {
                ((RingtoneAdapter.LoadingViewHolder) holder).loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gets the track row layout; every other type gets the footer.
            if (viewType == 1) {
                View trackView = inflater.inflate(2131493026, parent, false);
                return new TrackViewHolder(trackView);
            }
            View loadingView = inflater.inflate(R.layout.dq, parent, false);
            return new RingtoneAdapter.LoadingViewHolder(loadingView);
        }

        /**
         * Marks only the track at index as playing. -1 or an index past the end clears every flag;
         * index 2 of 5, for example, sets only the third track.
         */
        private void setPlayingIndex(int index) {
            for (int i = 0; i < tracks.size(); i++) {
                tracks.get(i).isPlaying = index == i;
            }
        }

        /**
         * Skips the refresh when this track is already the playing one and flagged as playing.
         */
        private void updatePlayingTrack(TrackInfo track, int position) {
            if (!track.name.equalsIgnoreCase(playingName) || !track.isPlaying) {
                playingName = track.name;
                setPlayingIndex(position);
                notifyDataSetChanged();
            }
        }

        /**
         * Passes the whole file, from offset 0 to its length, to the player. It returns false for
         * a null track or on any exception, such as a missing file, and callers play only on true.
         */
        private boolean playLocalFile(TrackInfo track) {
            if (track == null) {
                return false;
            }

            try {
                File file = new File(track.localFilePath);
                FileDescriptor fd = new FileInputStream(track.localFilePath).getFD();
                player.load(fd, 0L, file.length());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Only checkboxes tagged with a track are handled.
            if (!(button.getTag() instanceof TrackInfo)) {
                return;
            }

            TrackInfo track = (TrackInfo) button.getTag();
            // Up to 4 tracks in mix mode and 10 otherwise. The size is read before adding, so with
            // 4 already checked in mix mode the fifth is refused.
            int limit = isMixSelectMode() ? 4 : 10;
            Set<String> checkedPaths = getCheckedPaths();
            int selectedCount = checkedPaths == null ? 0 : checkedPaths.size();
            // A refused check calls setChecked(false). Because the listener is attached, that
            // change comes back into this method through the unchecked branch.
            if (checked) {
                if (selectedCount >= limit) {
                    ToastUtils.show(context.getString(R.string.o2, limit));
                    button.setChecked(false);
                } else if (RingtoneUtils.isRingtoneVideoFile(track.localFilePath)) {
                    ToastUtils.show(context.getString(R.string.dn));
                    button.setChecked(false);
                } else if (checkedPaths != null) {
                    checkedPaths.add(track.localFilePath);
                    if (isActive()) {
                        ((PickerActivity) getActivity()).addTrack(track);
                        ((PickerActivity) getActivity()).refreshCurrentTab();
                    }
                }
            } else {
                if (checkedPaths != null) {
                    checkedPaths.remove(track.localFilePath);
                }
                if (isActive()) {
                    ((PickerActivity) getActivity()).removeTrack(track);
                }
            }

            // The activity is told about every change, including refused ones.
            if (isActive()) {
                ((PickerActivity) getActivity()).onSelectionChanged();
            }
        }

        @Override
        public void onClick(View view) {
            // Four cases: the badge removes one selected copy, the size text opens or unlocks the
            // file, the menu button or thumbnail plays or downloads, and any other view is a row
            // tap that can also select.
            int viewId = view.getId();
            if (viewId == R.id.m8) {
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null) {
                    return;
                }

                List<SelectedFileInfo> selectedItems = getSelectedItems();
                if (selectedItems == null) {
                    return;
                }

                // Removes one entry, the last one matching this path. A track added several times
                // in merge mode loses one copy per tap.
                int removeIndex = -1;
                for (int i = 0; i < selectedItems.size(); i++) {
                    SelectedFileInfo selectedFileInfo = selectedItems.get(i);
                    if (track.localFilePath.equals(selectedFileInfo.getPath())) {
                        removeIndex = i;
                    }
                }

                // Nothing is removed when no entry matches the path.
                if (removeIndex == -1 || removeIndex >= selectedItems.size()) {
                    return;
                }

                selectedItems.remove(removeIndex);
                notifyDataSetChanged();
                if (isActive()) {
                    ((PickerActivity) getActivity()).removeTrack(track);
                    ((PickerActivity) getActivity()).onSelectionChanged();
                }
            } else if (viewId == R.id.a3r) {
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null || getActivity() == null) {
                    return;
                }

                // In the all-tracks view no category is chosen, so the track's own category is
                // looked up for the unlock check.
                if (selectedCategory == null) {
                    selectedCategory = RingtoneDataManager.getInstance().findCategory(track.categoryId);
                }

                PickerActivity activity = (PickerActivity) getActivity();
                // Any one of the three unlock conditions opens the file; otherwise the activity is
                // asked to unlock it.
                if (activity.isUnlockedOrPending() || isSelectedCategoryUnlocked() || isTrackUnlocked(track)) {
                    activity.openSelectedPath(track.localFilePath);
                } else {
                    activity.requestRingtoneUnlock(track.localFilePath);
                }
            } else if (viewId == R.id.lr || viewId == R.id.sz) {
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null) {
                    return;
                }

                // Taps on a track that is downloading are ignored.
                if (DownloadManager.getInstance().isDownloading(track.name)) {
                    return;
                }

                // The first tap clears the new flag and records the track as seen.
                if (track.isNew) {
                    track.isNew = false;
                    RingtoneDataManager.getInstance().markTrackSeen(track.fileName);
                }

                // The tapped view is either the menu image itself or a view whose y8 tag holds it.
                // Re-tagging makes the image carry the current track in both cases.
                ImageView itemImage;
                if (view instanceof ImageView) {
                    itemImage = (ImageView) view;
                } else {
                    itemImage = (ImageView) view.getTag(R.id.y8);
                    itemImage.setTag(track);
                }

                // With ads in use, pendingTrack and adLoading are set and the download starts only
                // from onAdShown or onAdFailedToLoad. If the ad is not ready, nothing is shown
                // now.
                if (!track.isLocal && !track.isDownloaded && !DownloadManager.getInstance().isDownloading(track.name)) {
                    // Not on disk yet: show an ad first, or download directly
                    pendingItemView = itemImage;
                    if (!AdThreadUtils.isAdFree() && !adDisabled) {
                        adLoading = true;
                        pendingTrack = track;
                        rewardedAd = AdManager.getInstance().getAdLoader(this);
                        if (rewardedAd.isReady()) {
                            rewardedAd.show((Activity) context);
                        }
                    } else {
                        DownloadManager.getInstance().download(track);
                    }
                } else if (playLocalFile(track)) {
                    if (!track.isPlaying) {
                        player.reset();
                    }
                    player.onClick(itemImage);
                }

                // The row is marked even while a download is waiting, which makes bindTrack show
                // the progress bar for it.
                updatePlayingTrack(track, (Integer) view.getTag(R.id.yb));
            } else {
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null) {
                    return;
                }

                if (DownloadManager.getInstance().isDownloading(track.name)) {
                    return;
                }

                if (track.isNew) {
                    track.isNew = false;
                    RingtoneDataManager.getInstance().markTrackSeen(track.fileName);
                }

                ImageView itemImage;
                if (view instanceof ImageView) {
                    itemImage = (ImageView) view;
                } else {
                    itemImage = (ImageView) view.getTag(R.id.y8);
                    itemImage.setTag(track);
                }

                // Same remote path as above, but the method returns after marking the row, so a
                // track that is not on disk is never selected.
                if (!track.isLocal && !track.isDownloaded && !DownloadManager.getInstance().isDownloading(track.name)) {
                    pendingItemView = itemImage;
                    if (!AdThreadUtils.isAdFree() && !adDisabled) {
                        adLoading = true;
                        pendingTrack = track;
                        rewardedAd = AdManager.getInstance().getAdLoader(this);
                        if (rewardedAd.isReady()) {
                            rewardedAd.show((Activity) context);
                        }
                    } else {
                        DownloadManager.getInstance().download(track);
                    }
                    updatePlayingTrack(track, (Integer) view.getTag(R.id.yb));
                    return;
                }

                // Selection happens only after the file has loaded into the player.
                if (playLocalFile(track)) {
                    if (isMergeSelectMode()) {
                        List<SelectedFileInfo> selectedItems = getSelectedItems();
                        if (selectedItems == null) {
                            return;
                        }

                        // Merge mode allows at most 10 entries, counting repeats of one file; with
                        // 10 already present, the tap only shows the limit message.
                        if (selectedItems.size() >= 10) {
                            ToastUtils.show(getString(R.string.o2, 10));
                            return;
                        }

                        // The track is taken from the position tag, and a new entry is appended,
                        // so the same file can be added more than once.
                        int position = (Integer) view.getTag(R.id.yb);
                        TrackInfo selectedTrack = tracks.get(position);
                        selectedItems.add(new SelectedFileInfo(selectedTrack.localFilePath));
                        notifyDataSetChanged();
                        if (isActive()) {
                            ((PickerActivity) getActivity()).addTrack(selectedTrack);
                            ((PickerActivity) getActivity()).refreshCurrentTab();
                            ((PickerActivity) getActivity()).onSelectionChanged();
                        }
                    } else if (multiSelectMode && isMixSelectMode()) {
                        // Toggling the checkbox runs onCheckedChanged, which applies the mix limit
                        // and the video-file check.
                        CheckBox checkBox = (CheckBox) view.getTag(R.id.y6);
                        if (checkBox == null) {
                            return;
                        }
                        checkBox.toggle();
                    }
                }
            }
        }
    }
}
