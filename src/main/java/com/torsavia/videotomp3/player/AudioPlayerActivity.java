/*
 * Shows and controls audio playback through the shared BackgroundPlayer singleton, which can
 * outlive this screen. The screen is started either with a playlist (packed in a PlaylistBinder
 * inside a bundle, with a start index) or with a single file path. handleIntent matches that
 * request against what the player already holds: it keeps the current playback, selects a track in
 * the existing list, or loads a new list. The activity then registers as a player listener and an
 * EventBus subscriber, and the player callbacks and countdown events keep the views in sync.
 * Sleep-timer choices are stored in MyApplication. Deletion runs through FileDeleteTask, and its
 * permission results return via onActivityResult.
 */
package com.torsavia.videotomp3.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.torsavia.videotomp3.BaseBannerAdActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.AnalyticsLogger;
import unnamed.AudioActions;
import unnamed.AudioDeletedEvent;
import unnamed.BitmapSource;
import unnamed.CountdownEvent;
import unnamed.FileDeleteTask;
import unnamed.DisplayUtils;
import unnamed.ExternalStorageDialog;
import unnamed.FileNameUtils;
import unnamed.FormatUtils;
import unnamed.NumberUtils2;
import unnamed.PlaylistBinder;
import unnamed.RingtoneUtils;
import unnamed.ToastUtils;
import unnamed.OutputFileBean;
import unnamed.FfmpegAudioHelper;

/**
 * Listens to four sources: its own views, the BackgroundPlayer, the seek bar and the
 * PlaylistDialog. Each callback writes into the same view fields, which exist only after initViews
 * has run.
 */
public class AudioPlayerActivity extends BaseBannerAdActivity
        implements View.OnClickListener, BackgroundPlayer.PlayerListener,
        SeekBar.OnSeekBarChangeListener, PlaylistDialog.PlaylistListener {

    /**
     * Intent key for the start index of the playlist, read with a default of 0 in initPlayerList.
     */
    private static final String EXTRA_PLAY_LIST = "bub84tYe";
    /**
     * Boolean extra set only by startWithPlaylist and read in onStart to choose which analytics
     * event to log.
     */
    private static final String ENTER_TYPE_OUTPUT = "pb4G8Jl5e";
    private static final String EXTRA_BUNDLE = "bundle";
    /**
     * Key for the PlaylistBinder inside the bundle extra. onActivityResult also reuses it to read
     * an updated track from result data.
     */
    private static final String KEY_PLAY_LIST_HOLDER = "pfb8JlYe";
    /**
     * Boolean extra that becomes fromSavedPage in onCreate.
     */
    private static final String KEY_FROM_SAVED_PAGE = "1gjNLro";
    private static final String TAG = "BackgroundPlayer";

    private ImageView coverImage;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView durationView;
    private TextView sleepTimerView;
    private SeekBar progressSeekBar;
    private ImageView playPauseButton;
    private ImageView repeatButton;
    private ImageView speedButton;
    private TextView speedView;

    /**
     * The track the views show. It is replaced by intent handling, loadAudioFromPath,
     * onTrackChanged, playlist selection and onActivityResult, and it can be null before any of
     * these succeed.
     */
    private PlayListBean currentTrack;
    /**
     * When true, leaving with back releases the player and onPause pauses it. The value is read
     * once, in onCreate.
     */
    private boolean fromSavedPage;
    /**
     * Non-null from the creation of a delete until it succeeds or fails, so that onActivityResult
     * can forward permission results to it.
     */
    private FileDeleteTask pendingDeleteTask;
    private ProgressDialog progressDialog;
    private PlaylistDialog playlistDialog;
    private PlaybackSpeedDialog speedDialog;
    private SleepTimerDialog sleepTimerDialog;
    /**
     * Cached holder taken from the intent bundle. Once set, getPlayListFromIntent returns its list
     * without reading the intent again.
     */
    private PlaylistBinder playListHolder;

    /**
     * Copies ten metadata fields from an output-file record into a new playlist entry. Any other
     * PlayListBean field keeps its default value.
     */
    public static PlayListBean toPlayListBean(OutputFileBean info) {
        PlayListBean bean = new PlayListBean();
        bean.setPath(info.getPath());
        bean.setName(info.getName());
        bean.setTitle(info.getTitle());
        bean.setDuration(info.getDuration());
        bean.setArtist(info.getArtist());
        bean.setAlbum(info.getAlbum());
        bean.setAlbumArtist(info.getAlbumArtist());
        bean.setGenre(info.getGenre());
        bean.setComposer(info.getComposer());
        bean.setYear(info.getYear());
        return bean;
    }

    /**
     * Creates the shared player on first use, then gives it the playlist. For a path-only launch
     * there is no holder list, so the list is the single currentTrack at index 0.
     */
    private void initPlayerList() {
        if (BackgroundPlayer.getInstance().getPlayer() == null) {
            BackgroundPlayer.getInstance().init(this);
        }
        ArrayList<PlayListBean> playList = getPlayListFromIntent();
        if (playList == null) {
            playList = new ArrayList<>();
            playList.add(currentTrack);
        }
        int index = getIntent().getIntExtra(EXTRA_PLAY_LIST, 0);
        BackgroundPlayer.getInstance().setPlaylist(playList, index);
    }

    /**
     * Deletes the file of the shown track. onStart shows a blocking progress dialog. Success runs
     * afterDelete, and failure shows an alert. If the task needs permission, it asks for it, and
     * the answer comes back through onActivityResult under request code 1002 or 1003.
     */
    private void deleteCurrentAudio() {
        if (isFinishing() || currentTrack == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        // The list is captured by afterDelete, so the path removed from the player is fixed here.
        paths.add(currentTrack.getPath());

        // State is checked again at callback time. The path removed from the player is the deleted
        // file's, even if the track changed meanwhile.
        Runnable afterDelete = () -> {
            dismissProgressDialog();
            if (isFinishing() || currentTrack == null) {
                return;
            }
            Set<String> deletedPaths = new HashSet<>();
            deletedPaths.addAll(paths);
            BackgroundPlayer.getInstance().removeByPaths(deletedPaths, false);
            ToastUtils.show(R.string.d1);
            // Lets other EventBus subscribers learn that a file was removed.
            EventBus.getDefault().post(new AudioDeletedEvent());
        };

        pendingDeleteTask = new FileDeleteTask(paths, 3, new FileDeleteTask.Callback() {
            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                showProgressDialog(R.string.cw, true);
            }

            @Override
            public void onSuccess() {
                // Cleared before the finishing check, so a late activity result finds no task and
                // returns early.
                pendingDeleteTask = null;
                afterDelete.run();
            }

            @Override
            public void onFailed() {
                // Cleared here as well, so a permission result that arrives after a failure is
                // ignored.
                pendingDeleteTask = null;
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                new AlertDialog.Builder(AudioPlayerActivity.this)
                        .setTitle(R.string.cx)
                        .setMessage(R.string.cy)
                        .setPositiveButton(R.string.kt, null)
                        .show();
            }

            @Override
            public void onPermissionRequired() {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // The task reference can already be cleared if the task finished in the meantime.
                if (pendingDeleteTask != null) {
                    // On API 30 and above the task requests delete access (result code 1002).
                    // Older versions go through the external-storage access flow (result code
                    // 1003). onActivityResult sends each code to the matching result method.
                    if (Build.VERSION.SDK_INT >= 30) {
                        pendingDeleteTask.requestDeleteAccess(AudioPlayerActivity.this, 1002);
                    } else {
                        pendingDeleteTask.requestStorageAccess(new ExternalStorageDialog.ActivityHolder(AudioPlayerActivity.this), 1003);
                    }
                }
            }
        });
        pendingDeleteTask.start(true);
    }

    /**
     * Returns null when the intent has no bundle or no holder, and initPlayerList then falls back
     * to a one-track list. A holder read earlier is reused, so a new intent has to reset
     * playListHolder first, as handleIntent does.
     */
    private ArrayList<PlayListBean> getPlayListFromIntent() {
        if (playListHolder == null) {
            Bundle bundleExtra = getIntent().getBundleExtra(EXTRA_BUNDLE);
            if (bundleExtra != null) {
                playListHolder = (PlaylistBinder) bundleExtra.getBinder(KEY_PLAY_LIST_HOLDER);
            }
        }
        return playListHolder == null ? null : playListHolder.getPlaylist();
    }

    /**
     * Opens the player on a playlist. The track and list go into a PlaylistBinder under
     * KEY_PLAY_LIST_HOLDER, the index goes under EXTRA_PLAY_LIST, and the output-entry flag is set
     * so onStart logs the output-folder event.
     */
    public static void startWithPlaylist(Context context, PlayListBean currentTrack, int currentIndex, ArrayList<PlayListBean> playList) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        Bundle bundle = new Bundle();
        PlaylistBinder binder = new PlaylistBinder();
        binder.setCurrentTrack(currentTrack);
        binder.setPlaylist(playList);
        bundle.putBinder(KEY_PLAY_LIST_HOLDER, binder);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        intent.putExtra(EXTRA_PLAY_LIST, currentIndex);
        intent.putExtra(ENTER_TYPE_OUTPUT, true);
        context.startActivity(intent);
    }

    /**
     * Path launch that is not marked as coming from the saved page.
     */
    public static void startWithPath(Context context, String path) {
        startWithPathAndFlag(context, path, false);
    }

    public static void startWithPathAndFlag(Context context, String audioPath, boolean fromSavedPage) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        // This literal key must match the one read in handleIntent.
        intent.putExtra("p48JcY3d", audioPath);
        intent.putExtra(KEY_FROM_SAVED_PAGE, fromSavedPage);
        context.startActivity(intent);
    }

    /**
     * Reconciles the intent with the player's state in three cases. First, with no player or no
     * current track, it loads the intent's track path or the plain path. Second, with a path-only
     * intent, it keeps the player's track if the path matches, otherwise it selects that path in
     * the player's list, or loads it if it is not in the list. Third, with a playlist intent, it
     * switches the track within the same list or loads the new list. It then redraws the views and
     * registers as a listener, and it runs again for each onNewIntent.
     */
    private void handleIntent(Intent intent) {
        String audioPath = intent.getStringExtra("p48JcY3d");
        Bundle bundleExtra = intent.getBundleExtra(EXTRA_BUNDLE);

        if (bundleExtra != null) {
            // If reading the binder throws, the exception is printed and the holder from an
            // earlier read stays in place.
            try {
                playListHolder = (PlaylistBinder) bundleExtra.getBinder(KEY_PLAY_LIST_HOLDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (playListHolder != null) {
                currentTrack = playListHolder.getCurrentTrack();
            }
        } else {
            // A path-only intent drops the list and track of an earlier launch.
            playListHolder = null;
            currentTrack = null;
        }

        if (BackgroundPlayer.getInstance().getPlayer() == null
                || BackgroundPlayer.getInstance().getCurrentTrack() == null) {
            // Example: the player is idle and the intent carries only a path. currentTrack is
            // null, so the plain path is loaded.
            loadAudioFromPath(currentTrack != null ? currentTrack.getPath() : audioPath);
        } else if (currentTrack == null) {
            // Uses the player's current track as the starting point for a path-only launch.
            currentTrack = BackgroundPlayer.getInstance().getCurrentTrack();
            if (currentTrack == null || !TextUtils.equals(currentTrack.getPath(), audioPath)) {
                int trackIndex = BackgroundPlayer.getInstance().indexOfPath(audioPath);
                // -1 means the path is not in the player's current list, so that list is replaced
                // with a single-track list.
                if (trackIndex == -1) {
                    loadAudioFromPath(audioPath);
                } else {
                    BackgroundPlayer.getInstance().selectIndex(trackIndex, true);
                }
            } else {
                // The same file is already current, so playback continues untouched and only the
                // icon is synced.
                updatePlayPauseIcon(BackgroundPlayer.getInstance().isPlaying());
            }
        } else {
            ArrayList<PlayListBean> playList = getPlayListFromIntent();
            // With the same list, playback moves to the requested track without rebuilding. With a
            // different list, loadAudioFromPath calls initPlayerList, which installs the intent's
            // list.
            if (BackgroundPlayer.getInstance().isSamePlaylist(playList)) {
                if (BackgroundPlayer.getInstance().getCurrentTrack() == null
                        || !TextUtils.equals(currentTrack.getPath(), BackgroundPlayer.getInstance().getCurrentTrack().getPath())) {
                    int index = BackgroundPlayer.getInstance().indexOfPath(currentTrack.getPath());
                    BackgroundPlayer.getInstance().selectIndex(index, true);
                } else {
                    updatePlayPauseIcon(BackgroundPlayer.getInstance().isPlaying());
                }
            } else {
                loadAudioFromPath(currentTrack.getPath());
            }
        }
        refreshUi();
        BackgroundPlayer.getInstance().addListener(this);
    }

    /**
     * Ends the screen when the path is empty, probing returns no info, or the duration is not
     * positive. parseLong falls back to -1 when the entry is missing or unparsable, so such a file
     * is also rejected. Otherwise it builds currentTrack from the probed metadata and hands it to
     * initPlayerList.
     */
    private void loadAudioFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        Map<String, String> info = FfmpegAudioHelper.getAudioInfo(path);
        if (info == null) {
            finish();
            return;
        }
        long duration = NumberUtils2.parseLong(info.get("1UgQUfkN"), -1L);
        if (duration <= 0) {
            finish();
            return;
        }
        currentTrack = new PlayListBean();
        currentTrack.setPath(path);
        // The display name is the last path segment, for example "song.mp3" for "/music/song.mp3".
        currentTrack.setName(new File(path).getName());
        currentTrack.setDuration(duration);
        currentTrack.setArtist(info.get("aGR1Bsgw"));
        currentTrack.setAlbum(info.get("xyQ0hlM0"));
        currentTrack.setAlbumArtist(info.get("xyQ0hlM0"));
        currentTrack.setGenre(info.get("n8jOmT4r"));
        currentTrack.setComposer(info.get("nb0OmT4N"));
        currentTrack.setYear(info.get("bh4OmT5C"));
        initPlayerList();
    }

    /**
     * Binds the views and routes most buttons to onClick. It must run before handleIntent, because
     * refreshUi and updatePlayPauseIcon write to these fields.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.zv);
        // The toolbar's navigation icon goes through onBackPressed, so it gets the same saved-page
        // release.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        coverImage = findViewById(R.id.kz);
        titleView = findViewById(R.id.a21);
        sleepTimerView = findViewById(R.id.a2v);
        sleepTimerView.setOnClickListener(this);
        findViewById(R.id.ma).setOnClickListener(this);
        speedButton = findViewById(R.id.m6);
        speedButton.setOnClickListener(this);
        speedView = findViewById(R.id.a2x);
        findViewById(R.id.m1).setOnClickListener(this);
        findViewById(R.id.lg).setOnClickListener(this);
        currentTimeView = findViewById(R.id.a2c);
        durationView = findViewById(R.id.a1b);
        progressSeekBar = findViewById(R.id.t4);
        progressSeekBar.setOnSeekBarChangeListener(this);
        playPauseButton = findViewById(R.id.ls);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.ln).setOnClickListener(this);
        findViewById(R.id.lv).setOnClickListener(this);
        findViewById(R.id.lt).setOnClickListener(this);
        repeatButton = findViewById(R.id.lk);
        repeatButton.setOnClickListener(this);
    }

    /**
     * Redraws the title, times, seek range, sleep label, speed, repeat icon and cover from
     * currentTrack and the player. It does nothing when there is no track yet.
     */
    private void refreshUi() {
        if (currentTrack == null) {
            return;
        }
        if (!TextUtils.isEmpty(currentTrack.getPath())) {
            titleView.setText(FileNameUtils.getFileName(currentTrack.getPath()));
            titleView.setSelected(true);
        }
        // A zero duration leaves the time labels and seek range unchanged. The seek bar's maximum
        // is the duration, so onProgress positions map onto it directly.
        if (currentTrack.getDuration() != 0) {
            currentTimeView.setText(FormatUtils.formatTime(BackgroundPlayer.getInstance().getCurrentPosition()));
            durationView.setText(FormatUtils.formatTime(currentTrack.getDuration()));
            progressSeekBar.setMax((int) currentTrack.getDuration());
            progressSeekBar.setProgress((int) BackgroundPlayer.getInstance().getCurrentPosition());
        }
        // option 5 stops playback when the current track ends
        if (MyApplication.getInstance().getSleepOption() == 5) {
            // Example: a duration of 200000 and a position of 50000 give 150000, shown as the time
            // left. A zero or negative result leaves the label as it was.
            long remaining = BackgroundPlayer.getInstance().getDuration() - BackgroundPlayer.getInstance().getCurrentPosition();
            if (remaining > 0) {
                sleepTimerView.setText(FormatUtils.formatTime(remaining));
            }
        }
        float savedSpeed = BackgroundPlayer.getInstance().getSpeed();
        // The default of 1.0 is not re-sent. Any other positive speed is applied to the player
        // again and its label is redrawn.
        if (savedSpeed > 0.0f && savedSpeed != 1.0f) {
            setPlaybackSpeed(savedSpeed);
        }
        // Mode 0 keeps the layout's default icon. Other modes redraw the icon, and each redraw
        // also logs its analytics event.
        if (BackgroundPlayer.getInstance().getPlayMode() != 0) {
            updateRepeatMode();
        }
        // The memory cache is skipped. The path's cache stamp is the signature, so a refreshed
        // stamp reloads the cover. On error, the image falls back to the embedded cover.
        Glide.with(this).asBitmap().load(currentTrack.getPath())
                .centerCrop()
                .skipMemoryCache(true)
                .error(Glide.with(this).asBitmap().load(new BitmapSource(currentTrack.getPath())))
                .signature(RingtoneUtils.getMediaSource(currentTrack.getPath()))
                .placeholder(R.drawable.j3)
                .apply(DisplayUtils.getRequestOptions())
                .into(new BitmapImageViewTarget(coverImage) {
                    // Crops the loaded bitmap to a circle before showing it.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        drawable.setCircular(true);
                        coverImage.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * Chooses between the two drawables by playing state.
     */
    private void updatePlayPauseIcon(boolean isPlaying) {
        playPauseButton.setImageResource(isPlaying ? R.drawable.ps : R.drawable.pr);
    }

    /**
     * Applies the speed to the player first, then updates the label. Locale.US keeps a dot as the
     * decimal separator, so 1.5 always shows as "1.50x".
     */
    private void setPlaybackSpeed(float speed) {
        BackgroundPlayer.getInstance().setSpeed(speed);
        if (speedView != null) {
            speedView.setText(String.format(Locale.US, "%.2fx", speed));
        }
    }

    /**
     * Sets the repeat icon for the player's mode and returns the mode's label for a toast. Modes
     * 1, 2 and 3 have their own icon, and any other value, including 0, gets the shuffle icon.
     * Every call logs an analytics event.
     */
    private String updateRepeatMode() {
        int playMode = BackgroundPlayer.getInstance().getPlayMode();
        String modeName;
        switch (playMode) {
            case 1:
                repeatButton.setImageResource(R.drawable.mx);
                modeName = getString(R.string.n8);
                AnalyticsLogger.logEvent("AudioPlayerPage", "RepeatOne");
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.mq);
                modeName = getString(R.string.n6);
                AnalyticsLogger.logEvent("AudioPlayerPage", "Loop");
                break;
            case 3:
                repeatButton.setImageResource(R.drawable.mu);
                modeName = getString(R.string.n7);
                AnalyticsLogger.logEvent("AudioPlayerPage", "SequentialPlay");
                break;
            default:
                repeatButton.setImageResource(R.drawable.mz);
                modeName = getString(R.string.n9);
                AnalyticsLogger.logEvent("AudioPlayerPage", "Shuffle");
                break;
        }
        return modeName;
    }

    /**
     * The player can call back before initViews has run, so a missing button means the call is
     * skipped.
     */
    @Override
    public void onPlay() {
        if (isFinishing() || playPauseButton == null) {
            return;
        }
        updatePlayPauseIcon(true);
        if (playlistDialog != null && playlistDialog.isShowing()) {
            playlistDialog.refresh();
        }
    }

    /**
     * Playlist dialog callback. It cycles the play mode like the repeat button does, then also
     * updates the mode label inside the dialog.
     */
    @Override
    public void onCloseClicked() {
        BackgroundPlayer.getInstance().switchPlayMode();
        String modeName = updateRepeatMode();
        if (!TextUtils.isEmpty(modeName)) {
            ToastUtils.show(modeName);
        }
        if (playlistDialog != null) {
            playlistDialog.updateModeLabel(BackgroundPlayer.getInstance().getPlayMode());
        }
    }

    @Override
    public void onPause2() {
        if (!isFinishing() && playPauseButton != null) {
            updatePlayPauseIcon(false);
        }
    }

    /**
     * The player has stopped, so the sleep label is cleared and the screen closes.
     */
    @Override
    public void onStop2() {
        if (!isFinishing()) {
            sleepTimerView.setText("");
            finish();
        }
    }

    /**
     * Null tracks are ignored. Otherwise the whole view set is redrawn, and an open playlist
     * dialog moves its highlight to the player's index.
     */
    @Override
    public void onTrackChanged(PlayListBean track) {
        if (!isFinishing() && track != null) {
            currentTrack = track;
            refreshUi();
            if (playlistDialog != null && playlistDialog.isShowing()) {
                playlistDialog.setCurrentIndex(BackgroundPlayer.getInstance().getCurrentIndex());
            }
        }
    }

    /**
     * Moves the seek bar and the elapsed label to the reported position. In stop-at-track-end mode
     * it also shows the time left, for example a duration of 180000 and a progress of 60000 give
     * 120000.
     */
    @Override
    public void onProgress(int progress) {
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(progress);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(FormatUtils.formatTime(progress));
        }
        if (MyApplication.getInstance().isSleepTimerActive() && MyApplication.getInstance().isStopAtTrackEnd()) {
            long remaining = BackgroundPlayer.getInstance().getDuration() - progress;
            if (sleepTimerView != null) {
                sleepTimerView.setText(FormatUtils.formatTime(remaining));
            }
        }
    }

    /**
     * Called when the user picks an entry in the playlist dialog. The views are redrawn only when
     * the picked path differs from the current one, and that flag is passed on to selectIndex.
     * Picking the playing track passes false.
     */
    @Override
    public void onItemSelected(int position, String path) {
        boolean differentTrack = !TextUtils.equals(currentTrack.getPath(), path);
        Logs.d(TAG, "dialog onChangedPlay, playPosition=" + position + ",isRefreshAudio=" + differentTrack);
        if (differentTrack) {
            currentTrack = (PlayListBean) BackgroundPlayer.getInstance().getPlaylist().get(position);
            refreshUi();
        }
        BackgroundPlayer.getInstance().selectIndex(position, differentTrack);
    }

    /**
     * Does nothing when no dialog was ever created. Otherwise the same reused dialog is dismissed.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Request 1001 can return an updated track, which replaces currentTrack and is redrawn.
     * Requests 1002 and 1003 finish the delete permission flow, but only while a delete task is
     * still pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            PlayListBean updatedTrack = data.getParcelableExtra(KEY_PLAY_LIST_HOLDER);
            if (updatedTrack != null) {
                currentTrack = updatedTrack;
                refreshUi();
            }
        } else if (requestCode == 1003 || requestCode == 1002) {
            if (pendingDeleteTask == null) {
                return;
            }
            if (requestCode == 1002) {
                pendingDeleteTask.onDeleteAccessResult(resultCode);
            } else {
                pendingDeleteTask.onStorageAccessResult(resultCode, data);
            }
        }
    }

    /**
     * For the saved-page entry, the shared player is released before the screen leaves.
     */
    @Override
    public void onBackPressed() {
        if (fromSavedPage) {
            BackgroundPlayer.getInstance().release(this);
        }
        super.onBackPressed();
    }

    /**
     * Handles all the clicks routed in initViews. Playback actions go straight to the player, and
     * its callbacks then update the views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lg:
                // The callback given to the menu opens a confirmation dialog, and confirming it
                // runs deleteCurrentAudio.
                AudioActions.showMoreMenu(this, currentTrack, fromSavedPage, v -> {
                    if (currentTrack == null) {
                        return;
                    }
                    new AlertDialog.Builder(AudioPlayerActivity.this)
                            .setTitle(R.string.d0)
                            .setMessage(R.string.cz)
                            .setPositiveButton(R.string.cw, (dialog, which) -> {
                                dialog.dismiss();
                                deleteCurrentAudio();
                            })
                            .setNegativeButton(R.string.b0, null)
                            .show();
                });
                AnalyticsLogger.logEvent("AudioPlayerPage", "Click_More");
                break;
            case R.id.lk:
                BackgroundPlayer.getInstance().switchPlayMode();
                String modeName = updateRepeatMode();
                if (!TextUtils.isEmpty(modeName)) {
                    ToastUtils.show(modeName);
                }
                break;
            case R.id.ln:
                BackgroundPlayer.getInstance().playPrevious();
                break;
            case R.id.ls:
                BackgroundPlayer.getInstance().togglePlayPause();
                break;
            case R.id.lt:
                // The dialog is created once and then shown again each time with the player's
                // current list, index and mode.
                if (playlistDialog == null) {
                    playlistDialog = new PlaylistDialog(this, this);
                }
                playlistDialog.show(BackgroundPlayer.getInstance().getPlaylist(), BackgroundPlayer.getInstance().getCurrentIndex(), BackgroundPlayer.getInstance().getPlayMode());
                break;
            case R.id.lv:
                BackgroundPlayer.getInstance().playNext();
                break;
            case R.id.m1:
                AudioActions.setAsRingtone(this, currentTrack.getPath());
                AnalyticsLogger.logEvent("AudioPlayerPage", "Click_Setas");
                break;
            case R.id.m6:
                // The speed dialog is created once. Its callback goes through setPlaybackSpeed, so
                // the player and the label stay together.
                if (speedDialog == null) {
                    speedDialog = new PlaybackSpeedDialog(this, speed -> setPlaybackSpeed(speed));
                }
                speedDialog.show(BackgroundPlayer.getInstance().getSpeed());
                AnalyticsLogger.logEvent("AudioPlayerPage", "Click_Speed");
                break;
            case R.id.ma:
            case R.id.a2v:
                if (sleepTimerDialog == null) {
                    sleepTimerDialog = new SleepTimerDialog();
                }
                // Each choice shows a toast, stores the option and first marks the timer inactive.
                // Option 0 only clears the label. Option 5 turns on stop-at-track-end and shows
                // the current track's time left. Any other option stores its duration in
                // milliseconds and shows it.
                sleepTimerDialog.show(this, (selectedOption, remaining) -> {
                    ToastUtils.show(getResources().getString(R.string.pk));
                    MyApplication.getInstance().setSleepOption(selectedOption);
                    MyApplication.getInstance().setSleepTimerActive(false);
                    MyApplication.getInstance().save();
                    if (selectedOption == 0) {
                        sleepTimerView.setText("");
                        return;
                    }
                    // option 5 stops playback when the current track ends
                    boolean isUnlimited = 5 == selectedOption;
                    MyApplication.getInstance().setStopAtTrackEnd(isUnlimited);
                    MyApplication.getInstance().setSleepTimerActive(true);
                    if (isUnlimited) {
                        long delay = BackgroundPlayer.getInstance().getDuration() - BackgroundPlayer.getInstance().getCurrentPosition();
                        sleepTimerView.setText(FormatUtils.formatTime(delay));
                    } else {
                        MyApplication.getInstance().setSleepDurationMs(remaining);
                        sleepTimerView.setText(FormatUtils.formatTime(remaining));
                    }
                });
                AnalyticsLogger.logEvent("AudioPlayerPage", "Click_SleepTimer");
                break;
        }
    }

    /**
     * EventBus registration and initViews come before handleIntent, because handleIntent redraws
     * the views. The saved-page flag is read from the launch intent only.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.f2));
        setContentView(R.layout.a4);
        EventBus.getDefault().register(this);
        initViews();
        fromSavedPage = getIntent().getBooleanExtra(KEY_FROM_SAVED_PAGE, false);
        handleIntent(getIntent());
        initBanner();
    }

    /**
     * Unsubscribes from both sources, so the long-lived player and the event bus stop calling into
     * this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BackgroundPlayer.getInstance().removeListener(this);
    }

    /**
     * setIntent makes later getIntent reads use the new intent. These are the playlist index, the
     * holder lookup and the onStart flags. fromSavedPage keeps its onCreate value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only the saved-page entry pauses playback when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (fromSavedPage) {
            BackgroundPlayer.getInstance().pause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Logs the saved-page event if that flag is set, otherwise the output-folder event if that
     * flag is set. The general show event is logged on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        boolean isOutputEntry = getIntent().getBooleanExtra(ENTER_TYPE_OUTPUT, false);
        if (fromSavedPage) {
            AnalyticsLogger.logEvent("AudioPlayerPage", "AudioPlayer_Show_SavedPage");
        } else if (isOutputEntry) {
            AnalyticsLogger.logEvent("AudioPlayerPage", "AudioPlayer_Show_OutputFolder");
        }
        AnalyticsLogger.logEvent("AudioPlayerPage", "AudioPlayer_Show");
    }

    /**
     * The position is applied only when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks the player to where the thumb was released and updates the elapsed label right away.
     * This is skipped when the screen is finishing or no player exists.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isFinishing()) {
            return;
        }
        MediaPlayerWrapper mediaPlayer = BackgroundPlayer.getInstance().getPlayer();
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo(seekBar.getProgress());
        if (currentTimeView != null) {
            currentTimeView.setText(FormatUtils.formatTime(seekBar.getProgress()));
        }
    }

    /**
     * Delivered on the main thread because it writes to views. A finished countdown clears the
     * label, resets the dialog with -1, releases the player and closes the screen. Other ticks
     * show the time left in the label and the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTick(CountdownEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event.finished) {
            sleepTimerView.setText("");
            if (sleepTimerDialog != null) {
                sleepTimerDialog.setSelectedOption(MyApplication.getInstance().getSleepOption(), -1L);
            }
            BackgroundPlayer.getInstance().release(this);
            finish();
        } else {
            if (sleepTimerView != null) {
                sleepTimerView.setText(FormatUtils.formatTime(event.remaining));
            }
            if (sleepTimerDialog != null) {
                sleepTimerDialog.setSelectedOption(MyApplication.getInstance().getSleepOption(), event.remaining);
            }
        }
    }

    /**
     * Creates the dialog once as indeterminate and not cancelable, then reuses it. When animated
     * is true, "..." is added to the message, so "Deleting" becomes "Deleting...".
     */
    public void showProgressDialog(int messageResId, boolean animated) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        String message = getString(messageResId);
        if (animated) {
            message = message + "...";
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * With nothing left in the playlist, the player is released and the screen closes.
     */
    @Override
    public void onListEmptied() {
        BackgroundPlayer.getInstance().release(this);
        finish();
    }
}
