/*
 * Drives a voice-effect editing screen: it resolves the picked audio's file path, builds a
 * VoicePlayer, shows a grid of nine presets with per-preset sliders, and exports the processed
 * audio on a background thread. onCreate wires the views and posts the player setup to the
 * player's handler. Once loading finishes, showEditorInfo fills the name, duration, size and seek
 * bar, then applies the first preset. applyEffect rebuilds the slider list, replays saved slider
 * positions into the working parameters, sends the packed parameters to the engine and rebuilds
 * the adapter list with marker objects. startExport sets the volatile flags and hands this
 * activity to an export thread, while the process dialog shows progress.
 */
package com.torsavia.videotomp3.voicechanger;

import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.BaseBannerAdActivity;
import com.torsavia.videotomp3.VideoLib;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.ActionClickListener;
import unnamed.AnalyticsLogger;
import unnamed.BottomInsetsListener;
import unnamed.BottomLayoutListener;
import unnamed.ChangerCallback;
import unnamed.DialogActionListener;
import unnamed.DisplayUtils;
import unnamed.DismissClickListener;
import unnamed.EffectAdapter;
import unnamed.EffectControl;
import unnamed.EffectParamSetter;
import unnamed.EffectSpanSizeLookup;
import unnamed.ExportJob;
import unnamed.ExportRunnable;
import unnamed.FileNameUtils;
import unnamed.FormatUtils;
import unnamed.OutputFileUtils;
import unnamed.ParamSetter;
import unnamed.SeekBarListener;
import unnamed.SpeedDismissCallback;
import unnamed.StringUtils;
import unnamed.TaskManager;
import unnamed.UnlockAdDialog;
import unnamed.UriPaths;
import unnamed.ViewRunnable;
import unnamed.VoiceParamSetter;
import unnamed.VoicePlayer;
import unnamed.VoicePreset;

public class AudioChangerActivity extends BaseBannerAdActivity
{
    /**
     * Marker objects mixed into presetList among the VoicePreset items. adMarker is added after
     * the selected preset's row only when applyEffect's selected flag is true, and footerMarker is
     * always appended last.
     */
    public static final Object adMarker = new Object();
    public static final Object footerMarker = new Object();
    public VoicePlayer audioEditor;
    public EffectAdapter effectAdapter;
    public ImageView playButton;
    public TextView saveButton;

    /**
     * Path of the audio being edited. onCreate copies it from sourcePath, and it is then used for
     * the player, the displayed name and size, and the export file names.
     */
    public String inputPath;
    public long durationMs;
    public boolean isNarrowScreen;
    /**
     * When true, showEditorInfo shows the base name with .mp3 appended instead of the real file
     * name.
     */
    public boolean useNameSuffix;
    public boolean isReady;

    public AlertDialog progressDialog;
    public TextView processText;
    public ProgressBar progressBar;
    public View cancelButton;
    /**
     * These are volatile so that writes are seen across threads, since startExport hands this
     * activity to a background thread. isExporting also keeps onDestroy from releasing the player
     * or deleting tempPath.
     */
    public volatile boolean isExporting;
    public volatile boolean isCancelled;
    public volatile ExportJob exportTask;
    public SeekBar playSeekBar;
    public TextView playProgressText;


    /**
     * Fixed grid order of the presets. applyEffect finds the selected preset here by identity to
     * decide where the ad marker goes.
     */
    public final VoicePreset[] presets = {
            VoicePreset.FIRST, VoicePreset.SECOND, VoicePreset.THIRD,
            VoicePreset.FOURTH, VoicePreset.FIFTH, VoicePreset.SIXTH,
            VoicePreset.SEVENTH, VoicePreset.EIGHTH, VoicePreset.NINTH
    };
    public final ArrayList presetList = new ArrayList();

    public VoicePreset currentPreset = VoicePreset.FIRST;
    /**
     * Working parameters taken from currentPreset.copy(). Slider setters write into this object
     * rather than into currentPreset.
     */
    public VoicePreset currentParams = VoicePreset.FIRST.copy();

    /**
     * Slider definitions for the current preset. controlValues holds their 0 to 100 progress
     * values, and applyEffect keeps both the same length.
     */
    public ArrayList controls = new ArrayList();
    public int[] controlValues = new int[0];

    /**
     * Maps a boxed preset id to an int[] of slider progress values, which applyEffect reads back.
     * It is cleared in onDestroy.
     */
    public final HashMap savedValues = new HashMap();

    public String tempPath;
    public String sourcePath;
    public UnlockAdDialog bannerAd;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_changer);
        // The screen counts as narrow when its width is at most 640 dp, found as pixel width
        // divided by density and rounded. For example, 1440 px at density 3.0 gives 480 dp.
        isNarrowScreen = Math.round(DisplayUtils.getScreenWidth(this) / getResources().getDisplayMetrics().density) <= 640;
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new ActionClickListener(this, 0));
        playButton = findViewById(R.id.play_btn);
        saveButton = findViewById(R.id.btn_save);
        RecyclerView rv = findViewById(R.id.recycler_view);
        // Three columns; EffectSpanSizeLookup decides how many columns each item spans.
        GridLayoutManager lm = new GridLayoutManager(this, 3);
        lm.setSpanSizeLookup(new EffectSpanSizeLookup(this));
        rv.setLayoutManager(lm);
        effectAdapter = new EffectAdapter(this, this);
        rv.setAdapter(effectAdapter);
        playButton.setOnClickListener(new ActionClickListener(this, 1));
        saveButton.setOnClickListener(new ActionClickListener(this, 2));

        Uri uri = getIntent().getParcelableExtra("pWkNRbys");
        String picked = UriPaths.getPath(this, uri, true);
        sourcePath = picked;
        // If the path resolves to empty, the screen stops at the unsupported-format dialog before
        // any player is built.
        if (TextUtils.isEmpty(picked))
        {
            showUndoDialog(2);
            return;
        }
        inputPath = sourcePath;
        // The player's flags and listener are set before its setup runnable is posted to the
        // player's handler.
        audioEditor = new VoicePlayer(inputPath);
        audioEditor.enableEffects = true;
        audioEditor.enableProgress = true;
        audioEditor.listener = new SpeedDismissCallback(this, 4);
        ChangerCallback dl = new ChangerCallback(this);
        audioEditor.handler.post(new ViewRunnable(2, audioEditor, dl));
        bannerAd = new UnlockAdDialog(this, new ChangerCallback(this), "VoiceEffectsAd");
        bannerAd.register();
        refreshBanner();
        final View bottomLayout = findViewById(R.id.bottom_layout);
        View contentView = findViewById(R.id.content_view);
        BottomInsetsListener insetsListener = new BottomInsetsListener(bottomLayout, 1);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsListener);
        rv.getViewTreeObserver().addOnGlobalLayoutListener(new BottomLayoutListener(this, rv, bottomLayout));
        AnalyticsLogger.logEvent("VoiceChangerFlow", "VoiceChangerEditPage");
        AnalyticsLogger.logEvent("VoiceChangerEditPage", "VoiceChangerEditPageShow");
    }

    /**
     * Fills the header and seek bar from the loaded player. It returns early if the activity is
     * finishing or destroyed, because it touches views and may show a dialog.
     */
    public static void showEditorInfo(AudioChangerActivity activity, boolean ready) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.isReady = ready;
            // A failed load shows the unsupported-format dialog, yet the code below still fills in
            // the views.
            if (!ready) {
                activity.showUndoDialog(2);
            }
            String name = activity.useNameSuffix
                    ? FileNameUtils.getBaseName(activity.inputPath) + ".mp3"
                    : FileNameUtils.getFileName(activity.inputPath);
            ((TextView) activity.findViewById(R.id.name)).setText(name);
            activity.durationMs = activity.audioEditor.durationMs;
            TextView info = activity.findViewById(R.id.info);
            info.setText(FormatUtils.formatTime(activity.durationMs, false));
            String path = activity.inputPath;
            HashMap cache = OutputFileUtils.cache;
            long size = new File(path).length();
            // Appends a separator and then the file size in bytes, formatted by StringUtils.
            info.append(" \uff5c " + StringUtils.formatSize(size));
            activity.playSeekBar = activity.findViewById(R.id.play_seek);
            activity.playProgressText = activity.findViewById(R.id.play_progress_text);
            // The seek bar works in milliseconds. Its max is clamped to at least 1 so that a zero
            // duration still gives a valid range.
            activity.playSeekBar.setMax((int) Math.max(1L, activity.durationMs));
            activity.playProgressText.setText(FormatUtils.formatTime(0L, false));
            activity.playSeekBar.setOnSeekBarChangeListener(new SeekBarListener(activity, 0));
            // Starts on the first preset without the ad marker. A true adRemoved from the base
            // class clears the pro icon.
            activity.applyEffect(VoicePreset.FIRST, false, activity.adRemoved);
        }
    }

    @Override
    public final void onVisibilityChanged(boolean loaded) {
        super.onVisibilityChanged(loaded);
        // Clears the save button's icon, refreshes adapter positions 1 through 4 with a payload,
        // and goes straight into the export.
        saveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        effectAdapter.notifyItemRangeChanged(1, 4, (byte) 1);
        startExport();
    }

    public final void startExport() {
        // Blocks a second export while one is running, and blocks exporting before the player has
        // an engine.
        if (isExporting || audioEditor.engine == null) {
            return;
        }
        // Playback is paused and the cancel flag reset before the thread starts, so the new export
        // begins uncancelled.
        audioEditor.pause();
        isCancelled = false;
        isExporting = true;
        showProcessDialog(true);
        String name = FileNameUtils.getBaseName(inputPath);
        // The intermediate WAV lives in the cache dir, named vc_<base name>.wav.
        File dir = new File(getCacheDir(), StringUtils.concat("vc_", name, ".wav"));
        String tmpWav = dir.getAbsolutePath();
        // The output name is prefixed with the name of the preset whose id is in currentParams.
        String outName = OutputFileUtils.buildOutputPath((byte) 11, VoicePreset.nameOf(currentParams.id) + "_" + name, "mp3");
        // Expected sample count for the whole file. For example, 3000 ms at 44100 Hz gives
        // 3000*44100/1000 = 132300. It is 0 when the duration is unknown.
        long totalSamples = durationMs > 0 ? durationMs * audioEditor.sampleRate / 1000 : 0L;
        // One-element arrays act as holders whose contents the export runnable can change in
        // place.
        long[] processed = {0};
        int[] lastPct = {0};
        new Thread(new ExportRunnable(this, tmpWav, totalSamples, processed, lastPct, outName), "vc-export").start();
    }

    /**
     * An i of 1 builds a cancelable exit-before-save prompt. Any other value builds the
     * non-cancelable unsupported-format prompt with underlined text that leads to format
     * conversion.
     */
    public final void showUndoDialog(int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_undo_confirm);
        builder.setCancelable(i == 1);
        AlertDialog dlg = builder.show();
        DisplayUtils.adjustDialogWindow(dlg);
        TextView content = dlg.findViewById(R.id.tv_content);
        TextView undo = dlg.findViewById(R.id.btn_undo);
        TextView cancel = dlg.findViewById(R.id.btn_cancel);
        TextView sub = dlg.findViewById(R.id.tv_sub_content);
        if (i == 1) {
            content.setText(R.string.exit_before_save_dlg_title);
            undo.setText(R.string.exit_before_save_dlg_confirm);
            cancel.setOnClickListener(new DismissClickListener(0, dlg));
            undo.setOnClickListener(new DialogActionListener(this, dlg, 0));
        } else {
            TextView goFormat = dlg.findViewById(R.id.tv_go_format);
            goFormat.setVisibility(0);
            // Flag 8 is Paint.UNDERLINE_TEXT_FLAG. setFlags replaces all other paint flags, so
            // anti-aliasing has to be switched on again on the next line.
            goFormat.getPaint().setFlags(8);
            goFormat.getPaint().setAntiAlias(true);
            goFormat.setOnClickListener(new DialogActionListener(this, dlg, 1));
            content.setText(R.string.unsupported_format);
            sub.setVisibility(0);
            sub.setText(R.string.convert_format);
            undo.setText(R.string.ok);
            undo.setOnClickListener(new DialogActionListener(this, dlg, 2));
            cancel.setOnClickListener(new DialogActionListener(this, dlg, 3));
            TaskManager tasks = TaskManager.getInstance();
            // The OK button is hidden while TaskManager has a current task or any queued task.
            if (tasks.current != null || tasks.queue.size() != 0) {
                undo.setVisibility(8);
            }
        }
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * msg needs at least two entries. msg[0] replaces the headline and msg[1] fills the secondary
     * line, and an empty entry keeps the layout's default.
     */
    public final void showProcessFailDialog(String[] msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_process_fail);
        AlertDialog dlg = builder.show();
        DisplayUtils.adjustDialogWindow(dlg);
        if (!TextUtils.isEmpty(msg[0])) {
            ((TextView) dlg.findViewById(R.id.tv_content)).setText(msg[0]);
        }
        if (!TextUtils.isEmpty(msg[1])) {
            TextView sub = dlg.findViewById(R.id.tv_sub_content);
            sub.setVisibility(0);
            sub.setText(msg[1]);
        }
        dlg.findViewById(R.id.btn_feedback).setOnClickListener(new DialogActionListener(this, dlg, 4));
        dlg.findViewById(R.id.btn_cancel).setOnClickListener(new DialogActionListener(this, dlg, 5));
    }

    /**
     * Switches to effect: builds its slider list, restores saved positions into currentParams,
     * pushes the packed parameters to the engine, rebuilds presetList and sets the save button's
     * pro icon. A true needsVip always clears that icon.
     */
    public final void applyEffect(VoicePreset effect, boolean selected, boolean needsVip) {
        currentPreset = effect;
        currentParams = effect.copy();
        ArrayList ctls = new ArrayList();
        // Each EffectControl takes a label, minValue, maxValue, a default and the setter that
        // writes into currentParams. An id outside 1 to 9 leaves no sliders.
        switch (effect.id) {
            case 1:
                ctls.add(new EffectControl(R.string.frequency, 0.9F, 1.1F, 1.0F, new VoiceParamSetter(23)));
                ctls.add(new EffectControl(R.string.pitch, 0.98F, 1.16F, 1.0F, new VoiceParamSetter(25)));
                ctls.add(new EffectControl(R.string.echo, 0.0F, 500.0F, 0.0F, new VoiceParamSetter(26)));
                break;
            case 2:
                ctls.add(new EffectControl(R.string.tune, 0.8F, 1.25F, 1.0F, new EffectParamSetter(1)));
                ctls.add(new EffectControl(R.string.robotic, 70.0F, 90.0F, 82.0F, new EffectParamSetter(2)));
                break;
            case 3:
                ctls.add(new EffectControl(R.string.echo, 2000.0F, 20000.0F, 12000.0F, new EffectParamSetter(10)));
                ctls.add(new EffectControl(R.string.reverberation, 30.0F, 100.0F, 80.0F, new VoiceParamSetter(24)));
                break;
            case 4:
                ctls.add(new EffectControl(R.string.clone, 0.2F, 2.5F, 0.66F, new EffectParamSetter(6)));
                ctls.add(new EffectControl(R.string.people, 20.0F, 50.0F, 32.0F, new EffectParamSetter(7)));
                break;
            case 5:
                // Here minValue is above maxValue, so the value falls as the slider rises.
                // Progress 0 gives 0.98, 50 gives 0.89 and 100 gives 0.8, and the 2048 to 0
                // clarity range works the same way.
                ctls.add(new EffectControl(R.string.level, 0.98F, 0.8F, 0.836F, new EffectParamSetter(0)));
                ctls.add(new EffectControl(R.string.clarity, 2048.0F, 0.0F, 1024.0F, new VoiceParamSetter(28)));
                break;
            case 6:
                ctls.add(new EffectControl(R.string.level, 1.3F, 1.6F, 1.5F, new VoiceParamSetter(29)));
                ctls.add(new EffectControl(R.string.clarity, 2048.0F, 0.0F, 1024.0F, new VoiceParamSetter(28)));
                break;
            case 7:
                ctls.add(new EffectControl(R.string.level, 1.55F, 2.0F, 1.8F, new VoiceParamSetter(27)));
                ctls.add(new EffectControl(R.string.clarity, 2048.0F, 0.0F, 1024.0F, new VoiceParamSetter(28)));
                break;
            case 8:
                ctls.add(new EffectControl(R.string.level, 60.0F, 100.0F, 90.0F, new EffectParamSetter(3)));
                ctls.add(new EffectControl(R.string.planet1, 0.2F, 0.5F, 0.3F, new EffectParamSetter(4)));
                ctls.add(new EffectControl(R.string.planet2, 9.0F, 13.0F, 11.0F, new EffectParamSetter(5)));
                break;
            case 9:
                ctls.add(new EffectControl(R.string.tune, 0.9F, 1.1F, 1.0F, new EffectParamSetter(8)));
                ctls.add(new EffectControl(R.string.worse, 0.6F, 1.0F, 0.65F, new EffectParamSetter(9)));
                break;
        }
        controls = ctls;
        // A missing entry, or an array shorter than the control list, leaves the remaining sliders
        // at their default progress.
        int[] saved = (int[]) savedValues.get(effect.id);
        controlValues = new int[controls.size()];
        for (int i = 0; i < controls.size(); i++) {
            EffectControl ctl = (EffectControl) controls.get(i);
            if (saved != null && i < saved.length) {
                controlValues[i] = saved[i];
                ParamSetter apply = ctl.setter;
                VoicePreset cp = currentParams;
                int seekVal = saved[i];
                float lo = ctl.minValue;
                // Maps progress 0 to 100 linearly onto the control's range. For pitch (0.98 to
                // 1.16), progress 50 gives 0.18*50/100+0.98 = 1.07.
                apply.apply(cp, (ctl.maxValue - lo) * seekVal / 100.0F + lo);
            } else {
                controlValues[i] = ctl.defaultProgress();
            }
        }
        VoiceChangerEngine engine = audioEditor.engine;
        // Until the player has an engine, the parameters stay only in currentParams.
        if (engine != null) {
            VoicePreset cp = currentParams;
            // Packs 23 floats in a fixed order: stage 1 has three values plus a flag, stages 2 and
            // 3 have four values plus a flag, stage 4 has three plus a flag, and stage 5 has five
            // values with no flag. Each flag becomes 1.0 or 0.0.
            engine.switchPreset(new float[]{cp.stage1Value1, cp.stage1Value2, cp.stage1Value3, cp.stage1Enabled ? 1.0F : 0.0F,
                    cp.stage2Value1, cp.stage2Value2, cp.stage2Value3, cp.stage2Value4, cp.stage2Enabled ? 1.0F : 0.0F,
                    cp.stage3Value1, cp.stage3Value2, cp.stage3Value3, cp.stage3Value4, cp.stage3Enabled ? 1.0F : 0.0F,
                    cp.stage4Value1, cp.stage4Value2, cp.stage4Value3, cp.stage4Enabled ? 1.0F : 0.0F,
                    cp.stage5Value1, cp.stage5Value2, cp.stage5Value3, cp.stage5Value4, cp.stage5Value5});
        }
        presetList.clear();
        // idx stays -1 if currentPreset is not in presets. Java's truncating division then gives
        // -1/3 = 0, so adPos is 2.
        int idx = -1;
        for (int i = 0; i < presets.length; i++) {
            if (presets[i] == currentPreset) {
                idx = i;
                break;
            }
        }
        // insert the ad item after the last column of the selected preset's row
        int adPos = Math.min((idx / 3) * 3 + 2, presets.length - 1);
        // For example, selecting index 4 gives adPos 5, so the marker follows the sixth preset.
        // Index 8 gives 8, capped at the last preset.
        for (int i = 0; i < presets.length; i++) {
            presetList.add(presets[i]);
            if (selected && i == adPos) {
                presetList.add(adMarker);
            }
        }
        presetList.add(footerMarker);
        RecyclerView.Adapter adapter = effectAdapter;
        if (adapter != null) {
            // A full refresh is used because the item count changes when the ad marker appears or
            // goes away.
            adapter.notifyDataSetChanged();
        }
        int icon = 0;
        if (currentPreset.isPro) {
            icon = R.drawable.ic_effect_pro;
        }
        if (needsVip) {
            icon = 0;
        }
        saveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /**
     * Creates the dialog once and keeps it for reuse. Later calls only reset the bar to 0, set the
     * cancel button's visibility, re-enable it and show the dialog again. Back presses and outside
     * touches do not close it.
     */
    public final void showProcessDialog(boolean cancellable) {
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.dialog_cut_process);
            progressDialog = builder.create();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            DisplayUtils.adjustDialogWindow(progressDialog);
            processText = progressDialog.findViewById(R.id.tv_process);
            progressBar = progressDialog.findViewById(R.id.progress_bar);
            cancelButton = progressDialog.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new ActionClickListener(this, 3));
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(cancellable ? View.VISIBLE : View.GONE);
            cancelButton.setEnabled(true);
        }
        // The dialog is not shown again once the activity is finishing.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing until showProcessDialog has created the dialog.
     */
    public final void updateProgress(int pct) {
        if (progressDialog != null) {
            if (progressBar != null) {
                progressBar.setProgress(pct);
            }
            if (processText != null) {
                String label = getString(R.string.processing_text);
                String pctStr = pct + "%";
                String decorated = label + " (" + pctStr + ")";

                SpannableString ss = new SpannableString(decorated);

                // start skips the space and the opening parenthesis. With a 10-character label and
                // pct 42, the text is label + " (42%)", start is 12 and end is 15, covering "42%".
                int start = label.length() + 2;
                int end   = start + pctStr.length();

                // The percentage is drawn at 90% of the surrounding text size.
                RelativeSizeSpan span = new RelativeSizeSpan(0.9f);

                ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                processText.setText(ss);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // While an export is running, the player and the temp file are left in place for the
        // export thread.
        if (audioEditor != null && !isExporting) {
            audioEditor.release();
        }
        savedValues.clear();
        if (bannerAd != null) {
            bannerAd.unregister();
        }
        // Clears the static VideoLib listener when this screen goes away.
        VideoLib.progressListener = null;
        if (!TextUtils.isEmpty(tempPath) && !isExporting) {
            new File(tempPath).delete();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pauseListening();
        }
        // Playback stops when the screen leaves the foreground, and onResume does not restart it.
        if (audioEditor != null && audioEditor.isPlaying) {
            audioEditor.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resumeListening();
        }
    }
}
