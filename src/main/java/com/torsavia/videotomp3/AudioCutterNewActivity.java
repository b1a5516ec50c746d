/*
 * Runs the audio cutter screen. It turns the incoming file into an AudioCutterBean and builds the
 * player, the seek bar and an AudioCutController around it. The user then picks a range to keep or
 * delete, sets speed, volume, fade, marks and zoom, and either cuts in the background or saves
 * through a SaveTask. The bean held in media is the shared state: trim handles, the save path and
 * the cut task all read and write its startTime, endTime, cutType and effect fields. Player views
 * need a known format and duration, so onCreate uses a complete bean, parses a passed info string,
 * or loads info first. A first-run walkthrough and two one-time hints are drawn over the content
 * and tracked by preference flags.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.edit.widget.AudioCutSeekBarNew;
import com.torsavia.videotomp3.edit.widget.MyRangeSeekBarNew;
import com.torsavia.videotomp3.faq.FAQActivity;
import com.torsavia.videotomp3.utils.widget.MaxHeightRecyclerView;
import com.torsavia.videotomp3.utils.widget.SpeedSeekBar;
import com.torsavia.videotomp3.utils.widget.SpotlightMaskView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.OnMarkClickListener;
import unnamed.AdLoader;
import unnamed.ActivityCallbacks;
import unnamed.WaveDataLoadedEvent;
import unnamed.AudioCutterWrapper;
import unnamed.BackgroundExecutor;
import unnamed.FadeClickListener;
import unnamed.Prefs;
import unnamed.AudioUtils;
import unnamed.ParamCache;
import unnamed.FfmpegAudioHelper;
import unnamed.AnalyticsLogger;
import unnamed.ClickGuard;
import unnamed.DisplayUtils;
import unnamed.FileNameUtils;
import unnamed.NumberUtils2;
import unnamed.ToastUtils;
import unnamed.UriPaths;
import unnamed.DismissClickListener;
import unnamed.MapValueParser;
import unnamed.SaveTask;
import unnamed.ActionClickListener;
import unnamed.CancelClickListener;
import unnamed.DialogActionListener;
import unnamed.DelayedRunnable;
import unnamed.CutCompleteListener;
import unnamed.TimeScaleLevel;
import unnamed.CutRequest;
import unnamed.DialogConfirmListener;
import unnamed.CutTask;
import unnamed.AudioCutController;
import unnamed.DialogKeyListener;
import unnamed.ScrollCallback;
import unnamed.RefreshEvent;
import unnamed.SpeedDialogListener;
import unnamed.SpeedDismissCallback;
import unnamed.SpeedDialogState;
import unnamed.ScrollChangeListener;
import unnamed.EffectDialogHelper;
import unnamed.ProgressCallback;
import unnamed.ViewRunnable;
import unnamed.CutTypeEvent;
import unnamed.TaskManager;
import unnamed.TaskListener;
import unnamed.VolumeChangeListener;
import unnamed.MarkAdapter;
import unnamed.HintPopup;
import unnamed.FormatUtils;

/**
 * The player gets this activity as its callback in initPlayerViews, so the overridden progress and
 * playback methods below run on player events. The seek bar and MarkAdapter report mark taps here
 * through OnMarkClickListener.
 */
public class AudioCutterNewActivity extends BaseEditActivity<AudioCutterBean> implements OnMarkClickListener, View.OnClickListener, ActivityCallbacks {

    /**
     * Set once in the static block below; nothing in this class reads it.
     */
    public static final int DEFAULT_STATE;
    public AudioCutController cutController; // main controller
    public AudioCutterWrapper player;
    public AudioCutSeekBarNew seekBar; // cutter
    public ImageView zoomInButton;
    public ImageView zoomOutButton;
    public TextView speedText;
    public TextView volumeText;
    public View speedButton;
    public EditText startTimeText;
    public EditText endTimeText;
    public TextView progressTimeText;
    /**
     * Comes from the intent extra "currentSelectPosition" and is handed back unchanged in
     * finishWithResult, so the opener can restore its own selection.
     */
    public int currentSelectPosition;
    public TextView trimButton;
    public TextView cutButton;
    public View revocationLayout;
    public View bottomLayout;
    public View faqDot;
    public View saveButton;
    public TextView confirmButton;
    public ImageView undoButton;
    public ImageView redoButton;
    /**
     * Kept after a save click so that onResume, after a reward flow, can dismiss it or apply its
     * pending option.
     */
    public SaveTask saveTask;
    /**
     * Speed that setSpeedText applies when playback starts while rewardAction is 1.
     */
    public float pendingSpeed;
    public AdLoader adLoader;
    /**
     * State of the reward flow. 1 makes onPlaybackChanged apply pendingSpeed. 2 makes
     * onPlaybackChanged set saveAfterOpen, and makes onResume either save directly or commit the
     * save dialog's pending choice. onResume resets it to 0 once handled.
     */
    public int rewardAction;
    public boolean fromMerger;
    public boolean resumed;
    /**
     * The undo and redo buttons open their confirm dialog only when the matching list is
     * non-empty. redoList is emptied whenever redo is switched from enabled to disabled.
     */
    public ArrayList undoList;
    public ArrayList redoList;
    /**
     * 0 keeps the selected range (trim), 1 deletes it. The same value is mirrored into the bean
     * and the seek bar by setCutType.
     */
    public int cutType;
    /**
     * Path of the file first opened. onDestroy skips this path when deleting tempFiles, so the
     * user's source file is never removed.
     */
    public String originalPath;
    /**
     * Paths of intermediate files. Each non-null entry other than originalPath is deleted in
     * onDestroy.
     */
    public ArrayList tempFiles;
    public MaxHeightRecyclerView markRecyclerView;
    public MarkAdapter markAdapter;
    public long lastPosition;
    public boolean autoPlayed;
    public boolean playReady;
    public boolean onboardingShowing;
    /**
     * Index into the seek bar's mark list, or -1 for no selection. removeMark shifts it so it
     * keeps pointing at the same mark.
     */
    public int selectedMarkIndex = -1;
    /**
     * Set in loadAudioInfo for formats listed there. On confirm it makes the convert-format dialog
     * appear once, and is then cleared.
     */
    public boolean unsupportedFormat;
    public boolean skipFormatCheck;
    /**
     * Both flags are set at create when adRemoved is true. saveAfterOpen is also handed to
     * SaveTask.show, and it decides whether onResume saves straight away after a reward.
     */
    public boolean speedPending;
    public boolean saveAfterOpen;
    public boolean onlineSource;
    public AlertDialog progressDialog;
    public ProgressBar progressBar;
    public TextView progressText;
    public DelayedRunnable pendingProgressTask;
    /**
     * True from the start of a background cut. While it is set, onExitRequested ignores the back
     * request.
     */
    public volatile boolean cutting;
    public boolean cancelRequested;
    public DelayedRunnable guideTask;
    public SpotlightMaskView spotlightView;
    public View guideLayout;
    public View guideMaskView;
    public View guideStep1View;
    public View guideStep2View;
    public View guideStep3View;
    public View guideStep4View;
    public View guideStep5View;
    public View guideMarkView;
    public View guideUndoView;
    public View guideUndoSaveView;
    /**
     * Current page of the first-run walkthrough. Back presses in guide state 4 move it forward,
     * and a value of 5 ends the walkthrough.
     */
    public int guideStep;
    /**
     * Added to TaskManager only when a task was already queued or running at create, and removed
     * in onDestroy.
     */
    public final TaskListener taskListener = new TaskListener(this);
    /**
     * Which overlay owns the back key. 0 is none, 4 is the walkthrough, 5 is the mark hint and 6
     * is the undo/scale hint. onExitRequested branches on it before showing the exit dialog.
     */
    public int guideState = 0;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Opens the cutter for a file from outside the picker (outputs, downloads, online ringtones):
     * noPicker ("tduDNDCH") keeps back from returning to the picker, onlineSource marks an online
     * ringtone, source names the page it was opened from.
     */
    public static void start(Context context, String path, boolean noPicker, boolean onlineSource, String source) {
        // The file path goes in as a file Uri. onCreate turns it back into a path with
        // UriPaths.getPath when no bean is supplied.
        Intent intent = new Intent(context, AudioCutterNewActivity.class)
                .putExtra("pWkNRbys", Uri.fromFile(new File(path)))
                .putExtra("tduDNDCH", noPicker)
                .putExtra("um1mda3t", onlineSource)
                .putExtra("g3bYrLro", source);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as an application or service context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final AudioCutterBean createMediaBean() {
        return new AudioCutterBean();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().removeListener(taskListener);
        if (cutController != null) {
            cutController.handler.removeCallbacksAndMessages(null);
            cutController.waveView.destroy();
            cutController.released = true;
            EventBus.getDefault().unregister(cutController);
        }
        if (player != null) {
            player.release();
        }
        if (guideTask != null) {
            MyApplication.getInstance().removeCallbacks(guideTask);
        }
        if (adLoader != null) {
            adLoader.destroy();
        }
        cancelPendingTask();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (tempFiles != null) {
            for (Object str : tempFiles) {
                // Entries equal to originalPath are skipped, so only derived files are deleted;
                // the return value of delete is not checked.
                if (str != null && !str.equals(originalPath)) {
                    File file = new File((String) str);
                    file.delete();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter_new);
        onlineSource = getIntent().getBooleanExtra("um1mda3t", false);
        if (savedInstanceState != null) {
            media = (AudioCutterBean) savedInstanceState.getParcelable("NRbpWkys");
        }

        fromMerger = getIntent().getBooleanExtra("db3tuuim", false);
        if (fromMerger) {
            media = (AudioCutterBean) getIntent().getParcelableExtra("uuimdb3t");
        }

        if (media == null) {
            media = new AudioCutterBean();
            Uri uri = getIntent().getParcelableExtra("pWkNRbys");
            String path = UriPaths.getPath(this, uri, true);
            ((AudioCutterBean) media).setFilePath(path);
        }

        cutType = 0;
        undoList = new ArrayList();
        // Captured before any edit so onDestroy can tell the source file apart from temporary
        // outputs.
        originalPath = ((AudioCutterBean) media).getFilePath();

        tempFiles = new ArrayList();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // top left button
        toolbar.setNavigationOnClickListener(new ActionClickListener(this, 7));

        saveButton = findViewById(R.id.take_save);
        saveButton.setOnClickListener(this);
        View faqButton = findViewById(R.id.btn_faq);
        faqButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        faqDot = findViewById(R.id.faq_dot);
        // Once the FAQ has been opened, onClick stores this flag and the red dot stays hidden on
        // later visits.
        if (Prefs.getBoolean("7ujki3", false)) {
            faqDot.setVisibility(View.GONE);
        }
        // undo redo button
        undoButton = (ImageView) findViewById(R.id.iv_undo);
        undoButton.setOnClickListener(this);
        // Undo and redo start disabled. setUndoEnabled and setRedoEnabled return early when the
        // state does not change, so later calls only touch the buttons on a real change.
        setUndoEnabled(false);
        redoButton = (ImageView) findViewById(R.id.iv_redo);
        redoButton.setOnClickListener(this);
        setRedoEnabled(false);
        // zoom button
        zoomInButton = (ImageView) findViewById(R.id.iv_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.iv_zoom_out);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        // Code 11 is the zoom-out button. It starts disabled until updateZoomButtons runs after
        // the controller exists.
        setZoomButtonsEnabled(11, false);
        // speed volume fade button
        speedText = (TextView) findViewById(R.id.tv_set_speed);
        volumeText = (TextView) findViewById(R.id.tv_current_volume);
        findViewById(R.id.tv_set_volume).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_set_fade)).setOnClickListener(this);

        speedButton = findViewById(R.id.ll_set_speed);
        speedButton.setOnClickListener(this);

        trimButton = findViewById(R.id.ll_trim);
        cutButton = findViewById(R.id.ll_cut);
        trimButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        // Posted so it runs after the button has been laid out.
        trimButton.post(new DelayedRunnable(this, 7));

        revocationLayout = findViewById(R.id.ll_revocation);

        bottomLayout = findViewById(R.id.layout_bottom);
        bottomLayout.setClipToOutline(true);
        findViewById(R.id.iv_skip_left).setOnClickListener(this);
        findViewById(R.id.iv_skip_right).setOnClickListener(this);
        View markButton = findViewById(R.id.iv_mark);
        markButton.setOnClickListener(this);
        markRecyclerView = (MaxHeightRecyclerView) findViewById(R.id.recycler_view);
        markRecyclerView.setMaxHeight(DisplayUtils.dpToPx(this, 128.0F));
        markRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        markAdapter = new MarkAdapter(this, this);
        markRecyclerView.setAdapter(markAdapter);

        currentSelectPosition = getIntent().getIntExtra("currentSelectPosition", 0);

        // A bean without a format or with a duration of zero or less cannot drive the player. Its
        // info comes from the "2dbpsxys" extra if present, otherwise from loadMediaInfo. Both
        // paths reach initPlayerViews through loadAudioInfo only when the info is valid.
        if (((AudioCutterBean) media).format == null || ((AudioCutterBean) media).getDuration() <= 0) {
            String audioInfo = getIntent().getStringExtra("2dbpsxys");
            if (audioInfo == null) {
                loadMediaInfo();
            } else {
                loadAudioInfo(audioInfo);
            }
        } else {
            initPlayerViews();
        }

        TaskManager taskManager = TaskManager.getInstance();
        // When TaskManager has a current or queued task, confirm is greyed out and the listener is
        // added so it can react when tasks change. onClick checks the same condition again before
        // cutting.
        if (taskManager.current != null || taskManager.queue.size() != 0) {
            confirmButton.setBackgroundResource(R.drawable.bg_cut_confirm_disable);
            confirmButton.setTextColor(ContextCompat.getColor(this, R.color.color_4dfff));
            TaskManager.getInstance().addListener(taskListener);
        }

        // In merger mode only trimming is offered: editing, save, marks, undo and FAQ controls are
        // hidden and a continue button returns the range.
        if (fromMerger) {
            confirmButton.setVisibility(View.GONE);
            markButton.setVisibility(View.GONE);
            revocationLayout.setVisibility(View.GONE);
            trimButton.setVisibility(View.GONE);
            cutButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            faqButton.setVisibility(View.GONE);
            View continueButton = findViewById(R.id.tv_continue);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(this);
            // The delayed step runs only for a stored merge range with end after start, for
            // example mergeStart 3000 and mergeEnd 9000; it is posted 200 ms later.
            if (((AudioCutterBean) media).mergeEnd > 0 && ((AudioCutterBean) media).mergeEnd > ((AudioCutterBean) media).mergeStart) {
                zoomInButton.postDelayed(new DelayedRunnable(this, 8), 200);
            }
        }
        initBanner();
        // The same CutCompleteListener type handles the ad's completion and its reward.
        adLoader = new AdLoader(this, new CutCompleteListener(this), "CutterSpeedAd");
        adLoader.rewardListener = new CutCompleteListener(this);
        adLoader.load();
        if (adRemoved) {
            speedPending = true;
            saveAfterOpen = true;
        }
        // The page-show source is logged once: share entries first, then an explicit "g3bYrLro"
        // source, else the homepage flow events.
        if (!fromMerger) {
            String source = getIntent().getStringExtra("g3bYrLro");
            if (fromShare) {
                AnalyticsLogger.logEvent("CutterEditPage_Show_From", "ThirdPart_to_CutterEdit");
            } else {
                if (!TextUtils.isEmpty(source)) {
                    AnalyticsLogger.logEvent("CutterEditPage_Show_From", source);
                } else {
                    AnalyticsLogger.logEvent("CutterFlow", "CutterEditPage");
                    AnalyticsLogger.logFlow("EditPage");
                    AnalyticsLogger.logEvent("CutterEditPage_Show_From", "Homepage_to_CutterEdit");
                    AnalyticsLogger.logEvent("All_Cutter_Flow_0", "CutterEdit_Show");
                    AnalyticsLogger.logEvent("New_CutterSelectPage", "CutterEditPageShow");
                }
            }
            AnalyticsLogger.logEvent("CutterEdit", "CutterEditPage");
        } else {
            AnalyticsLogger.logEvent("Merger_Trim", "Merger_TrimPage");
        }
        AnalyticsLogger.logEvent("CutterEdit", "CutterEditPageShow");
        if (onlineSource) {
            AnalyticsLogger.logEvent("S_OnlineRingtones", "CutterEditPageShow");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        boolean rt = EventBus.getDefault().isRegistered(this);
        if (!rt) EventBus.getDefault().register(this);
        if (adLoader != null) {
            adLoader.resume();
        }
        // Finishes a reward flow of type 2. With saveAfterOpen set, any save dialog is dismissed
        // and the cut is saved at once. Otherwise the dialog's pendingIndex, if any, becomes the
        // selected option and its marker icon is removed. pendingIndex is reset to -1 so the
        // choice is not applied twice.
        if (rewardAction == 2) {
            rewardAction = 0;
            if (saveAfterOpen) {
                if (saveTask != null) {
                    saveTask.dismiss();
                }
                saveCutResult();
            } else {
                if (saveTask != null) {
                    if (saveTask.pendingIndex != -1) {
                        saveTask.selectedIndex = saveTask.pendingIndex;
                        saveTask.select(saveTask.pendingIndex);
                        saveTask.selectedView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        saveTask.pendingIndex = -1;
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        EventBus.getDefault().unregister(this);
        if (adLoader != null) {
            adLoader.active = false;
        }
        if (player != null) {
            player.pause();
        }
        // When the activity is finishing, the controller and player are torn down here already,
        // before onDestroy runs the same steps.
        if (isFinishing()) {
            if (cutController != null) {
                cutController.handler.removeCallbacksAndMessages(null);
                cutController.waveView.destroy();
                cutController.released = true;
                EventBus.getDefault().unregister(cutController);
            }
            if (player != null) {
                player.release();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returns an edited bean. Only its effects, volume and effectState are
        // copied, so trim range, speed and marks on this screen are kept. A missing bean or
        // missing media leaves everything unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null) {
                AudioCutterBean info = (AudioCutterBean) data.getParcelableExtra("9fkG0u8f");
                if (info == null || media == null) {
                    return;
                }
                ((AudioCutterBean) media).applyEffects(info.effects);
                ((AudioCutterBean) media).volume = info.volume;
                ((AudioCutterBean) media).effectState = info.effectState;
            }
        }
    }

    @Override
    public final void onProgressChanged(long time) {
        if (isFinishing()) {
            return;
        }
        if (cutController != null) {
            float offset = cutController.getOffset((int) time);
            cutController.waveView.setPlayheadTime(time, FormatUtils.formatTime(time, true), offset);
        }
        // In delete mode, if one tick moves from before startTime to after endTime or the reverse,
        // the seek bar is moved to its own playPosition. Example with start 5000 and end 8000: a
        // move from 2000 to 9000 triggers it, and a move from 2000 to 4000 does not.
        if (cutType == 1 && (this.lastPosition < ((AudioCutterBean) media).startTime && time > ((AudioCutterBean) media).endTime || this.lastPosition > ((AudioCutterBean) media).endTime && time < ((AudioCutterBean) media).startTime)) {
            seekBar.seekToX(seekBar.playPosition);
        }
        this.lastPosition = time;
    }

    @Override
    public final void onPlaybackChanged(boolean isPlaying) {
        super.onPlaybackChanged(isPlaying);
        if (!isPlaying) {
            return;
        }
        if (rewardAction == 1) {
            speedPending = true;
            setSpeedText(pendingSpeed);
        } else if (rewardAction == 2) {
            saveAfterOpen = true;
        }
    }

    @Override
    public final void onExitRequested() {
        if (cutting) {
            return;
        }
        // Example: with guideStep 3, back shows page 4; the next back makes guideStep 5 and
        // dismisses the walkthrough.
        if (guideState == 4 && !Prefs.getBoolean("CPhNuBnN", false)) {
            guideStep++;
            if (guideStep < 5) {
                showGuideStep(guideStep, false);
                return;
            } else {
                dismissOnboarding();
                return;
            }
        } else if (guideState == 5 && dismissTrimGuide()) {
            return;
        } else if (guideState == 6 && dismissScaleGuide()) {
            return;
        }
        AudioCutterBean bean = (AudioCutterBean) media;
        showUndoDialog(4, new ActionClickListener(this, 1));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaveDataLoaded(WaveDataLoadedEvent dr) {
        // Wave data is loaded per file, so events for any other path are dropped; a match only
        // redraws the seek bar.
        if (media == null || !dr.path.equals(((AudioCutterBean) media).getFilePath())) return;
        if (seekBar != null) seekBar.invalidate();
    }

    @Override
    public final void finishWithResult() {
        AnalyticsLogger.logEvent("CutterEdit", "Click_Back");
        if (fromMerger) AnalyticsLogger.logEvent("Merger_Trim", "Click_Back");
        if (!getIntent().getBooleanExtra("tduDNDCH", false) && !fromShare) {
            Intent data = new Intent();
            data.putExtra("currentSelectPosition", currentSelectPosition);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public final void loadAudioInfo(String audioInfo) {
        boolean valid = true;
        Map map = FfmpegAudioHelper.parseKeyValues(audioInfo);
        String type = map != null ? (String) map.get("wszr2sAQ") : null;
        long dur = map != null ? NumberUtils2.parseLong((String) map.get("1UgQUfkN"), 0L) : 0L;
        if (type == null || dur <= 0L) {
            valid = false;
        }
        if (!valid) {
            AnalyticsLogger.logEvent("MP3Cutter_OpenFailed", FileNameUtils.getExtension(((AudioCutterBean) media).getFilePath()) + "/" + type + "/" + dur);
            AnalyticsLogger.logError(1, 10005);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.dialog_undo_confirm);
            AlertDialog dialog = builder.show();
            DisplayUtils.applyDialogStyle(dialog);
            AnalyticsLogger.logEvent("CutterEdit", "Open_Fail_Dialog_Show");

            TextView contentTextView = (TextView) dialog.findViewById(R.id.tv_content);
            TextView confirmButton = (TextView) dialog.findViewById(R.id.btn_undo);
            View cancelButton = dialog.findViewById(R.id.btn_cancel);
            // The open-failure dialog has only OK; its DialogActionListener with code 0 handles
            // what follows the tap.
            cancelButton.setVisibility(View.GONE);

            contentTextView.setText(R.string.error_file);
            confirmButton.setText(R.string.ok);
            confirmButton.setOnClickListener(new DialogActionListener(this, dialog, 0));
        } else {
            ((AudioCutterBean) media).format = type;
            ((AudioCutterBean) media).bitrate = MapValueParser.parse(map);
            ((AudioCutterBean) media).codec = (String) map.get("BPvnLrNG");
            ((AudioCutterBean) media).setDuration(dur);
            ((AudioCutterBean) media).cutDuration = dur;
            ((AudioCutterBean) media).endTime = (int) dur;
            ((AudioCutterBean) media).startTime = 0;
            ((AudioCutterBean) media).sampleRate = NumberUtils2.parseInt((String) map.get("taUcSkao"), -1);
            ((AudioCutterBean) media).sourcePath = ((AudioCutterBean) media).getFilePath();
            ((AudioCutterBean) media).title = (String) map.get("JwX2n3bF");
            ((AudioCutterBean) media).artist = (String) map.get("aGR1Bsgw");
            ((AudioCutterBean) media).album = (String) map.get("xyQ0hlM0");
            ((AudioCutterBean) media).genre = (String) map.get("n8jOmT4r");
            ((AudioCutterBean) media).year = (String) map.get("bh4OmT5C");
            HashMap cache = ParamCache.cache;
            ((AudioCutterBean) media).fileSize = new File(((AudioCutterBean) media).getFilePath()).length();
            initPlayerViews();
            // The detected format is compared case-insensitively against this list, so "DTS" also
            // matches. A match only raises unsupportedFormat for the confirm step; the file still
            // opens.
            String[] extList = new String[]{"dts", "ape", "eac3", "alac"};
            boolean matched = false;
            for (String ext : Collections.unmodifiableList(Arrays.asList(extList))) {
                if (type.equalsIgnoreCase(ext)) {
                    matched = true;
                    break;
                }
            }
            unsupportedFormat = matched;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.take_save) {
            if (!fromShare) {
                AnalyticsLogger.logEvent("CutterFlow", "Click_SaveButton");
                AnalyticsLogger.logFlow("Edit_ClickSave");
                AnalyticsLogger.logEvent("All_Cutter_Flow_0", "CutterEdit_ClickSave");
            }
            AnalyticsLogger.logEvent("CutterEdit", "Cutter_Click_Save");
            AnalyticsLogger.logEvent("CutterEdit", "Click_Save");
            if (onlineSource) AnalyticsLogger.logEvent("S_OnlineRingtones", "Click_Save");

            // Saving ends the walkthrough first, so the overlay does not stay over the save
            // dialog.
            dismissOnboarding();
            if (media != null) {
                // The length of the output is worked out here. In keep mode, start 2000 and end
                // 7000 give 5000. In delete mode on a 20000 ms file, the same handles give 2000 +
                // 20000 - 7000 = 15000. A speed other than 1 then scales it through
                // AudioUtils.divide.
                long duration = ((AudioCutterBean) media).endTime - ((AudioCutterBean) media).startTime;
                if (((AudioCutterBean) media).cutType == 1) {
                    duration = ((AudioCutterBean) media).startTime + ((AudioCutterBean) media).getDuration() - ((AudioCutterBean) media).endTime;
                }
                if (((AudioCutterBean) media).speed != 1) {
                    duration = AudioUtils.divide(duration, ((AudioCutterBean) media).speed);
                }

                long fadeTime = ((AudioCutterBean) media).fadeIn + ((AudioCutterBean) media).fadeOut;
                // Fades that would not fit are split evenly. Example: fadeIn 4000 and fadeOut 3000
                // on a 5000 ms result sum to 7000, so both become 2500.
                if (fadeTime > duration) {
                    long ms = duration / 2;
                    ((AudioCutterBean) media).fadeIn = ms;
                    ((AudioCutterBean) media).fadeOut = ms;
                }
                ((AudioCutterBean) media).cutDuration = duration;
                ((AudioCutterBean) media).thirdParty = fromShare;
                saveTask = new SaveTask(this);
                // saveAfterOpen and onlineSource change how the dialog behaves; its result comes
                // back through a CutCompleteListener.
                saveTask.show((AudioCutterBean) media, saveAfterOpen, onlineSource, new CutCompleteListener(this));
            }
        } else if (v.getId() == R.id.btn_faq) {
            Prefs.putBoolean("7ujki3", true);
            faqDot.setVisibility(View.GONE);
            FAQActivity.start(this, 1);
            AnalyticsLogger.logEvent("CutterEdit", "FAQ");
            AnalyticsLogger.logEvent("CutterEdit", "Click_FAQ");
        } else if (v.getId() == R.id.iv_zoom_in) {
            // Zooming in steps scaleIndex down by one. Scale is pixels per millisecond: viewWidth
            // divided by the level's seconds times 1000. For example, 1000 px over a 10 s level
            // gives 0.1. Index 0 uses fullWidth instead. Nothing changes until the wave view
            // reports initialized, and the button's state is refreshed either way.
            if (this.cutController != null) {
                boolean enable = true;
                MyRangeSeekBarNew cutter = (AudioCutSeekBarNew) this.cutController.waveView;
                if (cutter.initialized) {
                    List scales = this.cutController.scaleLevels;
                    if (scales != null && this.cutController.scaleIndex > 0) {
                        AudioCutController cut = this.cutController;
                        cut.scaleIndex--;

                        if (cut.scaleIndex == 0) {
                            // The wave view gets the ratio scale/minScale, so 1 means the widest
                            // view and larger values mean deeper zoom.
                            cut.scale = cut.fullWidth / (((TimeScaleLevel) cut.scaleLevels.get(0)).seconds * 1000.0f);
                        } else {
                            cut.scale = cut.viewWidth / (((TimeScaleLevel) cut.scaleLevels.get(cut.scaleIndex)).seconds * 1000.0f);
                        }
                        cutter.setZoomScale(this.cutController.scale / this.cutController.minScale);
                        cutter.updateProgress();

                        // At index 0 there is no further level, so zoom-in is switched off.
                        if (cut.scaleIndex <= 0) enable = false;
                    } else {
                        enable = false;
                    }
                }
                setZoomButtonsEnabled(10, enable);

                AnalyticsLogger.logEvent("CutterEdit", "ZoomIn");
                AnalyticsLogger.logEvent("CutterEdit", "Click_ZoomIn");
            }
        } else if (v.getId() == R.id.iv_zoom_out) {
            // Mirrors zoom-in: scaleIndex goes up one. The last level snaps to minScale rather
            // than computing it from its seconds, so the ratio given to the wave view is exactly 1
            // there.
            if (this.cutController != null) {
                boolean enable = true;
                MyRangeSeekBarNew cutter = (AudioCutSeekBarNew) this.cutController.waveView;
                if (cutter.initialized) {
                    List scales = this.cutController.scaleLevels;
                    if (scales != null && this.cutController.scaleIndex < scales.size() - 1) {
                        AudioCutController cut = this.cutController;
                        cut.scaleIndex++;
                        if (cut.scaleIndex == cut.scaleLevels.size() - 1) {
                            cut.scale = cut.minScale;
                        } else {
                            cut.scale = cut.viewWidth / (((TimeScaleLevel) cut.scaleLevels.get(cut.scaleIndex)).seconds * 1000.0f);
                        }
                        cutter.setZoomScale(this.cutController.scale / this.cutController.minScale);
                        cutter.updateProgress();
                        if (cut.scaleIndex >= cut.scaleLevels.size() - 1) enable = false;
                    } else {
                        enable = false;
                    }
                }
                setZoomButtonsEnabled(11, enable);

                AnalyticsLogger.logEvent("CutterEdit", "ZoomOut");
                AnalyticsLogger.logEvent("CutterEdit", "Click_ZoomOut");
            }
        } else if (v.getId() == R.id.tv_set_volume) {
            // Volume and fade edit the bean directly through EffectDialogHelper; the listener
            // passed in reacts when the value changes.
            View view = LayoutInflater.from(this).inflate(R.layout.item_cut_set_volume, null, true);
            view.setTag("volume");
            EffectDialogHelper.show(this, view, (AudioCutterBean) media, new VolumeChangeListener(this, 4));
            AnalyticsLogger.logEvent("CutterEdit", "Volume");
            AnalyticsLogger.logEvent("CutterEdit", "Volume");
        } else if (v.getId() == R.id.tv_set_fade) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_cut_set_fade, null, true);
            view.setTag("fade");
            EffectDialogHelper.show(this, view, (AudioCutterBean) media, new FadeClickListener(this, 3));
            AnalyticsLogger.logEvent("CutterEdit", "Fade");
            AnalyticsLogger.logEvent("CutterEdit", "Fade");
        } else if (v.getId() == R.id.ll_set_speed) {
            // The speed sheet is built inline. setSpeed.holder holds the dialog and
            // setSpeed.target the seek bar. A second state object, l, links that state, the
            // dismiss callback and the starting speed, and listens to seek bar changes.
            SpeedDialogState setSpeed = new SpeedDialogState();
            setSpeed.speed = 0;
            float originSpeed = ((AudioCutterBean) media).speed;
            // speedPending is read once here, so the dialog shows the ad-free state as it was when
            // opened.
            boolean removeAd = speedPending;
            SpeedDismissCallback listener = new SpeedDismissCallback(this, 5);

            View mViewRoot = LayoutInflater.from(AudioCutterNewActivity.this).inflate(R.layout.item_dialog_set_speed_new, null, true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setView(mViewRoot);
            setSpeed.holder = builder.create();
            Window window = ((AlertDialog) setSpeed.holder).getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.windowAnimations = R.style.BottomInAndOutStyle;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            // A transparent window with zero padding and bottom gravity makes the dialog a
            // full-width bottom sheet. It cannot be cancelled by touch or back, so it closes only
            // through its own buttons or the key listener.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            ((AlertDialog) setSpeed.holder).setCanceledOnTouchOutside(false);
            ((AlertDialog) setSpeed.holder).setCancelable(false);
            ((AlertDialog) setSpeed.holder).show();
            AnalyticsLogger.logEvent("CutterEdit", "Speed_Panel_Show");
            TextView title = (TextView) mViewRoot.findViewById(R.id.tv_dialog_title);
            title.setText(AudioCutterNewActivity.this.getResources().getString(R.string.speed));

            setSpeed.target = (SpeedSeekBar) mViewRoot.findViewById(R.id.speed_seek_bar);
            ((SpeedSeekBar) setSpeed.target).setHasRemoveAd(removeAd);
            ((SpeedSeekBar) setSpeed.target).setCustomProgress(originSpeed);
            float val = originSpeed;
            SpeedDialogState l = new SpeedDialogState();
            l.holder = setSpeed;
            l.target = listener;
            l.speed = (float) val;
            ((SpeedSeekBar) setSpeed.target).setProgressChangeListener(l);

            ((AlertDialog) setSpeed.holder).setOnKeyListener(new DialogKeyListener(setSpeed, listener));

            // One listener serves close, confirm, minus and plus; it gets the dialog state, the
            // dismiss callback and the ad flag.
            SpeedDialogListener clickListener = new SpeedDialogListener(setSpeed, listener, removeAd);
            mViewRoot.findViewById(R.id.img_close).setOnClickListener(clickListener);
            mViewRoot.findViewById(R.id.img_right).setOnClickListener(clickListener);
            (mViewRoot.findViewById(R.id.ll_title)).setClipToOutline(true);
            mViewRoot.findViewById(R.id.iv_minus).setOnClickListener(clickListener);
            mViewRoot.findViewById(R.id.iv_add).setOnClickListener(clickListener);

            AnalyticsLogger.logEvent("CutterEdit", "Speed");
            AnalyticsLogger.logEvent("CutterEdit", "Speed");
        } else if (v.getId() == R.id.ll_trim) {
            // trim mode / keep selected
            AnalyticsLogger.logEvent("CutterEdit", "Click_KeepSelected");
            // Switching mode only when it differs avoids re-posting CutTypeEvent and RefreshEvent
            // for a tap on the mode already active.
            if (cutType != 0) {
                setCutType(0);
            }

        } else if (v.getId() == R.id.ll_cut) {
            // delete selected
            AnalyticsLogger.logEvent("CutterEdit", "Click_DeleteSelected");
            if (cutType != 1) {
                setCutType(1);
            }
        } else if (v.getId() == R.id.tv_continue) {
            AnalyticsLogger.logEvent("Merger_Trim", "Click_Continue");
            ((AudioCutterBean) media).mergeStart = ((AudioCutterBean) media).startTime;
            ((AudioCutterBean) media).mergeEnd = ((AudioCutterBean) media).endTime;
            Intent data = new Intent();
            data.putExtra("uuimdb3t", media);
            setResult(RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.iv_undo) {
            if (undoList != null && !undoList.isEmpty()) {
                // Undo and redo only ask for confirmation here. Codes 0 and 4 tell
                // ActionClickListener which action to run after the user agrees, and 1 and 2 pick
                // the dialog text.
                showUndoDialog(1, new ActionClickListener(this, 0));
            }
        } else if (v.getId() == R.id.iv_redo) {
            if (redoList != null && !redoList.isEmpty()) {
                showUndoDialog(2, new ActionClickListener(this, 4));
            }
        } else if (v.getId() == R.id.tv_confirm) {
            // A cut needs the controller and seek bar from initPlayerViews. Double taps are
            // filtered, and a busy TaskManager shows a hint instead of starting a second job.
            if (cutController != null && seekBar != null) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                TaskManager taskManager = TaskManager.getInstance();
                if (taskManager.current != null || taskManager.queue.size() != 0) {
                    HintPopup.show(confirmButton, AudioCutterNewActivity.this.getString(R.string.confirm_disable_hint));
                    return;
                }
                AnalyticsLogger.logEvent("CutterEdit", "Click_Confirm");
                if (onlineSource) AnalyticsLogger.logEvent("S_OnlineRingtones", "Click_Cut");

                // The convert dialog appears for a flagged format, or when the player showed an
                // error and skipFormatCheck is not set. unsupportedFormat is cleared first, so a
                // second confirm on a flagged format goes on to cut unless the player error still
                // applies.
                if (unsupportedFormat || (!skipFormatCheck && player.errorShown)) {
                    unsupportedFormat = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(R.layout.dialog_undo_confirm);
                    AlertDialog dialog = builder.show();
                    DisplayUtils.applyDialogStyle(dialog);
                    AnalyticsLogger.logEvent("CutterEdit", "Convert_Dialog_Show");
                    TextView contentTextView = (TextView) dialog.findViewById(R.id.tv_content);
                    TextView subTitleView = (TextView) dialog.findViewById(R.id.tv_sub_content);
                    TextView confirmButton = (TextView) dialog.findViewById(R.id.btn_undo);
                    TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancel);

                    contentTextView.setText(R.string.unsupported_format);
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(R.string.convert_format);
                    confirmButton.setText(R.string.ok);

                    TextView goFormatView = (TextView) dialog.findViewById(R.id.tv_go_format);
                    goFormatView.setVisibility(View.VISIBLE);
                    goFormatView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    goFormatView.getPaint().setAntiAlias(true);
                    goFormatView.setOnClickListener(new DialogActionListener(this, dialog, 1));
                    cancelButton.setOnClickListener(new DismissClickListener(1, dialog));
                    confirmButton.setOnClickListener(new DialogActionListener(this, dialog, 2));
                } else {
                    // Confirm stays disabled for the cut's duration so it cannot start twice.
                    // Playback is paused so the player does not move while the file is processed.
                    confirmButton.setEnabled(false);
                    if (player != null) {
                        player.pause();
                    }

                    // Type and handles are copied into locals before the background task starts,
                    // so later handle drags do not change this job's range.
                    int type = cutType;
                    int start = ((AudioCutterBean) media).startTime;
                    int end = ((AudioCutterBean) media).endTime;

                    CutRequest cutRequest = new CutRequest();
                    cutRequest.path = ((AudioCutterBean) media).getFilePath();
                    cutRequest.duration = ((AudioCutterBean) media).getDuration();
                    // The marks are copied into a new list, so the request does not share the seek
                    // bar's list.
                    if (seekBar.getListMark() != null) cutRequest.marks = new ArrayList(seekBar.getListMark());
                    ProgressCallback progressListener = new ProgressCallback(this);
                    ViewRunnable trimCompleteCallback = new ViewRunnable(3, this, cutRequest);
                    if (VideoLib.isLoaded()) {
                        // Clears a cancel flag that an earlier cancelled cut may have left set in
                        // the native library; VideoLib.isLoaded is checked first.
                        VideoLib.setCancelFlag(0);
                    }

                    cutting = true;
                    cancelPendingTask();
                    // The earlier progress task is removed before a new one is posted 500 ms
                    // later, so only one is pending at a time.
                    pendingProgressTask = new DelayedRunnable(this, 4);
                    MyApplication.getInstance().postDelayed(pendingProgressTask, 500);
                    // Expected output length for the task. Delete mode on a 20000 ms file with
                    // range 2000..7000 gives 20000 - 5000 = 15000, and keep mode gives 5000.
                    long cutSize = type == 1 ? ((AudioCutterBean) media).getDuration() - (end - start) : end - start;
                    BackgroundExecutor.executor.execute(new CutTask(this, progressListener, start, end, type, cutSize, trimCompleteCallback));
                }
            }
        } else if (v.getId() == R.id.iv_skip_left) {
            if (cutController != null) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // true skips back and false skips forward; fast taps are filtered the same way as
                // confirm.
                cutController.skip(true);
                AnalyticsLogger.logEvent("CutterEdit", "Click_SkipBack5s");
                AnalyticsLogger.logEvent("CutterEdit", "Click_SkipBack5s");
            }
        } else if (v.getId() == R.id.iv_skip_right) {
            if (cutController != null) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                cutController.skip(false);
                AnalyticsLogger.logEvent("CutterEdit", "Click_SkipForward5s");
                AnalyticsLogger.logEvent("CutterEdit", "Click_SkipForward5s");
            }
        } else if (v.getId() == R.id.iv_mark) {
            if (ClickGuard.isFastClick()) {
                return;
            }
            // Adds a mark at the current playback position. A mark is refused when it lies within
            // 1000 ms of an existing one, inclusive. Example: with a mark at 5000, 5800 and 6000
            // are refused and 6001 is accepted. The list holds at most 10 marks; after that a
            // toast is shown.
            if (player != null && seekBar != null) {
                long dur = player.getCurrentPosition();
                List<Long> markList = seekBar.getListMark();
                if (markList == null) {
                    markList = new ArrayList<>();
                }
                if (markList.size() < 10) {
                    boolean markValid = true;
                    for (Long time : markList) {
                        if (Math.abs(dur - time) <= 1000) {
                            markValid = false;
                            break;
                        }
                    }
                    if (markValid) {
                        // The list event is logged only when the first mark appears, and the list
                        // scrolls to show the newest entry.
                        boolean empty = markList.isEmpty();
                        markList.add(dur);
                        seekBar.setListMark(markList);
                        if (markAdapter != null) {
                            if (empty) AnalyticsLogger.logEvent("CutterEdit", "Mark_List_Show");
                            markRecyclerView.setVisibility(View.VISIBLE);
                            markAdapter.marks = markList;
                            markAdapter.notifyDataSetChanged();
                            markRecyclerView.scrollToPosition(markList.size() - 1);
                        }
                    }
                } else {
                    ToastUtils.show(getString(R.string.cut_mark_hint));
                }
            }
            // The mark hint appears once, on the first mark tap while its preference flag is
            // unset, whether or not a mark was added. Playback pauses, the mask takes clicks to
            // close it, and guideState 5 routes back presses to dismissTrimGuide.
            if (!Prefs.getBoolean("p4hN8Bn4x", false) && ensureGuideLayout() != null) {
                if (player != null) {
                    player.pause();
                }
                guideMaskView.setVisibility(View.VISIBLE);
                spotlightView.setVisibility(View.VISIBLE);
                guideMaskView.setOnClickListener(new ActionClickListener(this, 2));
                guideState = 5;
                guideMaskView.post(new DelayedRunnable(this, 2));
            }
            AnalyticsLogger.logEvent("CutterEdit", "Click_Mark");
            AnalyticsLogger.logEvent("CutterEdit", "Click_Mark");
        }
    }

    public final void updateZoomButtons() {
        // Derives both buttons from scaleIndex alone. A null scaleLevels list disables both,
        // zoom-in needs an index above 0, and zoom-out needs one below the last level.
        if (cutController != null && zoomInButton != null && zoomOutButton != null) {
            boolean zoomInEnabled = false;
            boolean zoomOutEnabled = false;

            List scales = cutController.scaleLevels;
            if (scales != null && cutController.scaleIndex > 0) {
                zoomInEnabled = true;
            }
            if (scales != null && cutController.scaleIndex < scales.size() - 1) {
                zoomOutEnabled = true;
            }
            zoomInButton.setEnabled(zoomInEnabled);

            zoomInButton.setImageResource(zoomInEnabled ? R.drawable.ic_zoom_in : R.drawable.ic_zoom_in_disable);
            zoomOutButton.setEnabled(zoomOutEnabled);
            zoomOutButton.setImageResource(zoomOutEnabled ? R.drawable.ic_zoom_out : R.drawable.ic_zoom_out_disable);
        }
    }

    /**
     * Code 10 is zoom-in and any other value zoom-out. After changing one button, an opposite
     * button that is disabled gets enabled through a call with the other code.
     */
    public final void setZoomButtonsEnabled(int direction, boolean enabled) {
        if (10 == direction) {
            zoomInButton.setEnabled(enabled);
            this.zoomInButton.setImageResource(enabled ? R.drawable.ic_zoom_in : R.drawable.ic_zoom_in_disable);
            if (!zoomOutButton.isEnabled()) {
                setZoomButtonsEnabled(11, true);
            }
        } else {
            zoomOutButton.setEnabled(enabled);
            zoomOutButton.setImageResource(enabled ? R.drawable.ic_zoom_out : R.drawable.ic_zoom_out_disable);
            if (!this.zoomInButton.isEnabled()) {
                setZoomButtonsEnabled(10, true);
            }
        }
    }

    public final void setSpeedText(float f) {
        // 0 hides the label and leaves the bean's speed unchanged. Other values are stored in the
        // bean and passed to the player along with whether the activity is resumed.
        if (f == 0) {
            speedText.setVisibility(View.GONE);
        } else {
            if (media != null) ((AudioCutterBean) media).speed = f;
            speedText.setVisibility(View.VISIBLE);
            // Whole speeds print without decimals, so 2.0 shows as "2X" and 1.5 as "1.5X".
            String speed = Math.round(f) == f ? FormatUtils.append((int) f, "X", new StringBuilder()) : f + "X";
            speedText.setText(speed);

            if (player != null) {
                player.setPlaybackSpeed(f, resumed);
            }
        }
    }

    /**
     * Restyles the two mode buttons so the active one looks selected. It then updates the seek bar
     * and bean and posts CutTypeEvent and RefreshEvent for EventBus subscribers.
     */
    public final void setCutType(int cutType) {
        this.cutType = cutType;
        if (cutType == 0) {
            // keep selected
            trimButton.setBackgroundResource(R.drawable.bg_cut_selected);
            trimButton.setTextColor(ContextCompat.getColor(this, R.color.color_fff));
            trimButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_keep_selected, 0, 0, 0);
            // delete unselected
            cutButton.setBackgroundResource(R.drawable.bg_cut_unselected);
            cutButton.setTextColor(ContextCompat.getColor(this, R.color.color_4dfff));
            cutButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_delete_unselected, 0, 0, 0);
        } else {
            // keep unselected
            trimButton.setBackgroundResource(R.drawable.bg_cut_unselected);
            trimButton.setTextColor(ContextCompat.getColor(this, R.color.color_4dfff));
            trimButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_keep_unselected, 0, 0, 0);
            // delete selected
            cutButton.setBackgroundResource(R.drawable.bg_cut_selected);
            cutButton.setTextColor(ContextCompat.getColor(this, R.color.color_fff));
            cutButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_delete_selected, 0, 0, 0);
        }
        if (seekBar != null) {
            seekBar.setCutType(cutType);
        }
        ((AudioCutterBean) media).cutType = cutType;
        EventBus.getDefault().post(new CutTypeEvent(cutType));
        EventBus.getDefault().post(new RefreshEvent());
    }

    public final void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            if (undoButton.isEnabled() == enabled) return;
            undoButton.setEnabled(enabled);
            undoButton.setImageResource(enabled ? R.drawable.ic_cut_revocation : R.drawable.ic_cut_revocation_disable);
        }
    }

    /**
     * Disabling redo also empties redoList, so an undo chain cannot be redone after a new edit
     * disables redo.
     */
    public final void setRedoEnabled(boolean enabled) {
        if (redoButton != null) {
            if (redoButton.isEnabled() == enabled) return;
            redoButton.setEnabled(enabled);
            redoButton.setImageResource(enabled ? R.drawable.ic_cut_remake : R.drawable.ic_cut_remake_disable);
            if (!enabled && redoList != null) {
                redoList.clear();
            }
        }
    }

    public final void adjustTrimBound(long time, boolean isStart) {
        // Drops a start past the end or an end before the start, so the handles never cross.
        if (isStart && time > ((AudioCutterBean) media).endTime || !isStart && time < ((AudioCutterBean) media).startTime) {
            return;
        }
        // keep at least 500 ms between start and end
        if ((isStart && Math.abs(time - ((AudioCutterBean) media).endTime) > 500) || (!isStart && Math.abs(time - ((AudioCutterBean) media).startTime) > 500)) {
            if (isStart) updateTrimTime((int) time, ((AudioCutterBean) media).endTime, true);
            else updateTrimTime(((AudioCutterBean) media).startTime, (int) time, false);
        }
    }

    /**
     * Used only in delete mode. When the start handle moves to a time before the playhead, or the
     * end handle to a time after it, playback is moved to the handle's time through the
     * controller.
     */
    public static void seekPlayerIfOutside(AudioCutterNewActivity activity, boolean isStart, long time) {
        AudioCutterWrapper player = activity.player;
        if (player != null && activity.cutType != 0) {
            int pos = player.getCurrentPosition();
            if ((isStart && pos > time) || (!isStart && pos < time)) {
                AudioCutController cutterController = activity.cutController;
                if (cutterController != null) {
                    cutterController.seekTo(time);
                }
            }
        }
    }

    public final void updateTrimTime(int start, int end, boolean isStart) {
        // Only the side named by isStart is written to the bean, text field, player and
        // controller; the other argument is used only for the length shown below.
        if (isStart) {
            ((AudioCutterBean) media).startTime = start;
            startTimeText.setText(FormatUtils.formatTime(start, true));
            if (player != null) {
                player.onStartOffsetChanged(start);
            }
            cutController.onTrimChanged(start, true);
        } else {
            ((AudioCutterBean) media).endTime = end;
            endTimeText.setText(FormatUtils.formatTime(end, true));
            if (player != null) {
                player.onEndOffsetChanged(end);
            }
            cutController.onTrimChanged(end, false);
        }
        ((AudioCutterBean) media).cutDuration = ((AudioCutterBean) media).endTime - ((AudioCutterBean) media).startTime;

        // Example on a 20000 ms file with handles at 2000 and 7000: keep mode shows 5000, and
        // delete mode shows 2000 + 13000 = 15000.
        long showRange = cutType == 1 ? start + (((AudioCutterBean) media).getDuration() - end) : end - start;
        progressTimeText.setText(FormatUtils.formatTime(showRange, true));

        // Called after both handles are stored, so the player checks its position against the
        // updated range.
        if (player != null) player.checkPlaybackRange();
    }

    public final void removeMark(int pos, List list) {
        // An index past the end is ignored, so a stale tap from the adapter does not throw.
        if (list == null || pos > list.size() - 1) return;

        if (selectedMarkIndex == pos) {
            selectedMarkIndex = -1;
            // no selected mark
            if (seekBar != null) seekBar.setSelectedMarkIndex(-1);
        } else if (selectedMarkIndex > pos) {
            selectedMarkIndex = selectedMarkIndex - 1;
            // set mark select new index
            if (seekBar != null) {
                seekBar.setSelectedMarkIndex(selectedMarkIndex);
            }
        }

        // The list is changed in place and then given back to the seek bar; the list goes hidden
        // once empty.
        list.remove(pos);
        if (markAdapter != null) markAdapter.notifyDataSetChanged();
        if (list.size() == 0) markRecyclerView.setVisibility(View.GONE);
        if (seekBar != null) seekBar.setListMark(list);
    }

    public final void clearMarks() {
        // Resets marks in the seek bar and the adapter with separate new lists and hides the list
        // view.
        selectedMarkIndex = -1;
        if (seekBar != null) {
            seekBar.setListMark(new ArrayList<>());
            seekBar.setSelectedMarkIndex(-1);
        }
        if (markAdapter != null) {
            markAdapter.marks = new ArrayList();
            markAdapter.notifyDataSetChanged();
        }
        if (markRecyclerView != null) markRecyclerView.setVisibility(View.GONE);
    }

    public final void cancelPendingTask() {
        // Removes the delayed progress task from the application handler and drops the reference
        // so a second call does nothing.
        if (pendingProgressTask != null) {
            MyApplication.getInstance().removeCallbacks(pendingProgressTask);
            pendingProgressTask = null;
        }
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared confirm dialog. Type 4 is the exit prompt, with merger-specific text. Type 2 uses the
     * redo wording and other types the undo wording, placed into the undo_confirm_text template.
     * Confirm runs the given listener through DialogConfirmListener, and cancel gets the type.
     */
    public final void showUndoDialog(int type, View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_undo_confirm);
        AlertDialog dialog = builder.show();
        DisplayUtils.applyDialogStyle(dialog);

        TextView contentTextView = (TextView) dialog.findViewById(R.id.tv_content);
        TextView confirmButton = (TextView) dialog.findViewById(R.id.btn_undo);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancel);
        String str;
        if (type == 4) {
            str = getString(fromMerger ? R.string.exit_save_text : R.string.exit_before_save_dlg_title);
            contentTextView.setText(str);
            confirmButton.setText(R.string.exit_before_save_dlg_confirm);
        } else {
            if (type == 2) {
                str = getString(R.string.redo_text);
            } else {
                str = getString(R.string.undo_text);
            }
            contentTextView.setText(String.format(getString(R.string.undo_confirm_text), str));
            confirmButton.setText(str);
        }

        if (type == 1) {
            AnalyticsLogger.logEvent("CutterEdit", "Undo_Dialog_Show");
        } else if (type == 2) {
            AnalyticsLogger.logEvent("CutterEdit", "Redo_Dialog_Show");
        }

        cancelButton.setOnClickListener(new CancelClickListener(type, dialog));
        confirmButton.setOnClickListener(new DialogConfirmListener(0, dialog, listener));
    }

    public final void updateProgressText(int progress) {
        // Ignored unless the progress dialog is showing; values above 100 are capped.
        if (progressDialog != null && progressDialog.isShowing()) {
            int val = Math.min(progress, 100);
            if (progressBar != null) progressBar.setProgress(val);
            if (progressText != null) {
                String title = getString(R.string.processing_text);
                String percent = val + "%";
                // The span starts after the title and " (". With a 10-character title, capacity is
                // 12 and "45%" covers indices 12 to 15, so only the percentage is drawn at 0.9
                // size.
                int capacity = title.length() + 2;
                int length = percent.length() + capacity;
                SpannableString spannable = new SpannableString(title + " (" + percent + ")");
                spannable.setSpan(new RelativeSizeSpan(0.9f), capacity, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressText.setText(spannable);
            }
        }
    }

    public final void startPlaybackOnce() {
        // Autoplay runs at most once. It waits until playback is ready and no walkthrough is
        // showing, which is why dismissOnboarding calls this again.
        if (autoPlayed || !playReady || onboardingShowing) return;
        autoPlayed = true;
        if (player != null && !player.isPlaying()) player.play();
    }

    /**
     * Builds the player, seek bar and controller for the bean, which must already have its
     * duration and path. The controller's ready callback is a DelayedRunnable with code 0. On a
     * first run outside the merger, the walkthrough is marked as showing and scheduled 1000 ms
     * later. The guideTask check keeps repeat calls from posting it twice.
     */
    public final void initPlayerViews() {
        player = new AudioCutterWrapper((AudioCutterBean) media, (ImageView) findViewById(R.id.play_btn), (ImageView) findViewById(R.id.restart_btn));
        player.callback = this;
        progressTimeText = (TextView) findViewById(R.id.progress_time_text);
        startTimeText = (EditText) findViewById(R.id.start_time_text);
        endTimeText = (EditText) findViewById(R.id.end_time_text);
        View startArrow = findViewById(R.id.left_layout);
        View endArrow = findViewById(R.id.right_layout);

        seekBar = (AudioCutSeekBarNew) findViewById(R.id.audio_cut_seek_bar);

        seekBar.setAudioInfo(((AudioCutterBean) media).getDuration(), ((AudioCutterBean) media).getFilePath());
        seekBar.setOnMarkClickListener(this);
        cutController = new AudioCutController(this, (AudioCutterBean) media, seekBar, player, startTimeText, endTimeText, progressTimeText, startArrow, endArrow);
        cutController.readyCallback = new DelayedRunnable(this, 0);
        updateZoomButtons();
        if (!Prefs.getBoolean("CPhNuBnN", false) && !fromMerger) {
            onboardingShowing = true;
            if (guideTask == null) {
                guideTask = new DelayedRunnable(this, 1);
                MyApplication.getInstance().postDelayed(guideTask, 1000);
            }
        }
    }

    /**
     * Closes the mark hint once and stores its flag, then restores the mark list background and
     * resumes playback. It returns false when the flag was already set, so callers can fall
     * through.
     */
    public final boolean dismissTrimGuide() {
        if (Prefs.getBoolean("p4hN8Bn4x", false)) return false;
        Prefs.putBoolean("p4hN8Bn4x", true);
        guideState = 0;
        if (guideMaskView != null) guideMaskView.setVisibility(View.GONE);
        if (spotlightView != null) {
            spotlightView.spotlightRect.setEmpty();
            spotlightView.invalidate();
            spotlightView.setVisibility(View.GONE);
        }
        if (guideMarkView != null) guideMarkView.setVisibility(View.GONE);
        if (markRecyclerView != null) markRecyclerView.setBackgroundResource(R.drawable.bg_141417_radius16);
        // The payload 2 goes to the adapter as a partial change of the first row, pairing with
        // payload 1 sent when the hint was shown.
        if (markAdapter != null) markAdapter.notifyItemChanged(0, 2);
        if (player != null) player.play();
        return true;
    }

    /**
     * Closes the undo/redo hint once and stores its flag. The undo area gets back its normal
     * background and redo its disabled icon, since step 6 drew it enabled.
     */
    public final boolean dismissScaleGuide() {
        if (Prefs.getBoolean("h1N8Bhax", false)) return false;
        Prefs.putBoolean("h1N8Bhax", true);
        guideState = 0;
        if (guideMaskView != null) guideMaskView.setVisibility(View.GONE);
        if (spotlightView != null) {
            spotlightView.spotlightRect.setEmpty();
            spotlightView.invalidate();
            spotlightView.setVisibility(View.GONE);
        }
        if (guideUndoView != null) guideUndoView.setVisibility(View.GONE);
        if (guideUndoSaveView != null) guideUndoSaveView.setVisibility(View.GONE);
        if (guideStep5View != null) guideStep5View.setVisibility(View.GONE);
        if (revocationLayout != null) revocationLayout.setBackgroundResource(R.drawable.bg_scale);
        if (redoButton != null) {
            redoButton.setImageResource(R.drawable.ic_cut_remake_disable);
            redoButton.setBackgroundResource(R.drawable.bg_zoom_in);
        }
        if (undoButton != null) undoButton.setBackgroundResource(R.drawable.bg_zoom_out);
        return true;
    }

    /**
     * Adds the guide overlay lazily on top of the content view and caches its child views. It
     * returns null when no content view is found, and callers then skip the guide.
     */
    public final View ensureGuideLayout() {
        if (guideLayout == null) {
            ViewGroup decor = findViewById(android.R.id.content);
            if (decor != null) {
                guideLayout = LayoutInflater.from(this).inflate(R.layout.layout_audio_cut_guide_new, decor, false);
                decor.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                spotlightView = guideLayout.findViewById(R.id.spotlight);
                guideMaskView = guideLayout.findViewById(R.id.guide_mask_view);
                guideStep1View = guideLayout.findViewById(R.id.ll_step1);
                guideStep2View = guideLayout.findViewById(R.id.ll_step2);
                guideStep3View = guideLayout.findViewById(R.id.ll_step3);
                guideStep4View = guideLayout.findViewById(R.id.ll_step4);
                guideStep5View = guideLayout.findViewById(R.id.ll_step5);
                guideMarkView = guideLayout.findViewById(R.id.ll_step_mark);
                guideUndoView = guideLayout.findViewById(R.id.ll_step_undo);
                guideUndoSaveView = guideLayout.findViewById(R.id.ll_step_undo1);
            }
        }
        return guideLayout;
    }

    /**
     * Shows one page of a guide by placing a spotlight over a target view and positioning a
     * tooltip above or below it. Pages 0 to 4 belong to the walkthrough, 5 to the mark hint and 6
     * and 7 to the undo hint. Any other page, or a missing target, closes the walkthrough.
     */
    public final void showGuideStep(int step, boolean fromRecursion) {
        guideStep1View.setVisibility(View.GONE);
        guideStep2View.setVisibility(View.GONE);
        guideStep3View.setVisibility(View.GONE);
        guideStep4View.setVisibility(View.GONE);
        guideStep5View.setVisibility(View.GONE);

        View targetView = null;
        View targetTooltip = null;
        float cornerRadius = DisplayUtils.dpToPx(this, 24.0f);
        boolean isTooltipBelow = true;
        if (step == 0) {
            targetView = seekBar;
            seekBar.gradientStartColor = 222456822;
            seekBar.gradientEndColor = 641887222;
            seekBar.lastGradientHeight = 0;
            seekBar.invalidate();
            seekBar.setGuideExpand(true);
            targetTooltip = guideStep1View;
            cornerRadius = 0;
            isTooltipBelow = true;
        } else if (step == 1) {
            targetView = findViewById(R.id.ll_trim_layout);
            targetTooltip = guideStep2View;
            trimButton.setBackgroundResource(R.drawable.bg_cut_selected_guide);
            cutButton.setBackgroundResource(R.drawable.bg_cut_unselected_guide);
            isTooltipBelow = true;
        } else if (step == 2) {
            targetView = bottomLayout;
            targetTooltip = guideStep3View;
            isTooltipBelow = false;
        } else if (step == 3) {
            targetView = findViewById(R.id.tv_confirm);
            targetTooltip = guideStep4View;
            isTooltipBelow = false;
        } else if (step == 4) {
            targetView = saveButton;
            targetTooltip = guideStep5View;
            isTooltipBelow = true;
        } else if (step == 5) {
            targetView = markRecyclerView;
            targetTooltip = guideMarkView;
            isTooltipBelow = false;
            cornerRadius = DisplayUtils.dpToPx(this, 16.0f);
            markRecyclerView.setBackgroundResource(R.drawable.bg_1d1d21_radius16);
            markAdapter.notifyItemChanged(0, 1);
        } else if (step == 6) {
            targetView = revocationLayout;
            targetTooltip = guideUndoView;
            isTooltipBelow = true;
            revocationLayout.setBackgroundResource(R.drawable.bg_scale_guide);
            undoButton.setBackground(null);
            redoButton.setBackground(null);
            redoButton.setImageResource(R.drawable.ic_cut_remake);
        } else if (step == 7) {
            targetView = saveButton;
            targetTooltip = guideUndoSaveView;
            isTooltipBelow = true;
        } else {
            dismissOnboarding();
            return;
        }

        if (targetView == null) {
            dismissOnboarding();
            return;
        }

        // Pages 1 and 5 need their target on screen. Unless fromRecursion is true, the scroll view
        // is first smooth-scrolled to its bottom. The page is drawn later through ScrollCallback,
        // either from the scroll listener or from a 1200 ms fallback if no scroll event arrives,
        // and this call returns without drawing.
        if (!fromRecursion && (step == 1 || step == 5)) {
            NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.cut_scroll_view);
            if (scrollView != null) {
                ScrollCallback scrollCallback = new ScrollCallback(this, step, 0);
                // The bottom offset is the child's height minus the viewport height, kept at 0 or
                // above. Example: content 2400 px in a 1800 px view gives 600.
                int targetScrollY = scrollView.getChildCount() > 0 ? Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight()) : 0;
                if (scrollView.getScrollY() < targetScrollY) {
                    // 监听第一次滚动完成
                    Runnable[] fallbackHolder = new Runnable[1];
                    NestedScrollView.OnScrollChangeListener scrollListener = new ScrollChangeListener(targetScrollY, scrollView, fallbackHolder, scrollCallback);
                    fallbackHolder[0] = new ViewRunnable(5, scrollView, scrollCallback);
                    scrollView.setOnScrollChangeListener(scrollListener);
                    scrollView.smoothScrollBy(0 - scrollView.getScrollX(), targetScrollY - scrollView.getScrollY());
                    scrollView.postDelayed(fallbackHolder[0], 1200);
                    return;
                }
            }
        }

        // 计算目标相对遮罩视图的坐标
        int[] rootLoc = new int[2];
        // Screen positions of mask and target are subtracted to get the target in the mask's
        // coordinates, which is where the spotlight is drawn.
        guideMaskView.getLocationOnScreen(rootLoc);
        int[] targetLoc = new int[2];
        targetView.getLocationOnScreen(targetLoc);

        float left = targetLoc[0] - rootLoc[0];
        float top = targetLoc[1] - rootLoc[1];
        float right, bottom;
        // Page 0 highlights only the seek bar's crop area, offset by the seek bar's own position,
        // not the whole view.
        if (step == 0) {
            RectF cropRect = seekBar.getCropRect();
            left += cropRect.left;
            top += cropRect.top;
            right = targetLoc[0] - rootLoc[0] + cropRect.right;
            bottom = targetLoc[1] - rootLoc[1] + cropRect.bottom;
        } else {
            right = left + targetView.getWidth();
            bottom = top + targetView.getHeight();
        }
        RectF targetRect = new RectF(left, top, right, bottom);

        // Page 2 targets the bottom panel, so only the first two corner radii are set.
        if (step == 2) {
            spotlightView.setSpotlight(targetRect, cornerRadius, cornerRadius, 0, 0);
        } else {
            spotlightView.setSpotlight(targetRect, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) targetTooltip.getLayoutParams();
        // A tooltip below the target gets a top margin of the target bottom plus 16 dp. One above
        // it gets a bottom margin of the mask height minus the target top plus 16 dp. Example:
        // mask 2000 px, top 1500 and 16 dp = 48 px give 548.
        if (isTooltipBelow) {
            params.topMargin = (int) bottom + DisplayUtils.dpToPx(this, 16.0f);
        } else {
            params.bottomMargin = guideMaskView.getHeight() - (int) top + DisplayUtils.dpToPx(this, 16.0f);
        }
        targetTooltip.setLayoutParams(params);
        targetTooltip.setVisibility(View.VISIBLE);
        // The bubble arrow is reset and then aligned to its anchor button after layout, through a
        // posted ViewRunnable.
        if (step == 1) {
            View arrowView = targetTooltip.findViewById(R.id.iv_bubble2);
            View anchorView = trimButton;
            if (arrowView != null && anchorView != null) {
                arrowView.setTranslationX(0);
                arrowView.post(new ViewRunnable(6, arrowView, anchorView));
            }
        } else if (step == 4) {
            View arrowView = targetTooltip.findViewById(R.id.iv_bubble5);
            View anchorView = saveButton;
            if (arrowView != null && anchorView != null) {
                arrowView.setTranslationX(0);
                arrowView.post(new ViewRunnable(6, arrowView, anchorView));
            }
        }
    }

    /**
     * Ends the walkthrough once, stores its flag and clears onboardingShowing. It then restores
     * the seek bar gradient and the mode button backgrounds changed by pages 0 and 1. Last, it
     * tries autoplay, which was held back while the walkthrough showed.
     */
    public final void dismissOnboarding() {
        if (Prefs.getBoolean("CPhNuBnN", false)) return;
        Prefs.putBoolean("CPhNuBnN", true);
        AnalyticsLogger.logEvent("CutterEdit", "Onboarding_Complete");
        guideState = 0;
        onboardingShowing = false;
        if (spotlightView != null) {
            spotlightView.spotlightRect.setEmpty();
            spotlightView.invalidate();
            spotlightView.setVisibility(View.GONE);
        }
        if (guideMaskView != null) guideMaskView.setVisibility(View.GONE);
        if (guideStep5View != null) guideStep5View.setVisibility(View.GONE);
        if (seekBar != null) {
            seekBar.gradientStartColor = 4353014;
            seekBar.gradientEndColor = 306342902;
            seekBar.lastGradientHeight = 0;
            seekBar.invalidate();
            seekBar.setGuideExpand(false);
        }
        if (trimButton != null) {
            trimButton.setBackgroundResource(R.drawable.bg_cut_selected);
        }
        if (cutButton != null) {
            cutButton.setBackgroundResource(R.drawable.bg_cut_unselected);
        }
        startPlaybackOnce();
    }

    public final void saveCutResult() {
        // A cut cancelled earlier leaves the native cancel flag set; it is cleared here before the
        // save continues.
        if (cancelRequested) {
            cancelRequested = false;
            if (VideoLib.isLoaded()) {
                VideoLib.setCancelFlag(0);
            }
        }
        AnalyticsLogger.logEvent("CutterEdit", "CutterSaved_Show");
        if (onlineSource) AnalyticsLogger.logEvent("S_OnlineRingtones", "Dialog_Click_Save");

        // Read from the intent and passed to openSaveResult along with the online-source flag.
        boolean finishChain = getIntent().getBooleanExtra("1gjNLro", false);
        // A copy of the bean, with its own id, is queued with TaskManager before the result page
        // opens, so a later save from this screen does not change it.
        AudioCutterBean task = ((AudioCutterBean) media).copy();
        // An id of 0 on the copy leaves TaskManager to treat it as a new task, not as the bean on
        // this screen.
        task.id = 0;
        TaskManager.getInstance().addTask(task);

        openSaveResult(task, "Cutter", finishChain, onlineSource);
    }
}
