/*
 * Lets the user pick audio files, choose an output format and a sample rate from two button grids,
 * and queue one conversion task per selected file. onFileReady parses each reported path with
 * FfmpegAudioHelper into a MultiSelectMediaInfo. The entry joins selectedMediaList, which the list
 * adapter shows, and entries with no duration or target value send the user back to the picker.
 * Convert checks the selections: premium choices made without adRemoved open PremiumActivity and
 * set pendingConvert, which onResume acts on. Otherwise startConversion builds an AudioFormatBean
 * per file, queues it on TaskManager and hands it to AudioFormatSaveActivity.openedFor before
 * opening that page. onPause and onDestroy stop and release the adapter's preview player.
 */
package com.torsavia.videotomp3;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.bean.AudioFormatBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.format.AudioFormatSaveActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.ActivityClickListener;
import unnamed.AnalyticsLogger;
import unnamed.CancelClickListener;
import unnamed.CutterOptions;
import unnamed.DialogConfirmListener;
import unnamed.DisplayUtils;
import unnamed.DismissClickListener;
import unnamed.FormatConstants;
import unnamed.FormatListAdapter;
import unnamed.FfmpegAudioHelper;
import unnamed.FileNameUtils;
import unnamed.LayoutListener;
import unnamed.MediaPickListener;
import unnamed.MediaPicker;
import unnamed.NumberUtils2;
import unnamed.PreviewController;
import unnamed.RingtoneUtils;
import unnamed.StringUtils;
import unnamed.TaskManager;

public class AudioFormatActivity extends BaseEditActivity<AudioFormatBean> implements View.OnClickListener {
    /**
     * Index of the first entry in both grids; both selections start on it.
     */
    public static final int DEFAULT_INDEX = 0;
    public GridLayout formatGrid;
    public GridLayout frequencyGrid;
    public TextView convertText;
    /**
     * Adapter of the file list; its previewController holds the MediaPlayer that onPause pauses
     * and onDestroy releases.
     */
    public FormatListAdapter formatAdapter;
    /**
     * True only when exactly one file is selected and its extension is m4a; set in
     * checkM4aSelection and read by isPremiumFormat.
     */
    public boolean isM4a;
    public boolean layoutAdjusted;

    /**
     * Index into FormatConstants.formats and CutterOptions.formatExtensions; startConversion
     * copies it into the media bean and every queued bean.
     */
    public int selectedFormat = DEFAULT_INDEX;
    /**
     * Index into FormatConstants.sampleRates, where the entry "0" is shown and logged as Auto.
     */
    public int selectedSampleRate = DEFAULT_INDEX;
    /**
     * Holds all nine sample-rate buttons in index order, even while some are detached from
     * frequencyGrid, so list index i always matches sampleRates[i].
     */
    public final ArrayList<View> sampleRateButtons = new ArrayList<>();
    /**
     * Untyped list of MultiSelectMediaInfo items; it comes from the intent extra or starts empty,
     * is passed to MediaPicker.pick and grows in onFileReady.
     */
    public ArrayList selectedMediaList;

    /**
     * Builds a list entry for the source at media.path from key-value data parsed out of filePath,
     * while the shown size is read from the file at media.path. If parsing yields no positive
     * duration or no target path, an error is logged and the picker reopens instead of adding the
     * entry. On success the adapter is refreshed and checkM4aSelection runs on the updated list.
     */
    @Override
    public final void onFileReady(String filePath) {
        MultiSelectMediaInfo item = new MultiSelectMediaInfo();
        item.setFilePath(((AudioFormatBean) media).path);
        item.setFileName(FileNameUtils.getFileName(((AudioFormatBean) media).path));
        item.setSourcePath(filePath);
        HashMap<String, String> result = FfmpegAudioHelper.parseKeyValues(filePath);
        if (result != null) {
            item.setTargetPath(result.get("wszr2sAQ"));
            item.setDuration(NumberUtils2.parseLong(result.get("1UgQUfkN"), 0L));
            item.setOutputName(StringUtils.formatSize(new File(((AudioFormatBean) media).path).length()));
        }
        if (item.getDuration() <= 0L || TextUtils.isEmpty(item.getTargetPath())) {
            AnalyticsLogger.logError(5, 10005);
            MediaPicker.pick(this, selectedMediaList, new MediaPickListener(this, 2));
        } else {
            selectedMediaList.add(item);
            if (formatAdapter != null) {
                formatAdapter.notifyDataSetChanged();
            }
            checkM4aSelection();
        }
    }

    /**
     * Only a list of exactly one file changes isM4a; with zero or several files the previous value
     * stays. When that single file is m4a, the format grid's pro badges are hidden.
     */
    public final void checkM4aSelection() {
        if (selectedMediaList.size() == 1) {
            isM4a = "m4a".equals(FileNameUtils.getExtension(((MultiSelectMediaInfo) selectedMediaList.get(0)).getFileName()));
            if (isM4a) {
                hideProBadges();
            }
        }
    }

    @Override
    public final AudioFormatBean createMediaBean() {
        return new AudioFormatBean();
    }

    /**
     * Stores the given name as the bean's title, creating the bean first if none exists yet.
     */
    @Override
    public final void onEncodeParamsReady(String format, String name) {
        if (media == null) {
            media = new AudioFormatBean();
        }
        ((AudioFormatBean) media).title = name;
    }

    /**
     * Shows a confirm dialog before leaving: the cancel button gets a DismissClickListener for the
     * dialog, and the exit button gets a DialogConfirmListener holding both the dialog and an
     * ActivityClickListener on this activity.
     */
    @Override
    public final void showLeaveDialog() {
        AnalyticsLogger.logEvent("ConverterEditPage", "Click_Back");
        ActivityClickListener confirmListener = new ActivityClickListener(this, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_undo_confirm);
        AlertDialog dialog = builder.show();
        // The inflated views and window exist only once the dialog is shown, so adjustment and
        // findViewById come after builder.show().
        DisplayUtils.adjustDialogWindow(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.tv_content);
        TextView exitBtn = (TextView) dialog.findViewById(R.id.btn_undo);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.btn_cancel);
        title.setText(R.string.exit_before_save_dlg_title);
        exitBtn.setText(R.string.exit_before_save_dlg_confirm);
        cancelBtn.setOnClickListener(new DismissClickListener(2, dialog));
        exitBtn.setOnClickListener(new DialogConfirmListener(1, dialog, confirmListener));
    }

    @Override
    public final void onExitRequested() {
        showLeaveDialog();
    }

    /**
     * Restores the bean from saved state or creates one, then takes preselected files from the
     * intent. A non-empty input path extra becomes media.path and goes through prepareSource;
     * otherwise, with no preselected files, the picker opens at once.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_format);

        if (savedInstanceState != null) {
            media = savedInstanceState.getParcelable("NRbpWkys");
        }
        if (media == null) {
            media = new AudioFormatBean();
        }

        selectedMediaList = getIntent().getParcelableArrayListExtra("WQ1EM9bJwu");
        if (selectedMediaList == null) {
            selectedMediaList = new ArrayList();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new ActivityClickListener(this, 0));

        formatGrid = findViewById(R.id.format_grid);
        frequencyGrid = findViewById(R.id.frequency_grid);
        // Both grids start with the normal 36dp labels; passing true would use 28dp.
        buildFormatButtons(false);
        buildSampleRateButtons(false);

        convertText = findViewById(R.id.tv_convert);
        View convertBtn = findViewById(R.id.ll_convert);
        convertBtn.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        formatAdapter = new FormatListAdapter(this);
        recyclerView.setAdapter(formatAdapter);

        String inputUri = getIntent().getStringExtra("1g0zL3Fo");
        if (!TextUtils.isEmpty(inputUri)) {
            ((AudioFormatBean) media).path = inputUri;
            prepareSource();
        } else if (selectedMediaList.isEmpty()) {
            // Files handed over by the picker (WQ1EM9bJwu) are shown as they are.
            MediaPicker.pick(this, selectedMediaList, new MediaPickListener(this, 2));
        }

        View bottom = findViewById(R.id.ll_bottom);
        bottom.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, bottom, recyclerView, convertBtn));
        initBanner();

        AnalyticsLogger.logEvent("ConverterEditPage", "ConverterEditPageShow");
        AnalyticsLogger.logEvent("AudioConverterFlow", "ConverterEditPage");
        AnalyticsLogger.logFlowEvent("AudioConverterFlow", "ConverterEditPage");
    }

    /**
     * Rebuilds the six format buttons from scratch, so it can be called again, for example with
     * shortMode true to shrink the labels from 36dp to 28dp. Each button takes an equal share of
     * the row and gets a click listener carrying its index. Only index 3 shows a pro badge, and
     * only while adRemoved is false.
     */
    public final void buildFormatButtons(boolean shortMode) {
        int pad = DisplayUtils.dpToPx(this, 4.0f);
        int normalH = DisplayUtils.dpToPx(this, 36.0f);
        int shortH = DisplayUtils.dpToPx(this, 28.0f);
        formatGrid.removeAllViews();
        for (int i = 0; i < 6; i++) {
            View btnView = LayoutInflater.from(this).inflate(R.layout.item_format_btn, formatGrid, false);
            TextView label = btnView.findViewById(R.id.format_label);
            View proBadge = btnView.findViewById(R.id.format_pro);
            label.setText(FormatConstants.formats[i].toUpperCase(Locale.US));
            boolean locked = !adRemoved && i == 3;
            proBadge.setVisibility(locked ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams lp = label.getLayoutParams();
            lp.height = shortMode ? shortH : normalH;
            label.setLayoutParams(lp);
            GridLayout.LayoutParams gl = new GridLayout.LayoutParams();
            gl.width = 0;
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
            gl.height = -2;
            // Integer.MIN_VALUE is GridLayout.UNDEFINED, so the grid places each cell itself;
            // weight 1.0 with width 0 splits the free width evenly.
            gl.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0f);
            gl.setMargins(pad, pad, pad, pad);
            btnView.setLayoutParams(gl);
            btnView.setOnClickListener(new CancelClickListener(this, i, 1));
            formatGrid.addView(btnView);
        }
        // The new views start unselected, so the current selection is applied again.
        updateFormatSelection();
    }

    /**
     * Inflates the nine sample-rate buttons into sampleRateButtons without adding them to the
     * grid; refreshSampleRateButtons decides which are attached. Indices 1 to 3 carry a pro badge
     * while adRemoved is false.
     */
    public final void buildSampleRateButtons(boolean shortMode) {
        int pad = DisplayUtils.dpToPx(this, 4.0f);
        int normalH = DisplayUtils.dpToPx(this, 36.0f);
        int shortH = DisplayUtils.dpToPx(this, 28.0f);
        sampleRateButtons.clear();
        String[] rates = FormatConstants.sampleRates;
        for (int i = 0; i < 9; i++) {
            View btnView = LayoutInflater.from(this).inflate(R.layout.item_format_btn, frequencyGrid, false);
            TextView label = btnView.findViewById(R.id.format_label);
            View proBadge = btnView.findViewById(R.id.format_pro);
            String rateText = rates[i].equals("0") ? "Auto" : rates[i];
            label.setText(rateText);
            proBadge.setVisibility(isPremiumSampleRate(i) ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams lp = label.getLayoutParams();
            lp.height = shortMode ? shortH : normalH;
            label.setLayoutParams(lp);
            GridLayout.LayoutParams gl = new GridLayout.LayoutParams();
            gl.width = 0;
            gl.height = -2;
            gl.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0f);
            gl.setMargins(pad, pad, pad, pad);
            btnView.setLayoutParams(gl);
            btnView.setOnClickListener(new CancelClickListener(this, i, 0));
            sampleRateButtons.add(btnView);
        }
        refreshSampleRateButtons();
    }

    /**
     * Reattaches the buttons in order, leaving out indices 1 and 2 while format 0 is selected.
     * With format 0 the grid gets buttons 0 and 3 to 8, seven in all; with any other format it
     * gets all nine.
     */
    public final void refreshSampleRateButtons() {
        // Guards calls made before onCreate has bound frequencyGrid.
        if (frequencyGrid == null) return;
        frequencyGrid.removeAllViews();
        for (int i = 0; i < sampleRateButtons.size(); i++) {
            boolean skip = selectedFormat == 0 && (i == 1 || i == 2);
            if (!skip) {
                frequencyGrid.addView(sampleRateButtons.get(i));
            }
        }
        updateSampleRateSelection();
    }

    public final boolean isPremiumFormat(int index) {
        // An m4a input unlocks format 3 even without premium. buildFormatButtons checks only
        // adRemoved, so checkM4aSelection hides the badges afterwards.
        return !isM4a && !adRemoved && index == 3;
    }

    /**
     * Indices 1, 2 and 3 need premium unless adRemoved is true; unlike the format check, an m4a
     * input does not lift this.
     */
    public final boolean isPremiumSampleRate(int index) {
        return !adRemoved && (index == 1 || index == 2 || index == 3);
    }

    /**
     * Touches only the format grid; hideBanner clears the sample-rate badges itself.
     */
    public final void hideProBadges() {
        if (formatGrid != null) {
            for (int i = 0; i < formatGrid.getChildCount(); i++) {
                View badge = formatGrid.getChildAt(i).findViewById(R.id.format_pro);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Child order in formatGrid matches format index because all six buttons are added in order.
     */
    public final void updateFormatSelection() {
        for (int i = 0; i < formatGrid.getChildCount(); i++) {
            View btnView = formatGrid.getChildAt(i);
            TextView label = btnView.findViewById(R.id.format_label);
            label.setSelected(i == selectedFormat);
        }
    }

    /**
     * Walks the full list rather than the grid, so detached buttons keep the right selected state
     * for when they are reattached.
     */
    public final void updateSampleRateSelection() {
        for (int i = 0; i < sampleRateButtons.size(); i++) {
            TextView label = sampleRateButtons.get(i).findViewById(R.id.format_label);
            label.setSelected(i == selectedSampleRate);
        }
    }

    /**
     * Set when Convert is held back for a premium choice; onResume clears it and converts once
     * adRemoved is true.
     */
    public boolean pendingConvert;

    /**
     * Handles only the convert bar; with no selected files the click does nothing.
     */
    @Override
    public void onClick(View v) {
        if (isFinishing()) return;
        if (v.getId() == R.id.ll_convert) {
            if (selectedMediaList == null || selectedMediaList.isEmpty()) return;
            AnalyticsLogger.logEvent("ConverterEditPage", "Click_Convert");
            AnalyticsLogger.logEvent("AudioConverterFlow", "Click_ConvertButton");
            AnalyticsLogger.logFlowEvent("AudioConverterFlow", "Click_ConvertButton");
            // Options 1 and 2 are hidden for the first format; move the selection past them
            if (selectedFormat == 0 && (selectedSampleRate == 1 || selectedSampleRate == 2) && selectedSampleRate > 0) {
                selectedSampleRate += 2;
            }
            // The conversion is held back and retried in onResume once adRemoved is true, so the
            // user need not tap Convert again after upgrading.
            if (!adRemoved && (isPremiumFormat(selectedFormat) || isPremiumSampleRate(selectedSampleRate))) {
                pendingConvert = true;
                // Feature names are sent to the premium page: the format tag is the fixed
                // Converter_M4A, and the rate tag is Converter_ followed by the sampleRates string
                // at the selected index.
                ArrayList<String> features = new ArrayList<>();
                if (isPremiumFormat(selectedFormat)) {
                    features.add("Converter_M4A");
                }
                if (isPremiumSampleRate(selectedSampleRate)) {
                    features.add("Converter_" + FormatConstants.sampleRates[selectedSampleRate]);
                }
                Intent premiumIntent = new Intent(this, PremiumActivity.class);
                premiumIntent.putExtra("s1m4Zsw2h", "");
                premiumIntent.putStringArrayListExtra("s7pQ2rEnt", features);
                startActivity(premiumIntent);
            } else {
                startConversion();
            }
        }
    }

    /**
     * Writes the selections into media and replaces AudioFormatSaveActivity.openedFor with a fresh
     * list. For every selected file, in list order, it builds a bean, queues it on TaskManager and
     * adds it to that list, and then opens the save page.
     */
    public final void startConversion() {
        ((AudioFormatBean) media).outputFormat = selectedFormat;
        ((AudioFormatBean) media).sampleRate = selectedSampleRate;
        AudioFormatSaveActivity.openedFor = new ArrayList();
        for (Object obj : selectedMediaList) {
            // Inside the loop, media names the list item and shadows the field.
            MultiSelectMediaInfo media = (MultiSelectMediaInfo) obj;
            AudioFormatBean newBean = new AudioFormatBean();
            newBean.path = media.getFilePath();
            // Both the clip and the total duration take the parsed file duration.
            newBean.clipDuration = newBean.duration = media.getDuration();
            newBean.outputFormat = selectedFormat;
            newBean.sampleRate = selectedSampleRate;
            newBean.name = StringUtils.concat("Convert_", FileNameUtils.getBaseName(media.getFilePath()));
            // Parses again the source path saved in onFileReady; if the result is null, only path,
            // durations, format, rate, name and output path are set.
            HashMap<String, String> result = FfmpegAudioHelper.parseKeyValues(media.getSourcePath());
            if (result != null) {
                String resolution = result.get("wszr2sAQ");
                String fileName = RingtoneUtils.pickValidValue(result);
                String fileSize = result.get("BPvnLrNG");
                String startTime = result.get("taUcSkao");
                String endTime = result.get("JwX2n3bF");
                String createTime = result.get("aGR1Bsgw");
                String displayName = result.get("xyQ0hlM0");
                String fileInfo = result.get("n8jOmT4r");
                String contentPath = result.get("nb0OmT4N");
                String volumePath = result.get("bh4OmT5C");
                newBean.resolution = resolution;
                newBean.title = fileName;
                newBean.fileSize = fileSize;
                newBean.startTime = startTime;
                newBean.endTime = endTime;
                newBean.createTime = createTime;
                newBean.displayName = displayName;
                newBean.fileInfo = fileInfo;
                newBean.contentPath = contentPath;
                newBean.volumePath = volumePath;
            }
            // The output path is fixed when queued, so the output page lists the waiting task.
            newBean.setOutPath(FfmpegAudioHelper.buildFormatOutputPath(newBean.name, CutterOptions.formatExtensions[selectedFormat]));
            TaskManager.getInstance().addTask(newBean);
            AudioFormatSaveActivity.openedFor.add(newBean);
            String ext = FileNameUtils.getExtension(media.getFileName());
            if (!TextUtils.isEmpty(ext)) {
                AnalyticsLogger.logEvent("ConverterSelectFile_Format", ext.toLowerCase(Locale.US));
            }
        }
        startActivity(new Intent(this, AudioFormatSaveActivity.class));
        AnalyticsLogger.logEvent("ConverterSaveFormat", FormatConstants.formats[selectedFormat].toUpperCase(Locale.US));
        String rate = FormatConstants.sampleRates[selectedSampleRate];
        AnalyticsLogger.logEvent("ConverterSaveSampleRate", "0".equals(rate) ? "Auto" : rate);
    }

    /**
     * The flag is cleared before converting, so a later resume cannot queue the same files a
     * second time.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (pendingConvert && adRemoved) {
            pendingConvert = false;
            startConversion();
        }
    }

    /**
     * If preview playback is running, pauses it, removes the handler's what-0 messages and shows
     * the play icon again; playback is not resumed here.
     */
    @Override
    public final void onPause() {
        super.onPause();
        FormatListAdapter adapter = formatAdapter;
        if (adapter != null) {
            PreviewController controller = (PreviewController) adapter.previewController;
            if (controller != null) {
                MediaPlayer player = controller.mediaPlayer;
                if (player != null && player.isPlaying()) {
                    controller.mediaPlayer.pause();
                    controller.handler.removeMessages(0);
                    ImageView playButton = controller.playButton;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.ic_play);
                    }
                }
            }
        }
    }

    /**
     * Tears the preview down: removes every pending handler message and callback, releases the
     * MediaPlayer and nulls each reference, so the adapter holds no player once the activity is
     * gone.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        FormatListAdapter adapter = formatAdapter;
        if (adapter != null) {
            PreviewController controller = (PreviewController) adapter.previewController;
            if (controller != null) {
                Handler handler = controller.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    controller.handler = null;
                }
                controller.currentItem = null;
                MediaPlayer player = controller.mediaPlayer;
                if (player != null) {
                    player.release();
                    controller.mediaPlayer = null;
                }
                adapter.previewController = null;
            }
        }
    }

    /**
     * When called with true, hides the pro badges in both grids: hideProBadges covers the formats,
     * and the loop covers all nine sample-rate buttons, attached or not.
     */
    @Override
    public final void hideBanner(boolean visible) {
        super.hideBanner(visible);
        if (visible) {
            hideProBadges();
            for (int i = 0; i < sampleRateButtons.size(); i++) {
                View proView = sampleRateButtons.get(i).findViewById(R.id.format_pro);
                if (proView != null) {
                    proView.setVisibility(View.GONE);
                }
            }
        }
    }
}
