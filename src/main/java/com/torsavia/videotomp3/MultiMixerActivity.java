/*
 * onCreate takes the bean from saved state, or makes a new one. It reads the picked files and page
 * id, builds the views and AudioMixManager, registers the ad unlock dialog, and passes the files'
 * paths to detectAudioParams. AudioMixManager reports back through the MixCallback methods: track
 * count, total length, zoom limits, play state and selected track volume. clipCount copies the
 * count and controls which buttons are enabled. Adding or replacing a track goes through
 * PickerActivity for a result. Saving fills the bean from the manager's track infos, queues it
 * with TaskManager and opens the result page. Playback pauses in onPause and the manager is
 * released in onDestroy.
 */
package com.torsavia.videotomp3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.bean.AudioMixBean;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.mixer.AudioMixManager;
import com.torsavia.videotomp3.mixer.AudioMixSeekBar;
import com.torsavia.videotomp3.mixer.TimelineView;
import com.torsavia.videotomp3.picker.PickerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AnalyticsLogger;
import unnamed.CacheDirs;
import unnamed.FormatUtils;
import unnamed.MixCallback;
import unnamed.OutputFileUtils;
import unnamed.Prefs;
import unnamed.TaskManager;
import unnamed.ToastUtils;
import unnamed.UnlockAdDialog;

/**
 * The mixer: every picked file is a track on one timeline (AudioMixManager). A track can be moved
 * in time by a long press and drag, the timeline zoomed, each track given its own volume, the mix
 * played, files added (picker edit type 13) or replaced, and the result saved as an AudioMixBean
 * through the task queue into the output folder.
 */
public class MultiMixerActivity extends BaseEditActivity<AudioMixBean>
        implements View.OnClickListener, MixCallback, SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {
    /** Request code of the picker opened to add or replace a track. */
    private static final int REQUEST_PICK = 22334;
    /** AudioMixManager has four track colours, so at most four tracks. */
    private static final int MAX_TRACKS = 4;

    /**
     * Set to null in onDestroy; onClick, onActivityResult and the checkbox handler test for null
     * before using it.
     */
    private AudioMixManager mixManager;
    private ArrayList<MultiSelectMediaInfo> mediaList;
    /**
     * -1 when the intent has none; passed back to the picker in returnToPicker.
     */
    private int pageId;
    /**
     * Copied from the manager in onClipCountChanged; the add, replace, delete and save rules read
     * it.
     */
    private int clipCount;
    private boolean playing;
    /** A free user mixes more than two files only after the ad unlock (or with Pro), as in the picker. */
    private UnlockAdDialog unlockDialog;
    /**
     * Starts from Prefs and becomes true after an ad with no error; once set, adding tracks skips
     * the ad for this instance.
     */
    private boolean unlockPending;

    private ImageView playButton;
    private TextView durationText;
    private TextView volumeText;
    private SeekBar volumeBar;
    private CheckBox shortestBox;
    private View addButton;
    private View deleteButton;
    private View replaceButton;
    private View zoomInButton;
    private View zoomOutButton;
    private TextView saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_mixer);
        // A bean saved under "NRbpWkys" is restored; if there is none, a new one is made.
        if (savedInstanceState != null) {
            media = savedInstanceState.getParcelable("NRbpWkys");
        }
        if (media == null) {
            media = createMediaBean();
        }
        mediaList = getIntent().getParcelableArrayListExtra("WQEMbJwu");
        pageId = getIntent().getIntExtra("Ma42x3jD", -1);
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        initViews();
        initBanner();
        unlockPending = Prefs.getBoolean("kmgJSgyY", false);
        // Only the error flag of the dialog's result is used.
        unlockDialog = new UnlockAdDialog(this, (error, watched, cancelled) -> onAdUnlockResult(error), "MixAddFileAd");
        // Paired with unregister in onDestroy; pauseListening and resumeListening follow onPause
        // and onResume.
        unlockDialog.register();

        ArrayList<String> paths = new ArrayList<>();
        for (MultiSelectMediaInfo info : mediaList) {
            paths.add(info.getFilePath());
        }
        detectAudioParams(paths);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar_mixer);
        toolbar.setTitle(R.string.mix_title);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPicker();
            }
        });
        saveButton = findViewById(R.id.tv_mix_save);
        saveButton.setOnClickListener(this);
        durationText = findViewById(R.id.tv_mix_duration);
        volumeText = findViewById(R.id.tv_mix_volume);
        volumeBar = findViewById(R.id.sb_mix_volume);
        volumeBar.setOnSeekBarChangeListener(this);
        shortestBox = findViewById(R.id.cb_mix_shortest);
        shortestBox.setOnCheckedChangeListener(this);
        playButton = findViewById(R.id.iv_mix_play);
        playButton.setOnClickListener(this);
        addButton = findViewById(R.id.btn_mix_add);
        addButton.setOnClickListener(this);
        replaceButton = findViewById(R.id.btn_mix_replace);
        replaceButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btn_mix_delete);
        deleteButton.setOnClickListener(this);
        zoomInButton = findViewById(R.id.btn_mix_zoom_in);
        zoomInButton.setOnClickListener(this);
        zoomOutButton = findViewById(R.id.btn_mix_zoom_out);
        zoomOutButton.setOnClickListener(this);
        // Zoom-out starts disabled; the first zoom-in enables it.
        zoomOutButton.setEnabled(false);

        AudioMixSeekBar seekBar = findViewById(R.id.mix_seek_bar);
        LinearLayout clipContainer = findViewById(R.id.ll_mix_clips);
        LinearLayout tagContainer = findViewById(R.id.ll_mix_tags);
        TimelineView timeline = findViewById(R.id.mix_timeline);
        // Timeline 0 sits under the playhead when the scroll is 0, and the last track end can be
        // scrolled there too.
        int playheadX = (int) (unnamed.DisplayUtils.getScreenWidth(this) / 2f
                - getResources().getDimension(R.dimen.it));
        // For example, on a 1080 px screen with a 20 px dimension, the clips start 520 px from the
        // left edge.
        clipContainer.setPadding(playheadX, 0, 0, 0);
        // The centre text on the seek bar is shown only when the mixer opens with no files.
        seekBar.setShowCenterText(mediaList.isEmpty());

        mixManager = new AudioMixManager(this);
        mixManager.bindViews(seekBar, clipContainer, tagContainer, timeline);
        if (!mediaList.isEmpty()) {
            mixManager.setMediaList(mediaList);
        }
        mixManager.setListener(this);
        // The listener is set only after the list is loaded, so the first count is read from the
        // clip container itself.
        onClipCountChanged(clipContainer.getChildCount());
        onVolumeChanged(mixManager.getSelectedVolume());
    }

    @Override
    protected AudioMixBean createMediaBean() {
        return new AudioMixBean();
    }

    @Override
    protected void appendExtraInfo(StringBuilder sb) {
    }

    @Override
    protected void onFileReady(String path) {
    }

    /**
     * The mix is encoded with the highest sample rate and bitrate of the inputs; the queue reads
     * them from the bean's tempPath and outputFile.
     */
    @Override
    protected void onEncodeParamsReady(String frequency, String bitrate) {
        if (media == null) {
            // A bean is made here if none exists yet.
            media = createMediaBean();
        }
        media.setTempPath(frequency);
        media.setOutputFile(bitrate);
    }

    @Override
    protected void returnToPicker() {
        if (mixManager != null) {
            mixManager.pauseAll();
        }
        // The picker closed itself when it opened the mixer, so it is opened again in mix mode.
        if (!getIntent().getBooleanExtra("tduDNDCH", false) && !fromShare) {
            Intent intent = new Intent(this, PickerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("r6hXyxYb", MultiConvertActivity.class.getName());
            intent.putExtra("YilIilI", 3);
            intent.putExtra("KeyMediaEditType", 11);
            intent.putExtra("x3saYvD2", true);
            intent.putExtra("x3s4YpDI", "Mix");
            intent.putExtra("Ma42x3jD", pageId);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Taps after finishing or after the manager is released are ignored.
        if (isFinishing() || mixManager == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_mix_play) {
            mixManager.togglePlay();
            AnalyticsLogger.logEvent("MixEdit", "Click_Play");
        } else if (id == R.id.btn_mix_zoom_in) {
            mixManager.zoomIn();
            // Zooming in always makes zoom-out possible again, and the other way round;
            // setZoomLimit disables the side that has hit its limit.
            zoomOutButton.setEnabled(true);
        } else if (id == R.id.btn_mix_zoom_out) {
            mixManager.zoomOut();
            zoomInButton.setEnabled(true);
        } else if (id == R.id.btn_mix_add) {
            // The four-track limit is checked before the ad rule.
            if (clipCount >= MAX_TRACKS) {
                ToastUtils.show(getString(R.string.mix_max_tracks, MAX_TRACKS));
                return;
            }
            // For example, with 1 track the picker opens directly; with 2 or 3 tracks, unless
            // unlocked earlier or the dialog reports access, an ad is asked for first.
            if (!unlockPending && !unlockDialog.hasAccess() && clipCount >= 2) {
                unlockDialog.requestAd("MixAddFileAd");
                return;
            }
            openPicker(-1);
            AnalyticsLogger.logEvent("MixEdit", "AddFiles");
        } else if (id == R.id.btn_mix_replace) {
            // Replace and delete do nothing when there are no tracks.
            if (clipCount <= 0) {
                return;
            }
            openPicker(1);
            AnalyticsLogger.logEvent("MixEdit", "Replace");
        } else if (id == R.id.btn_mix_delete) {
            if (clipCount <= 0) {
                return;
            }
            mixManager.pauseAll();
            mixManager.removeClip();
            // The volume bar is reloaded from the manager after the removal.
            onVolumeChanged(mixManager.getSelectedVolume());
            AnalyticsLogger.logEvent("MixEdit", "Remove");
        } else if (id == R.id.tv_mix_save) {
            startMix();
        }
    }

    /** Results after the activity began finishing are ignored; only a result without an error unlocks. */
    private void onAdUnlockResult(boolean error) {
        if (isFinishing() || error) {
            return;
        }
        // The picker opens right after the unlock, so the add that asked for the ad goes on.
        unlockPending = true;
        openPicker(-1);
    }

    /** index -1 adds the picked file as a new track, any other value replaces the selected one. */
    private void openPicker(int index) {
        mixManager.pauseAll();
        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("r6hXyxYb", getClass().getName());
        intent.putExtra("YilIilI", 3);
        intent.putExtra("KeyMediaEditType", 13);
        intent.putExtra("x3saYvD2", false);
        intent.putExtra("x3s4YpDI", "Mix");
        // The index is read back from the picker's result under the same key.
        intent.putExtra("adxB9xHs", index);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled picks, a missing result Intent, and results after the
        // manager is released.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || mixManager == null) {
            return;
        }
        MultiSelectMediaInfo info = data.getParcelableExtra("8dbBsx1s");
        if (info == null) {
            return;
        }
        int index = data.getIntExtra("adxB9xHs", -1);
        mixManager.pauseAll();
        // A replace needs an index of 0 or more and at least one track; otherwise the file is
        // added only if there is room, and any other result is dropped.
        if (index >= 0 && clipCount > 0) {
            mixManager.replaceClip(info, null);
        } else if (clipCount < MAX_TRACKS) {
            mixManager.addClip(info);
        }
        onVolumeChanged(mixManager.getSelectedVolume());
    }

    private void startMix() {
        List<MultiSelectMediaInfo> infos = mixManager.getMediaInfos();
        // At least two tracks are needed to mix; the save button is also disabled below two.
        if (infos == null || infos.size() < 2) {
            ToastUtils.show(R.string.mix_need_two);
            return;
        }
        mixManager.pauseAll();
        if (media == null) {
            media = createMediaBean();
        }
        // Each info carries its track's start (delay) and volume.
        media.setSelectedItems(new ArrayList<>(infos));
        // The stop-with-shorter flag holds only with exactly two tracks, whatever the checkbox
        // said before.
        media.setEnabled(shortestBox.isChecked() && infos.size() == 2);
        media.setFilePath(infos.get(0).getFilePath());
        // The latest end of any track in the mix, in milliseconds.
        int mixDuration = mixManager.getMaxEndDuration();
        media.setDuration(mixDuration);
        // amix's dropout_transition, in seconds: the volume is not renormalised while the mix
        // runs when a shorter input ends.
        media.setLastModified(Math.max(1, mixDuration / 1000));
        // The name comes from the local date and time, to the second.
        String outName = "Mix_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The bean's mimeType field carries the output name.
        media.setMimeType(outName);
        // The MP3 folder of the output root, the one OutputActivity lists.
        media.setOutPath(OutputFileUtils.buildOutputPath(
                new java.io.File(CacheDirs.getOutputDir(), CacheDirs.getFolderName((byte) 3)).getPath(), outName, "mp3"));
        // Queued first, then the result page is opened for the same bean.
        TaskManager.getInstance().addTask(media);
        AnalyticsLogger.logEvent("MixEdit", "Click_Save");
        openResultPage(media, "Mixer");
    }

    /* MixCallback */

    @Override
    public void setMaxDuration(int duration) {
        durationText.setText(getString(R.string.mix_total, FormatUtils.formatTime(duration, true)));
    }

    @Override
    public void onClipCountChanged(int count) {
        clipCount = count;
        addButton.setEnabled(count < MAX_TRACKS);
        deleteButton.setEnabled(count > 0);
        replaceButton.setEnabled(count > 0);
        volumeBar.setEnabled(count > 0);
        saveButton.setEnabled(count >= 2);
        saveButton.setAlpha(count >= 2 ? 1f : 0.4f);
        // Stopping with the shorter track only exists for two tracks.
        shortestBox.setVisibility(count == 2 ? View.VISIBLE : View.GONE);
        if (count != 2 && shortestBox.isChecked()) {
            shortestBox.setChecked(false);
        }
    }

    @Override
    public void setZoomLimit(boolean limit) {
        // true means zoom-in has reached its limit; false means zoom-out has.
        if (limit) {
            zoomInButton.setEnabled(false);
        } else {
            zoomOutButton.setEnabled(false);
        }
    }

    @Override
    public void onActiveChanged(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? R.drawable.mi : R.drawable.mk);
    }

    @Override
    public void onVolumeChanged(float volume) {
        // A volume of 0.75 shows as 75%. A setProgress from code reaches onProgressChanged with
        // fromUser false, so the value is not sent back to the manager.
        int progress = Math.round(volume * 100);
        volumeBar.setProgress(progress);
        volumeText.setText(progress + "%");
    }

    /* volume of the selected track */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        volumeText.setText(progress + "%");
        if (fromUser && mixManager != null) {
            // Only drags by the user change the selected track's volume, as progress / 100; 60
            // becomes 0.6.
            mixManager.setVolume2(progress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /* two-track mode: the mix stops with the shorter track */

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mixManager == null) {
            return;
        }
        // Playback pauses before the mode changes. Mode 1 stops with the shorter track, mode 0
        // does not.
        mixManager.pauseAll();
        mixManager.setPlayMode(isChecked ? 1 : 0);
        if (media != null) {
            media.setEnabled(isChecked);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        String label = getIntent().getStringExtra("g3bYrLro");
        // The label is logged only when the intent brings a non-empty one.
        if (!TextUtils.isEmpty(label)) {
            AnalyticsLogger.logEvent("MixEditPage_Show_From", label);
        }
        AnalyticsLogger.logEvent("MixEdit", "MixEditPage_Show");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mixManager != null) {
            mixManager.pauseAll();
        }
        // The dialog stops listening while the page is in the background and starts again in
        // onResume.
        unlockDialog.pauseListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unlockDialog.resumeListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is unregistered, then the manager is released and set to null, so late
        // callbacks and taps skip it.
        unlockDialog.unregister();
        if (mixManager != null) {
            mixManager.resumeAll();
            mixManager.release();
            mixManager = null;
        }
    }
}
