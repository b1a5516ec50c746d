/*
 * Binds a list of TrackInfo rows to a RecyclerView, expands the highlighted or currently playing
 * row with controls wired to one shared TrackPlayer, and dispatches row clicks by view id. Tapping
 * a track that is neither local, downloaded nor downloading highlights it and sends it to
 * DownloadManager, either at once or from the interstitial ad callbacks through pendingTrack.
 * onTrackAction later loads the finished file and starts playback if that track is still
 * highlighted. The click handler, the ad and download callbacks and onBindViewHolder share
 * highlightedName, highlightedView, adPending and paused, and onBindViewHolder reads them on every
 * refresh. release must be called to drop the player and the DownloadManager listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.ringtone.RingtoneDataManager;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.ringtone.category.CategoryDetailActivity;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

public abstract class TrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener, TrackPlayer.PlayerListener,
        TrackListener, InterstitialAdLoader.Listener {
    protected Context context;
    protected List<TrackInfo> tracks;
    protected LayoutInflater inflater;
    private TrackPlayer player;
    /**
     * Mode 0 hides the wave view and picks the secondary popup items; the value is also passed to
     * every TrackActions call.
     */
    private final int mode;
    /**
     * Set by onAdShown and never cleared here, so after one ad every later download is enqueued
     * without another ad.
     */
    private boolean paused;
    /**
     * Button of the row whose download was started; onTrackAction tags it with the finished track
     * and clicks it through the player.
     */
    private ImageView highlightedView;
    /**
     * Name of the expanded row, compared ignoring case; an empty string means no row.
     */
    private String highlightedName;
    private final Activity activity;
    private final TrackActions actions;
    private final Drawable[] placeholderIcons;
    private InterstitialAdLoader adManager;
    /**
     * Track waiting for an ad callback before it is enqueued; it is not cleared after enqueueing.
     */
    private TrackInfo pendingTrack;
    /**
     * True from the ad request until the ad is hidden or fails to load, which keeps the
     * highlighted row in its progress state.
     */
    private boolean adPending;

    /**
     * The context must be an Activity that also implements TrackActions, otherwise the casts throw
     * ClassCastException. The adapter registers itself with DownloadManager here, and release
     * undoes that.
     */
    public TrackListAdapter(Context context, int mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.paused = false;
        this.adPending = false;
        this.activity = (Activity) this.context;
        this.actions = (TrackActions) this.context;
        DownloadManager.getInstance().addListener(this);
        this.player = new TrackPlayer(this);
        // Eight placeholder thumbnails, cycled by row position in onBindViewHolder.
        this.placeholderIcons = new Drawable[]{
                this.context.getResources().getDrawable(R.drawable.fc),
                this.context.getResources().getDrawable(R.drawable.fd),
                this.context.getResources().getDrawable(R.drawable.fe),
                this.context.getResources().getDrawable(R.drawable.ff),
                this.context.getResources().getDrawable(R.drawable.fg),
                this.context.getResources().getDrawable(R.drawable.fh),
                this.context.getResources().getDrawable(R.drawable.fi),
                this.context.getResources().getDrawable(R.drawable.fj)};
    }

    /**
     * Keeps the caller's list itself, so a deletion from the popup menu removes the item from it
     * too; no refresh is triggered here.
     */
    public void setTracks(List<TrackInfo> list) {
        this.tracks = list;
    }

    @Override
    public void onTrackChanged(TrackInfo track, int state) {
    }

    @Override
    public void onTrackAction(TrackInfo track, DownloadState state) {
        // Callbacks that arrive after the activity starts finishing are dropped, and while a
        // download is still running nothing changes and no refresh is made.
        if (!activity.isFinishing()) {
            if (state == DownloadState.DOWNLOADING) return;
            if (state == DownloadState.DOWNLOADED) {
                final String filePath = track.localFilePath;
                Logs.d("DownloadTask", "download success, path=" + filePath);
                // Playback starts only if the finished track is still the highlighted one;
                // otherwise only the category hook and the refresh run.
                if (track.name.equalsIgnoreCase(this.highlightedName)) {
                    if (this.highlightedView != null && this.player != null) {
                        this.highlightedView.setTag(track);
                        this.loadTrackSource(track);
                        this.player.onClick(this.highlightedView);
                    }
                }
                // The category hook runs for every completed download, whether or not the track is
                // highlighted.
                onCategoryChanged(track.categoryId);
            } else if (state == DownloadState.DOWNLOAD_FAILED) {
                // A failed download clears the highlight, so the refresh below collapses the row.
                highlightedName = "";
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onTrackChanged(TrackInfo track, TrackInfo previous) {
        // Rows are refreshed only when the changed track belongs to this list.
        if (track == null || indexOfName(track.name) == -1) return;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against a bind that arrives while the list is null or empty.
        if (this.tracks == null || this.tracks.isEmpty()) return;
        TrackInfo info = this.tracks.get(position);
        TrackViewHolder vh = (TrackViewHolder) holder;
        vh.subtitle.setText(info.name);
        if (vh.title != null) {
            vh.title.setText(info.author);
            vh.title.append(" | ");
            vh.title.append(FormatUtils.formatDuration(info.duration));
            vh.title.setVisibility(View.VISIBLE);
        }
        // The thumbnail remembers the bound track name under its own id, so the placeholder
        // changes only when a recycled holder shows a different track. Example: position 10 uses
        // icon 10 % 8 = 2.
        if (!info.name.equals(vh.thumbnail.getTag(vh.thumbnail.getId()))) {
            vh.thumbnail.setTag(vh.thumbnail.getId(), info.name);
            try {
                vh.thumbnail.setImageDrawable(this.placeholderIcons[position % this.placeholderIcons.length]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tag keys read back by onClick: the default tag holds the track, R.id.yb the adapter
        // position, R.id.y8 the ImageView handed to the player, R.id.yc the progress view and
        // R.id.y_ the holder.
        vh.menuButton.setTag(info);
        vh.menuButton.setTag(R.id.yb, position);
        vh.menuButton.setTag(R.id.yc, vh.progressView);
        vh.menuButton.setOnClickListener(this);

        vh.thumbnail.setTag(R.id.y8, vh.menuButton);
        vh.thumbnail.setTag(R.id.yb, position);
        vh.thumbnail.setOnClickListener(this);

        // The progress state covers both a running download and the highlighted track waiting for
        // an ad; the player is bound only when the row is the highlighted one.
        boolean downloading = DownloadManager.getInstance().isDownloading(info.name);
        if (downloading || (adPending && info.name.equalsIgnoreCase(highlightedName))) {
            // Downloading or waiting for an ad - show progress bar
            if (info.name.equalsIgnoreCase(highlightedName)) {
                player.bind(vh.menuButton, vh.waveView, info);
            }
            setExpanded(vh, false);
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.loadingArea.setVisibility(View.GONE);
            vh.playIcon.setVisibility(View.GONE);
            vh.favoriteIcon.setVisibility(View.GONE);
        } else if (info.name.equalsIgnoreCase(this.highlightedName) || player.isCurrent(info)) {
            // Highlighted or currently playing track - show controls
            setExpanded(vh, true);
            this.player.bind(vh.menuButton, vh.waveView, info);
            vh.waveView.setVisibility(View.VISIBLE);
            vh.progressView.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.GONE);
            vh.loadingArea.setVisibility(View.GONE);
            vh.playIcon.setVisibility(View.VISIBLE);
            vh.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            // Other tracks
            setExpanded(vh, false);
            // Resets the button image, the wave and the progress view, because a recycled holder
            // may still show another track's playback.
            vh.menuButton.setImageResource(R.drawable.mk);
            vh.waveView.stop();
            vh.waveView.setVisibility(View.INVISIBLE);
            vh.progressView.setCurrentProgress(0f);
            vh.progressView.reset();
            vh.progressView.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.GONE);
            // Play and favorite icons appear only for downloaded or favorite tracks; other rows
            // show the loading area instead.
            int playerVisibility = info.isDownloaded || info.isFavorite ? View.VISIBLE : View.GONE;
            vh.playIcon.setVisibility(playerVisibility);
            vh.favoriteIcon.setVisibility(playerVisibility);
            vh.loadingArea.setVisibility(info.isDownloaded ||
                    info.isFavorite ? View.GONE :View.VISIBLE);
        }

        // Runs after the state branches, so mode 0 hides the wave view in every state.
        if (this.mode == 0) {
            vh.waveView.setVisibility(View.GONE);
        }

        vh.badgeIcon.setVisibility(info.isNew ? View.VISIBLE : View.GONE);
        vh.favoriteIcon.setImageResource(info.isFavorite ? R.drawable.n6 : R.drawable.n7);
        vh.favoriteIcon.setTag(info);
        vh.favoriteIcon.setTag(R.id.yb, position);
        vh.favoriteIcon.setOnClickListener(this);

        vh.playIcon.setTag(R.id.y_, vh);
        vh.playIcon.setTag(R.id.yb, position);
        vh.playIcon.setTag(info);
        vh.playIcon.setOnClickListener(this);

        vh.container.setTag(info);
        vh.container.setTag(R.id.yb, position);
        vh.container.setTag(R.id.y8, vh.thumbnail);
        vh.container.setOnClickListener(this);

        vh.moreArea.setTag(info);
        vh.moreArea.setTag(R.id.yb, position);
        vh.moreArea.setOnClickListener(this);

        vh.selectArea.setTag(info);
        vh.selectArea.setTag(R.id.yb, position);
        vh.selectArea.setOnClickListener(this);

        vh.shareArea.setTag(info);
        vh.shareArea.setTag(R.id.yb, position);
        vh.shareArea.setOnClickListener(this);

        vh.deleteArea.setTag(info);
        vh.deleteArea.setTag(R.id.yb, position);
        vh.deleteArea.setOnClickListener(this);

        vh.itemView.setTag(info);
        vh.itemView.setTag(R.id.y8, vh.menuButton);
        vh.itemView.setTag(R.id.yb, position);
        vh.itemView.setOnClickListener(this);
    }

    /**
     * Opens localFilePath and hands its descriptor to the player from offset 0 for the whole file
     * length; the stream is closed as soon as load returns. Errors are only printed, and unlike
     * loadAudioSource it reports no result, so onTrackAction clicks the player regardless.
     */
    private void loadTrackSource(TrackInfo info) {
        try {
            File file = new File(info.localFilePath);
            String path = info.localFilePath;
            try (FileInputStream stream = new FileInputStream(path)) {
                FileDescriptor fileDescriptor = stream.getFD();
                this.player.load(fileDescriptor, 0, file.length());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu ids: 1011 opens the category dialog, 1008 the license dialog and 1002 the detail
     * screen. 1009 deletes: it stops the track if it is playing, removes its local file, clears
     * isDownloaded, removes it from the shared list and calls onTrackRemoved without refreshing
     * the adapter itself.
     */
    private void showMoreMenu(View view, final TrackInfo track) {
        final List<MenuItem2> items = mode == 0
                ? ItemPopup.buildSecondaryItems() : ItemPopup.buildLimitedItems();
        ItemPopup menu = new ItemPopup(view.getContext(), view, items);
        menu.setListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case 1011:
                    showCategoryDialog(track);
                    break;
                case 1008:
                    showLicenseDialog(track);
                    break;
                case 1002:
                    actions.openDetail(track, mode);
                    break;
                case 1009:
                    if (player.isCurrent(track)) {
                        player.stop();
                    }
                    if (!TextUtils.isEmpty(track.localFilePath)) {
                        File file = new File(track.localFilePath);
                        if (file.exists()) file.delete();
                    }
                    track.isDownloaded = false;
                    tracks.remove(track);
                    onTrackRemoved(track);
                    break;
            }
        });
    }

    /**
     * Shows the category's display name, or the raw categoryId when RingtoneDataManager has no
     * match; tapping the underlined name opens that category and dismisses the dialog.
     */
    private void showCategoryDialog(TrackInfo track) {
        if (track == null) return;
        View layout = LayoutInflater.from(activity).inflate(R.layout.ce, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout)
                .setPositiveButton(R.string.kt, null).show();
        TextView labelView = layout.findViewById(R.id.a0n);
        labelView.setText(String.format("%s: ", context.getString(R.string.b7)));
        TextView categoryView = layout.findViewById(R.id.a21);
        String categoryName = track.categoryId;
        CategoryInfo category = RingtoneDataManager.getInstance().findCategory(track.categoryId);
        if (category != null) {
            categoryName = category.displayName;
        }
        categoryView.setText(categoryName);
        categoryView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        categoryView.getPaint().setAntiAlias(true);
        categoryView.setOnClickListener(view -> {
            CategoryDetailActivity.start(context, track.categoryId);
            dialog.dismiss();
        });
    }

    /**
     * Marks the given track as highlighted and refreshes the list if it changed
     */
    private void setHighlightedName(TrackInfo track) {
        // Refreshes all rows only when the name actually changes, ignoring case, so a second tap
        // on the same track does not rebind the list.
        if (!track.name.equalsIgnoreCase(this.highlightedName)) {
            this.highlightedName = track.name;
            notifyDataSetChanged();
        }
    }

    /**
     * Find the index of the track with the given name (ignoring case), or -1
     */
    private int indexOfName(String name) {
        if (name == null) return -1;
        int i = -1;
        for (TrackInfo track : this.tracks) {
            i++;
            if (name.equalsIgnoreCase(track.name)) return i;
        }
        return -1;
    }

    /**
     * Returns null for an empty name. Otherwise the whole text is underlined and made clickable,
     * and a tap opens link with ACTION_VIEW in a new task; any failure to parse or start it is
     * printed.
     */
    private SpannableString createLinkSpan(String name, String link) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        SpannableString str = new SpannableString(name);
        str.setSpan(new UnderlineSpan(), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri website = Uri.parse(link);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, website);
                    launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchBrowser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        str.setSpan(clickableSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    /**
     * Each text is set plain first and replaced by a link span only when a link is present;
     * LinkMovementMethod is what lets the ClickableSpan receive taps.
     */
    private void showLicenseDialog(TrackInfo track) {
        if (track == null) return;
        View layout = LayoutInflater.from(activity).inflate(R.layout.e_, null, false);
        TextView authorTxt = layout.findViewById(R.id.a45);
        TextView licenseTxt = layout.findViewById(R.id.a4c);
        authorTxt.setText(track.author);
        if (!TextUtils.isEmpty(track.authorLink)) {
            authorTxt.setText(createLinkSpan(track.author, track.authorLink));
            authorTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }
        licenseTxt.setText(track.license);
        if (!TextUtils.isEmpty(track.licenseLink)) {
            licenseTxt.setText(createLinkSpan(track.license, track.licenseLink));
            licenseTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.gq)
                .setView(layout)
                .setPositiveButton(R.string.kt, null)
                .show();
    }

    /**
     * Set expended or collapsed for current view holder
     *
     * @param expanded = true if expend, false if collapse
     */
    private void setExpanded(TrackViewHolder vh, boolean expanded) {
        vh.rootArea.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // The 180-degree rotation doubles as the expanded flag that onClick reads back from the
        // play icon.
        vh.playIcon.setRotation(expanded ? 180f : 0f);
        vh.checkArea.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Load audio source for the track from its cached file or from the app assets
     */
    private boolean loadAudioSource(TrackInfo info) {
        // A cached local file is opened directly; otherwise the track is read from the app assets,
        // whose descriptor needs its start offset and length because the asset sits inside the
        // package file. Returns false only when opening or loading throws IOException.
        try {
            if (CacheDirs.isCached(info.localFilePath)) {
                File file = new File(info.localFilePath);
                String path = info.localFilePath;
                try (FileInputStream stream = new FileInputStream(path)) {
                    FileDescriptor fileDescriptor = stream.getFD();
                    this.player.load(fileDescriptor, 0, file.length());
                }
            } else {
                try (AssetFileDescriptor descriptor = this.context.getAssets().openFd(info.fileName)) {
                    FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                    this.player.load(fileDescriptor, descriptor.getStartOffset(), descriptor.getLength());
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An ad that becomes ready later is not shown from here; the pending track is enqueued only by
     * the failure or shown callback.
     */
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // If the ad cannot load, the download goes ahead without it.
        adPending = false;
        if (pendingTrack != null) {
            DownloadManager.getInstance().download(pendingTrack);
        }
    }

    @Override
    public void onAdShown() {
        // Setting paused makes later taps skip the ad; the pending track is enqueued while the ad
        // is on screen, and adPending stays true until onAdHidden.
        paused = true;
        if (pendingTrack != null) {
            DownloadManager.getInstance().download(pendingTrack);
        }
    }

    @Override
    public void onAdHidden() {
        // No refresh is made here, so the highlighted row leaves its progress state at the next
        // bind.
        adPending = false;
    }

    @Override
    public void onClick(View view) {
        // Every branch that does not return early reaches onPositionClicked at the end, which
        // unboxes the R.id.yb position tag set in onBindViewHolder.
        switch (view.getId()) {
            case R.id.da: {
                // Only the play icon is given the holder under R.id.y_ in onBindViewHolder.
                TrackViewHolder vh = (TrackViewHolder) view.getTag(R.id.y_);
                final TrackInfo track = (TrackInfo) view.getTag();

                // Toggling is ignored until the track is downloaded and no download for it is
                // running.
                if (!track.isDownloaded ||
                        DownloadManager.getInstance().isDownloading(track.name))
                    return;
                // setExpanded sets rotation 180 for the expanded state, so this branch collapses
                // the row and stops the track if it is playing.
                if (view.getRotation() == 180f) {
                    if (this.player.isCurrent(track)) {
                        this.player.stop();
                    }
                    this.setExpanded(vh, false);
                } else {
                    this.setExpanded(vh, true);
                }
            }
            break;
            case R.id.l_: {
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null) return;
                // Flips the favorite flag, its icon and the toast, then persists it and logs the
                // event before calling the subclass hook.
                if (track.isFavorite) {
                    track.isFavorite = false;
                    ((ImageView) view).setImageResource(R.drawable.n7);
                    ToastUtils.show(R.string.mz);
                } else {
                    track.isFavorite = true;
                    ((ImageView) view).setImageResource(R.drawable.n6);
                    ToastUtils.show(R.string.a6);
                }
                RingtoneDataManager.getInstance().setFavorite(track, track.isFavorite);
                AnalyticsLogger.logEvent("AddToFavourite", track.categoryId + " / " + track.name);
                onFavoriteToggled(track);
            }
            break;
            case R.id.o2: {
                TrackInfo track = (TrackInfo) view.getTag();
                // The host's download is skipped once the activity is finishing.
                if (track == null || this.activity == null ||
                        this.activity.isFinishing()) return;
                actions.download(track, mode);
            }
            break;
            case R.id.nv: {
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null) return;
                actions.share(track, mode);
            }
            break;
            case R.id.oj: {
                TrackInfo track = (TrackInfo) view.getTag();
                // The track may be null here; it is passed to the menu as it is.
                this.showMoreMenu(view, track);
            }
            break;
            case R.id.ot: {
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null) return;
                actions.addToPlaylist(track, mode);
            }
            break;
            case R.id.ol: {
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null) return;
                actions.setAsRingtone(track, mode);
            }
            break;
            default: {
                // Remaining clickable views play or fetch the track; a view with no track as its
                // default tag ends here without onPositionClicked.
                TrackInfo track = (TrackInfo) view.getTag();
                if (track == null) return;
                // Clears the new badge in memory and records it by fileName.
                if (track.isNew) {
                    track.isNew = false;
                    RingtoneDataManager.getInstance().markTrackSeen(track.fileName);
                }
                ImageView menuButton;
                // A clicked ImageView is handed to the player itself; any other view uses the
                // ImageView stored under R.id.y8, which gets the track as its tag.
                if (view instanceof ImageView) {
                    menuButton = (ImageView) view;
                } else {
                    menuButton = (ImageView) view.getTag(R.id.y8);
                    menuButton.setTag(track);
                }
                // A track that is local, downloaded or already downloading is loaded now, and the
                // player click runs only if loading succeeded.
                if (track.isLocal || track.isDownloaded || DownloadManager.getInstance().isDownloading(track.name)) {
                    if (this.loadAudioSource(track)) {
                        this.player.onClick(menuButton);
                    }
                } else {
                    // Not available locally: download it, possibly after showing an ad
                    this.highlightedView = menuButton;
                    DownloadManager dm = DownloadManager.getInstance();
                    // Enqueued directly for ad-free users or after an ad was shown (as in the
                    // picker's TrackListFragment). Otherwise an ad is requested first, and the
                    // track waits in pendingTrack until an ad callback enqueues it.
                    if (AdThreadUtils.isAdFree() || paused) {
                        dm.download(track);
                    } else {
                        adPending = true;
                        pendingTrack = track;
                        adManager = AdManager.getInstance().getAdLoader(this);
                        // The ad is shown only if it is already loaded; otherwise the track waits
                        // for a later ad callback.
                        if (adManager.isReady()) {
                            adManager.show(activity);
                        }
                    }
                }
                // Highlighting here makes the refresh show the row's progress or expanded state.
                this.setHighlightedName(track);
            }
            break;
        }

        this.onPositionClicked((Integer) view.getTag(R.id.yb));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.ig, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, matching the guard in onBindViewHolder.
        return this.tracks == null ? 0 : this.tracks.size();
    }

    /**
     * Return the track item list
     */
    public List<TrackInfo> getTracks() {
        return tracks;
    }

    /**
     * Hook called with the row position after each click that did not return early.
     */
    protected void onPositionClicked(int position) {
    }

    protected abstract void onFavoriteToggled(TrackInfo track);

    /**
     * Hook called after a deletion from the popup menu has already removed the track from the
     * list.
     */
    protected void onTrackRemoved(TrackInfo removeItem) {}

    /**
     * Mark all tracks as seen (skip new badge)
     */
    public void markAllSeen() {
        // Mark seen and persist state
        if (this.tracks != null && !this.tracks.isEmpty()) {
            for (int i = 0; i < this.tracks.size(); i++) {
                TrackInfo track = this.tracks.get(i);
                if (track.isNew) {
                    track.isNew = false;
                    // Persists the cleared flag through setNewFlag, while a single tap uses
                    // markTrackSeen.
                    RingtoneDataManager.getInstance().setNewFlag(track.fileName, false);
                }
            }
        }
        // Also clears the highlight and resets the player, without refreshing the rows.
        resetSelection();
    }

    /**
     * Clear the highlighted track and reset the player
     */
    public void resetSelection() {
        // Empty rather than null, the same value the failed-download path uses.
        this.highlightedName = "";
        if (this.player != null) {
            this.player.reset();
        }
    }

    /**
     * Hook called with the category of each track whose download completed.
     */
    protected void onCategoryChanged(String categoryId) {}

    /**
     * Release the player and stop observing downloads
     */
    public void release() {
        // A second call returns at this check, so the listener is removed only once.
        if (player == null) return;
        player.release();
        player = null;
        DownloadManager.getInstance().removeListener(this);
    }
}
