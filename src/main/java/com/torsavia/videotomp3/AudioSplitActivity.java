/*
 * Takes a file path from the intent's Uri and stops at once if it is not a regular file, or if the
 * info string gives no positive duration. Each millisecond maps to scrollRatio = contentWidth /
 * duration pixels on the strip. splitBean.splitItems holds the parts in time order, each ending
 * where the next begins, and starts as one part covering the whole file. addSplitPoint cuts a part
 * in two, removeSelected flags parts as removed, and save turns every unflagged part into a
 * SplitCutTask. PlayerSeekController ties the seek bar, split view, time text and SplitPlayer
 * together; playback, splitting and scrolling all read its seekPosition.
 */
package com.torsavia.videotomp3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.bean.AudioSplitBean;
import com.torsavia.videotomp3.bean.SplitItem;
import com.torsavia.videotomp3.split.AudioSplitSaveActivity;
import com.torsavia.videotomp3.split.AudioSplitSeekBar;
import com.torsavia.videotomp3.split.AudioSplitView;
import com.torsavia.videotomp3.split.TimelineView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AnalyticsLogger;
import unnamed.CacheDirs;
import unnamed.DisplayUtils;
import unnamed.FileNameUtils;
import unnamed.PlayerSeekController;
import unnamed.SplitCutTask;
import unnamed.SplitManageListener;
import unnamed.SplitPlayer;
import unnamed.TaskManager;
import unnamed.ToastUtils;
import unnamed.UriPaths;
import unnamed.WaveformCache;

/**
 * The splitter screen. The picked file (extras "pWkNRbys" Uri and "2dbpsxys" info string) is laid
 * out on a scrolling strip with the playhead fixed at screen centre: the whole file spans half the
 * screen width, as the 20-tick TimelineView shows. Split points are added at the playhead, parts
 * are selected by a tap and dropped or kept, and saving queues one cut per kept part into
 * "/AudioSplit" of the output folder, then opens AudioSplitSaveActivity.
 */
public class AudioSplitActivity extends BaseActivity implements SplitManageListener, View.OnClickListener {
    /** Output folder of the split parts, under CacheDirs.getOutputDir(). */
    public static final String OUTPUT_FOLDER = "/AudioSplit";
    /** A split point must leave at least this much (ms) on either side. */
    public static final long MIN_PART_MS = 1000L;

    /**
     * The same object is handed to splitView in onCreate, so the parts edited here are the parts
     * the view draws.
     */
    public final AudioSplitBean splitBean = new AudioSplitBean();
    public AudioSplitSeekBar seekBar;
    public AudioSplitView splitView;
    public TimelineView timelineView;
    public TextView timeText;
    public TextView deleteButton;
    public TextView keepButton;
    public ImageView playButton;
    /**
     * Stays null when onCreate stops early and is set back to null in onDestroy, which is why
     * onPause and onDestroy check it first.
     */
    public SplitPlayer player;
    public PlayerSeekController seekController;
    /** Width in pixels of the whole file on the strip. */
    public int contentWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_split);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> handleBackPressed());

        Uri uri = getIntent().getParcelableExtra("pWkNRbys");
        String path = UriPaths.getPath(this, uri, true);
        // Also rejects directories and paths that no longer exist; after finish() and return, no
        // view field is bound.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            ToastUtils.show(R.string.split_load_failed);
            finish();
            return;
        }
        splitBean.path = path;
        // Only the extension is kept; outputFormat later decides whether the parts can be written
        // in it.
        splitBean.format = CacheDirs.getExtension(path);
        readInfo(getIntent().getStringExtra("2dbpsxys"));
        // Duration stays 0 when its key is missing or its value does not parse, since parseLong
        // returns 0. It must be positive before the division that gives scrollRatio below.
        if (splitBean.duration <= 0) {
            ToastUtils.show(R.string.split_load_failed);
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tv_name)).setText(new File(path).getName());
        timeText = findViewById(R.id.tv_time);
        seekBar = findViewById(R.id.seek_bar);
        splitView = findViewById(R.id.split_view);
        timelineView = findViewById(R.id.timeline);
        deleteButton = findViewById(R.id.btn_delete);
        keepButton = findViewById(R.id.btn_keep);
        playButton = findViewById(R.id.play_btn);
        findViewById(R.id.btn_split).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        keepButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // The file spans half the screen; the strip is one screen wider so both ends can reach
        // the centre playhead.
        int screenWidth = DisplayUtils.getScreenWidth(this);
        // Math.max keeps the width at least 1 pixel. For example, a 1080 px screen gives
        // contentWidth 540; for a 180000 ms file, scrollRatio is 0.003 px/ms, so one second is 3
        // px.
        contentWidth = Math.max(1, screenWidth / 2);
        float scrollRatio = contentWidth / (float) splitBean.duration;
        LinearLayout container = findViewById(R.id.split_container);
        // With the 1080 px screen this is 1620 px: the 540 px file plus one screen width, so both
        // 0 and the end can be scrolled under the centre.
        container.setMinimumWidth(screenWidth + contentWidth);
        timelineView.getLayoutParams().width = screenWidth / 2 + contentWidth;
        splitView.getLayoutParams().width = contentWidth;
        timelineView.setDuration(splitBean.duration);

        // The first part spans x 0..contentWidth and time 0..duration; addSplitPoint keeps later
        // parts contiguous inside these bounds.
        splitBean.splitItems.add(new SplitItem(0f, contentWidth, 0L, splitBean.duration));
        splitView.splitBean = splitBean;
        splitView.label = FileNameUtils.stripExtension(new File(path).getName());
        splitView.setSplitManageListener(this);
        splitView.setDragOffsetX(0);

        // The controller is built first and the player is given it; then the controller gets the
        // player. The two refer to each other, so this order is needed before any playback.
        seekController = new PlayerSeekController(this, seekBar, splitView, timeText, scrollRatio, (int) splitBean.duration);
        seekController.updatePosition(0);
        player = new SplitPlayer(path, seekController);
        seekController.player = player;
        // Delete and Keep start disabled, because no part is selected yet.
        onSelectionChanged(false);
        loadWaveform(path, contentWidth * 10);
        AnalyticsLogger.logEvent("AudioSplitFlow", "AudioSplitEditPage");
    }

    /** Reads duration (ms), sample rate, channels and bitrate from the picker's info string. */
    public final void readInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        for (String pair : info.split("[,\\n]")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            long value = parseLong(pair.substring(eq + 1).trim());
            switch (key) {
                case "1UgQUfkN":
                    splitBean.duration = value;
                    break;
                case "BPvnLrNG":
                    splitBean.sampleRate = (int) value;
                    break;
                case "taUcSkao":
                    splitBean.channels = (int) value;
                    break;
                case "wOwYbNVc":
                    splitBean.bitrate = (int) value;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses as a double and rounds, so "12.6" gives 13; any text that is not a number gives 0
     * instead of throwing.
     */
    private static long parseLong(String s) {
        try {
            return Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Decodes the waveform off the main thread, then hands it to the split view. */
    public final void loadWaveform(final String path, final int length) {
        new Thread(() -> {
            byte[] data = WaveformCache.getInstance().load(path, length);
            if (data != null) {
                runOnUiThread(() -> {
                    if (!isFinishing()) {
                        splitView.loadWaveform(path);
                    }
                });
            }
        }, "split-waveform").start();
    }

    public void onPlayerPrepared(boolean success) {
        // Only reports a failure; a successful prepare changes nothing here.
        if (!success && !isFinishing()) {
            ToastUtils.show(R.string.split_load_failed);
        }
    }

    public void onPlayStateChanged(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.ic_split_pause : R.drawable.ic_split_play);
    }

    @Override
    public void onSelectionChanged(boolean anySelected) {
        deleteButton.setEnabled(anySelected);
        keepButton.setEnabled(anySelected);
        deleteButton.setAlpha(anySelected ? 1f : 0.4f);
        keepButton.setAlpha(anySelected ? 1f : 0.4f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_btn) {
            togglePlay();
        } else if (id == R.id.btn_split) {
            // The split goes at the controller's current seekPosition, in milliseconds, which is
            // the time under the centre playhead.
            addSplitPoint(seekController.seekPosition);
        } else if (id == R.id.btn_delete) {
            removeSelected(false);
        } else if (id == R.id.btn_keep) {
            removeSelected(true);
        } else if (id == R.id.tv_save) {
            save();
        }
    }

    public final void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
            return;
        }
        int position = seekController.seekPosition;
        // At or past the end, playback restarts from 0. The strip is scrolled before the player
        // seeks, so both start at the same spot.
        if (position >= seekController.maxPosition) {
            position = 0;
        }
        seekController.scrollToPosition(position);
        player.seekTo(position);
        player.play();
    }

    /** Splits the part under positionMs in two, if both halves keep MIN_PART_MS. */
    public final void addSplitPoint(int positionMs) {
        ArrayList<SplitItem> items = splitBean.splitItems;
        for (int i = 0; i < items.size(); i++) {
            SplitItem item = items.get(i);
            // Only the part with startTime <= position < endTime is split. A position equal to the
            // file's end matches no part, skips the loop and falls through to the toast.
            if (item.startTime <= positionMs && positionMs < item.endTime) {
                // For example, for a part 0..10000 ms, 500 ms is too close to the start and breaks
                // to the toast, while 4000 ms is accepted.
                if (positionMs - item.startTime < MIN_PART_MS || item.endTime - positionMs < MIN_PART_MS) {
                    break;
                }
                // Taking the 4000 ms case: the part becomes 0..4000 and a new part 4000..10000 is
                // inserted right after it. The cut's x is 4000 * scrollRatio.
                float x = positionMs * seekController.scrollRatio;
                SplitItem tail = new SplitItem(x, item.endX, positionMs, item.endTime);
                // The new part copies the removed flag, so a dropped part stays dropped on both
                // sides. It does not copy the selection.
                tail.removed = item.removed;
                item.endX = x;
                item.endTime = positionMs;
                items.add(i + 1, tail);
                splitView.invalidate();
                AnalyticsLogger.logEvent("AudioSplitEditPage", "Split_Click_Add");
                return;
            }
        }
        ToastUtils.show(R.string.split_too_close);
    }

    /**
     * Drops the selected part, or (keepOnly) drops every other part. At least one part stays
     * kept.
     */
    public final void removeSelected(boolean keepOnly) {
        ArrayList<SplitItem> items = splitBean.splitItems;
        SplitItem selected = null;
        int kept = 0;
        // Counts parts not yet removed before any change; if more than one part were flagged
        // selected, the last one wins.
        for (SplitItem item : items) {
            if (item.selected) {
                selected = item;
            }
            if (!item.removed) {
                kept++;
            }
        }
        if (selected == null) {
            return;
        }
        if (keepOnly) {
            for (SplitItem item : items) {
                // Keep-only also clears the removed flag of the selected part itself.
                item.removed = item != selected;
            }
        } else {
            // Deleting is refused when only one part or none is left, so a save always has
            // something to write.
            if (kept <= 1) {
                ToastUtils.show(R.string.split_keep_one);
                return;
            }
            selected.removed = true;
        }
        // The selection is cleared after either action, so Delete and Keep go back to disabled.
        selected.selected = false;
        onSelectionChanged(false);
        splitView.invalidate();
    }

    /** The format the parts are written in: the source's when it can be encoded, else mp3. */
    public final String outputFormat() {
        // Compared in lower case, so "M4A" keeps m4a; "wma", an empty value or null gives mp3.
        String f = splitBean.format == null ? "" : splitBean.format.toLowerCase(Locale.US);
        switch (f) {
            case "mp3":
            case "m4a":
            case "aac":
            case "wav":
            case "flac":
            case "ogg":
                return f;
            default:
                return "mp3";
        }
    }

    /** Queues one cut per kept part and opens the result page with the output paths. */
    public final void save() {
        ArrayList<SplitItem> kept = new ArrayList<>();
        for (SplitItem item : splitBean.splitItems) {
            if (!item.removed) {
                kept.add(item);
            }
        }
        if (kept.isEmpty()) {
            ToastUtils.show(R.string.split_keep_one);
            return;
        }
        // The player is paused before the cuts are queued and the screen is left.
        player.pause();
        String format = outputFormat();
        String folder = CacheDirs.getOutputDir() + OUTPUT_FOLDER;
        new File(folder).mkdirs();
        String base = FileNameUtils.stripExtension(new File(splitBean.path).getName());
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < kept.size(); i++) {
            SplitItem item = kept.get(i);
            // Parts are numbered in strip order. For example, two kept parts of "song.mp3" become
            // song_1.mp3 and song_2.mp3, or song_1(1).mp3 if song_1.mp3 already exists.
            String out = uniquePath(folder, base + "_" + (i + 1), format, paths);
            paths.add(out);
            // Each task gets the part's start time and its length, endTime - startTime, in
            // milliseconds.
            TaskManager.getInstance().addTask(new SplitCutTask(splitBean, out, format, item.startTime, item.endTime - item.startTime));
        }
        AnalyticsLogger.logEvent("AudioSplitFlow", "AudioSplitSave");
        Intent intent = new Intent(this, AudioSplitSaveActivity.class);
        // A positive id tells the result page to load the list.
        intent.putExtra("fb8imr1a", (int) (System.currentTimeMillis() / 1000L));
        intent.putStringArrayListExtra("fb8imr1p", paths);
        startActivity(intent);
        finish();
    }

    /** "name.ext" in folder, numbered "name(n).ext" while the file exists or is already queued. */
    private static String uniquePath(String folder, String name, String ext, ArrayList<String> taken) {
        // n starts at 1 and goes up by one per clash. The check covers both files on disk and
        // paths already chosen in this save, so two parts never share a name.
        File file = new File(folder, name + "." + ext);
        int n = 1;
        while (file.exists() || taken.contains(file.getAbsolutePath())) {
            file = new File(folder, name + "(" + n + ")." + ext);
            n++;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
