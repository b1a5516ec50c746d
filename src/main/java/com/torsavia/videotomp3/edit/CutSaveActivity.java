/*
 * Shows the save dialog for a cut audio file: the user picks an output name, format and bitrate,
 * and the edited AudioCutterBean is then queued for conversion. onCreate reads the bean from the
 * intent, and initViews fills in the name field and the two spinners. The spinner listeners keep
 * bitrateIndex and formatIndex in step with each other, sharing a preference flag and
 * copyBitrateSelected to remember what the user picked by hand. On save, a middle trim from AAC to
 * AAC is turned into a three-step ffmpeg job by buildMultiCommand, and every other edit is queued
 * as is. Every exit path passes through returnResult, which sends the bean back to the caller and
 * closes the screen.
 */
package com.torsavia.videotomp3.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.FinishActivity;
import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.CommandBean;
import com.torsavia.videotomp3.bean.MultiCommandBean;
import com.torsavia.videotomp3.utils.widget.CustomTextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;
import unnamed.FileNameUtils;
import unnamed.CacheDirs;
import unnamed.CutterOptions;
import unnamed.Prefs;
import unnamed.TaskManager;
import unnamed.RingtoneUtils;
import unnamed.NumberUtils2;
import unnamed.MathUtils2;
import unnamed.AnalyticsLogger;

public class CutSaveActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Codec names that share their positions with the CutterOptions.formats labels, so one index
     * can select in either array.
     */
    private final List<String> formats = Arrays.asList(CutterOptions.CODECS);
    private AudioCutterBean cutterBean;
    /**
     * Height of the visible window frame taken on the first layout pass; 0 means it has not been
     * measured yet.
     */
    private int windowHeight;
    private EditText nameEdit;
    private CustomTextInputLayout nameLayout;
    private String[] bitrateOptions;
    private Spinner formatSpinner;
    private Spinner bitrateSpinner;
    /**
     * Selected bitrate; -1 means "copy" when the list starts with the copy entry, otherwise it
     * indexes CutterOptions.bitrates.
     */
    private int bitrateIndex;
    private int formatIndex;
    private View bottomView;
    // Selection callbacks are ignored until the user has touched the spinner.
    private boolean bitrateSpinnerReady = true;
    private boolean formatSpinnerReady = true;
    /**
     * True once the user has picked the exact label "copy", which is only shown when the original
     * bitrate is empty or "0".
     */
    private boolean copyBitrateSelected;
    private Context context;
    /**
     * On ACTION_UP, clears the flag for the touched spinner so its next selection callback counts
     * as a user choice; returning false lets the spinner still handle the touch and open.
     */
    private final View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.ii) {
                    formatSpinnerReady = false;
                } else if (v.getId() == R.id.cv) {
                    bitrateSpinnerReady = false;
                }
            }
            return false;
        }
    };

    /**
     * BaseEditActivity.validateFileName returns null for an acceptable name; any other value is
     * shown as the layout's error and blocks the save.
     */
    private static boolean validateName(CustomTextInputLayout layout, EditText editText) {
        Editable text = editText.getText();
        CharSequence msg = BaseEditActivity.validateFileName(MyApplication.getInstance(), text);
        if (msg != null) {
            layout.setErrorMsg(msg);
            return false;
        }
        return true;
    }

    // Middle trim: extracts the parts before and after the removed range, then concatenates them.
    private MultiCommandBean buildMultiCommand(AudioCutterBean commandBean) {
        // The merge flag stays false, and type 3 is what marks this job for the task queue.
        MultiCommandBean multiCommandBean = new MultiCommandBean();
        multiCommandBean.setMerge(false);
        multiCommandBean.setOutputFormat(commandBean.getFormatLabel());
        multiCommandBean.setType((byte) 3);
        multiCommandBean.setFilePath(commandBean.getFilePath());
        multiCommandBean.setMimeType(commandBean.getTitle());
        multiCommandBean.setOutputPath(commandBean.getOutputLabel());
        multiCommandBean.setDuration(commandBean.getDuration());
        multiCommandBean.setLastModified(commandBean.getLastModified());
        String outPath = CacheDirs.getOutputPath(commandBean.getOutputFolder(), multiCommandBean.getMimeType(), commandBean.getFormatLabel());
        multiCommandBean.setOutPath(outPath);

        List<CommandBean> commandBeans = new ArrayList<>();
        String inPath = commandBean.getFilePath();
        // A timestamp in each temp file name keeps it apart from files left by earlier jobs.
        String tempAudio1 = CacheDirs.getTempPath("tempAudio1_" + System.currentTimeMillis() + ".m4a");
        CommandBean commandBean1 = new CommandBean(commandBean.getStartTime(), 0.3f);
        // Start time is divided by 1000 to get seconds for ffmpeg; for example 12500 gives 12.5.
        // The first part is read from 0.1 s for that many seconds, with video and subtitle streams
        // dropped.
        String firstStartTime = String.valueOf(MathUtils2.divide(commandBean.getStartTime() * 1.0f, 1000, 1));
        String[] commands = new String[]{"-i", inPath, "-vn", "-sn", "-ss", "0.1", "-t", firstStartTime, "-strict", "experimental", "-c:a", "aac", "-ab", commandBean.getOutputLabel(), "-ar", commandBean.getFrequency(), tempAudio1};

        commandBean1.setCommand(commands);

        commandBeans.add(commandBean1);
        // The second part starts at the end of the removed range and is encoded with the same AAC
        // bitrate and sample rate as the first, so the two can be joined.
        CommandBean commandBean2 = new CommandBean(commandBean.getDuration() - commandBean.getEndTime(), 0.3f);
        String tempAudio2 = CacheDirs.getTempPath("tempAudio2_" + System.currentTimeMillis() + ".m4a");
        String s = String.valueOf(MathUtils2.divide(commandBean.getEndTime() * 1.0f, 1000, 1));
        String s2 = String.valueOf(MathUtils2.divide(commandBean.getDuration() * 1.0f, 1000, 1));
        commandBean2.setCommand(new String[]{"-i", inPath, "-vn", "-sn", "-ss", s, "-t", s2, "-strict", "experimental", "-c:a", "aac", "-ab", commandBean.getOutputLabel(), "-ar", commandBean.getFrequency(), tempAudio2});
        commandBeans.add(commandBean2);

        // The last step joins the two temp files; the weights 0.3, 0.3 and 0.4 passed to the three
        // steps add up to 1.
        CommandBean commandBean3 = new CommandBean(commandBean.getDuration(), 0.4f);
        StringBuilder filterBuilder = new StringBuilder("[0:0]");
        // Volume filters are added only when volume is not 1.0. With volume 1.5 the graph starts
        // as "[0:0]volume=1.5[a1];[1:0]volume=1.5[a2];[a1][a2]concat=n=2:v=0:a=1". Otherwise both
        // inputs go straight into concat.
        if (commandBean.getVolume() != 1.0f) {
            filterBuilder.append("volume=").append(commandBean.getVolume()).append("[a1];");
        }
        filterBuilder.append("[1:0]");
        if (commandBean.getVolume() != 1.0f) {
            filterBuilder.append("volume=").append(commandBean.getVolume()).append("[a2];[a1][a2]");
        }
        // concat with v=0:a=1 turns the two inputs into one audio stream, and the fade and tempo
        // filters below are chained onto that stream with commas.
        filterBuilder.append("concat=n=2:v=0:a=1");
        StringBuilder fadeInBuilder = new StringBuilder();
        StringBuilder fadeOutBuilder = new StringBuilder();
        // Fade-out start in seconds, found by subtracting the bean's last-modified value and the
        // fade-out length from the duration.
        float f = (commandBean.getDuration() - commandBean.getLastModified() - commandBean.getFadeOutDuration()) / 1000.0f;
        if (commandBean.getFadeInDuration() > 0) {
            fadeInBuilder.append("afade=t=in:st=").append(0.0f).append(":d=").append(commandBean.getFadeInDuration() / 1000.0f);
        }
        if (commandBean.getFadeOutDuration() > 0) {
            fadeOutBuilder.append("afade=t=out:st=").append(f).append(":d=").append(commandBean.getFadeOutDuration() / 1000.0f);
        }
        String fadeInStr = fadeInBuilder.toString();
        String fadeOutStr = fadeOutBuilder.toString();
        if (!TextUtils.isEmpty(fadeInBuilder)) {
            filterBuilder.append(",").append(fadeInStr);
        }
        if (!TextUtils.isEmpty(fadeOutStr)) {
            filterBuilder.append(",").append(fadeOutStr);
        }
        // Example: with a 2000 ms fade-in and speed 1.25 the chain ends
        // "...,afade=t=in:st=0.0:d=2.0,atempo=1.25[a]". The [a] label is then picked by -map.
        if (commandBean.getSpeed() != 1.0f) {
            filterBuilder.append(",atempo=").append(commandBean.getSpeed());
        }

        filterBuilder.append("[a]");
        commandBean3.setCommand(new String[]{"-i", tempAudio1, "-i", tempAudio2,
                "-filter_complex", filterBuilder.toString(),
                "-map", "[a]",
                "-strict", "experimental", "-c:a", "aac", "-ab", commandBean.getOutputLabel(), "-ar", commandBean.getFrequency(), outPath});
        commandBeans.add(commandBean3);

        multiCommandBean.setCommands(commandBeans);
        multiCommandBean.setSourcePaths(new String[]{inPath});
        // The temp files are listed as target paths, separate from the input listed as the source
        // path.
        multiCommandBean.setTargetPaths(new String[]{tempAudio1, tempAudio2});
        return multiCommandBean;
    }

    /**
     * Compares the item's toString in lower case. Returns 0 when the array or value is null or
     * nothing matches, so an unknown label falls back to the first entry.
     */
    private int indexOfObject(String[] strArray, Object value) {
        int index = 0;
        if (strArray == null || value == null) {
            return index;
        }
        String val = value.toString().toLowerCase();
        for (int i = 0; i < strArray.length; i++) {
            if (strArray[i].toLowerCase().equals(val)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns 0 for a null array, an empty value or no match, so an unknown codec selects the
     * first format.
     */
    private int indexOfIgnoreCase(String[] strArray, String value) {
        int index = 0;
        if (strArray == null || TextUtils.isEmpty(value)) {
            return index;
        }
        for (int i = 0; i < strArray.length; i++) {
            if (strArray[i].equalsIgnoreCase(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Built once and cached. Entry 0 is "copy" (with the original bitrate appended when one is
     * known), followed by every CutterOptions.bitrates value shifted up by one position.
     */
    private String[] getBitrateOptions() {
        if (bitrateOptions != null && bitrateOptions.length > 0) {
            return bitrateOptions;
        }
        String[] strings = CutterOptions.bitrates;
        String[] bitrateOptions1 = new String[strings.length + 1];
        String s = cutterBean.getOriginalBitrate();
        bitrateOptions1[0] = TextUtils.isEmpty(s) || "0".equals(s) ? "copy" : "copy (" + RingtoneUtils.formatBitrate(s) + ")";
        System.arraycopy(strings, 0, bitrateOptions1, 1, strings.length);
        bitrateOptions = bitrateOptions1;
        return bitrateOptions1;
    }

    private void returnResult() {
        // Clears the flag that records a hand-made bitrate choice, so the next visit starts from
        // the defaults.
        Prefs.putBoolean("dpeP9N62L", false);
        Intent intent = new Intent(this, CutSaveActivity.class);
        intent.putExtra("9fkG0u8f", cutterBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A codec that appears in the format list can be copied as is, so its bitrate list gets the
     * extra "copy" entry. The spinner's tag records whether that entry is present.
     */
    private void setupSpinners(final Context context, AudioCutterBean fileBean) {
        boolean isSupportCodec;
        String[] bitrateItems;
        int position;
        String codec = fileBean.getAudioCodec();
        if (isSupportCodec = formats.contains(codec)) {
            bitrateSpinner.setTag(true);
            bitrateItems = getBitrateOptions();
        } else {
            bitrateSpinner.setTag(false);
            // The original bitrate is parsed as an int with -1 as the fallback. For example
            // "320000" gives a default index of 4, while "128000" or an unparsable value gives 1.
            int ori = NumberUtils2.parseInt(fileBean.getOriginalBitrate(), -1);
            if (fileBean.getBitrateIndex() <= 0) {
                fileBean.setBitrateIndex(ori >= 320 * 1000 ? 4 : 1);
            }
            bitrateItems = CutterOptions.bitrates;
        }

        bitrateSpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, bitrateItems));
        // Without the copy entry the stored index is used as the position. With it, the stored
        // index is shifted by one, so a stored -1 (copy) selects position 0.
        if (!isSupportCodec && fileBean.getBitrateIndex() != -1) {
            position = fileBean.getBitrateIndex();
        } else position = fileBean.getBitrateIndex() + 1;
        bitrateIndex = position;
        bitrateSpinner.setSelection(position);

        formatSpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, CutterOptions.formats));
        formatIndex = indexOfIgnoreCase(CutterOptions.CODECS, codec);
        formatSpinner.setSelection(formatIndex);

        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bitrateIndex = position;
                // A true tag means position 0 is the "copy" entry, so bitrateIndex is shifted to
                // -1 for copy. Position 3 then stores 2, which indexes CutterOptions.bitrates.
                if (Boolean.TRUE.equals(bitrateSpinner.getTag())) {
                    bitrateIndex--;
                }
                if (bitrateSpinnerReady) {
                    return;
                }
                // Records that the user changed the bitrate by hand, so a later format change
                // keeps the user's choice instead of falling back to a default.
                if (!Prefs.getBoolean("dpeP9N62L", false)) {
                    Prefs.putBoolean("dpeP9N62L", true);
                }
                if (!copyBitrateSelected) {
                    // Only the plain "copy" label sets this flag; a label such as "copy (…)" does
                    // not.
                    Object selectedItem = bitrateSpinner.getSelectedItem();
                    copyBitrateSelected = "copy".equals(selectedItem);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final boolean finalIsSupportCodec = isSupportCodec;
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (formatSpinnerReady) {
                    return;
                }
                // The chosen label is lower-cased to compare with the source codec. Choosing the
                // current format again does nothing.
                String format = CutterOptions.formats[position].toLowerCase();
                if (position == formatIndex) {
                    return;
                }
                formatIndex = position;
                String[] bitrateItems = CutterOptions.bitrates;
                boolean isSameCodec = format.equals(codec);
                // Default position 1 applies to the plain bitrate list. Position 0 (copy) is used
                // only when the new format matches a supported source codec.
                int selectedPosition = 1;
                if (finalIsSupportCodec && isSameCodec) {
                    bitrateSpinner.setTag(true);
                    selectedPosition = 0;
                    bitrateItems = getBitrateOptions();
                } else {
                    bitrateSpinner.setTag(false);
                }
                // After a hand-made bitrate change, returns to copy if copy was picked earlier.
                // Otherwise it looks up the currently shown label in the new list, or position 0
                // if that label is missing.
                if (Prefs.getBoolean("dpeP9N62L", false)) {
                    if (isSameCodec && copyBitrateSelected) {
                        bitrateSpinner.setTag(true);
                        selectedPosition = 0;
                        copyBitrateSelected = false;
                    } else {
                        bitrateSpinner.setTag(isSameCodec);
                        selectedPosition = indexOfObject(bitrateItems, bitrateSpinner.getSelectedItem());
                    }
                }
                // The adapter is replaced only after getSelectedItem has been read from the old
                // list. The tag is set first so that the bitrate listener, fired by setSelection,
                // applies the right copy offset.
                bitrateSpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, bitrateItems));
                bitrateSpinner.setSelection(selectedPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setDefaultName(EditText nameEdit, AudioCutterBean fileBean) {
        String title = fileBean.getTitle();
        // Because fileBean has already been dereferenced, the instanceof test always passes, so a
        // missing title always gets the "AudioCutter_" prefix plus the source file's base name.
        String name = title == null
                ? (fileBean instanceof AudioCutterBean ? "AudioCutter_" : "VideoCutter_") + FileNameUtils.getBaseName(fileBean.getFilePath())
                : title;
        nameEdit.setText(name);
        // Puts the cursor at the end of the prefilled name.
        nameEdit.setSelection(nameEdit.getText().length());
    }

    private void initViews() {
        nameLayout = findViewById(R.id.z7);
        nameEdit = nameLayout.getEditTextView();
        formatSpinner = findViewById(R.id.ii);
        bitrateSpinner = findViewById(R.id.cv);
        // One touch listener serves both spinners and tells them apart by view id.
        formatSpinner.setOnTouchListener(spinnerTouchListener);
        bitrateSpinner.setOnTouchListener(spinnerTouchListener);
        setDefaultName(nameEdit, cutterBean);
        // setupSpinners needs the field context, so onCreate must assign it before calling
        // initViews.
        setupSpinners(context, cutterBean);
        findViewById(R.id.db).setOnClickListener(this);
        findViewById(R.id.dc).setOnClickListener(this);
        setSoftInputOnFocus(nameEdit);
        AnalyticsLogger.logEvent("CutterEdit", "Convert_Show");
        AnalyticsLogger.logEvent("CutterEdit", "Convert_Activity");
    }

    private void trackSaveStats(AudioCutterBean commandBean) {
        if (!commandBean.hasConverted()) {
            AnalyticsLogger.logEvent("CutterFlow", "Click_Convert");
        }
        AnalyticsLogger.logEvent("CutterEdit", "Click_Convert");
        AnalyticsLogger.logEvent("CutterSaveType", commandBean.getCutType() == 0 ? "TrimSides" : "TrimMiddle");
        float volume2 = commandBean.getVolume();
        String volumeStr;
        // Example: volume 2.5 gives "201%To300%Volume". Values below 1.0 first land on
        // "Volume100%" and are then replaced by the checks below; 0.3 ends up as "0%To49%Volume".
        if (volume2 > 4.0f) {
            volumeStr = "401%To500%Volume";
        } else if (volume2 > 3.0f) {
            volumeStr = "301%To400%Volume";
        } else if (volume2 > 2.0f) {
            volumeStr = "201%To300%Volume";
        } else if (volume2 > 1.0f) {
            volumeStr = "101%To200%Volume";
        } else {
            volumeStr = "Volume100%";
        }
        if (volume2 < 0.5) {
            volumeStr = "0%To49%Volume";
        } else if (volume2 < 1.0f) {
            volumeStr = "50%To99%Volume";
        }
        AnalyticsLogger.logEvent("CutterSaveType", volumeStr);
        long fadeIn = commandBean.getFadeInDuration();
        long fadeOut = commandBean.getFadeOutDuration();
        if (fadeIn > 0) {
            AnalyticsLogger.logEvent("CutterSaveType", "FadeIn");
        }
        if (fadeOut > 0) {
            AnalyticsLogger.logEvent("CutterSaveType", "FadeOut");
        }
        AnalyticsLogger.logEvent("CutterSaveType", commandBean.getSpeed() + "XSpeed");
        // Format index 1 is reported as "aac" and any other index as "mp3".
        AnalyticsLogger.logEvent("AudioCutter_Format_SaveType", String.format("%s to %s, %s", commandBean.getAudioCodec(), commandBean.getFormatIndex() == 1 ? "aac" : "mp3", commandBean.getCutType() == 0 ? "TrimSides" : "TrimMiddle"));
        AnalyticsLogger.logEvent("Cutter_SaveFormat", CutterOptions.formats[commandBean.getFormatIndex()]);
        // Uses the activity's bitrateIndex, where -1 stands for the copy entry.
        AnalyticsLogger.logEvent("Cutter_SaveBitrate", bitrateIndex == -1 ? "copy" : CutterOptions.bitrates[bitrateIndex]);
    }

    public void setSoftInputOnFocus(EditText nameEdit) {
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // Requesting focus right away fires the listener, so the keyboard is set to show as soon
        // as the screen opens.
        nameEdit.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Going back also hands the bean back with RESULT_OK.
        returnResult();
    }

    @Override
    public void onClick(View v) {
        // The save button. A failed name check returns early and leaves the dialog open.
        if (v.getId() == R.id.dc) {
            if (!validateName(nameLayout, nameEdit)) {
                return;
            }
            cutterBean.setTitle(nameEdit.getText().toString());
            cutterBean.setFormatIndex(formatIndex);
            cutterBean.setBitrateIndex(bitrateIndex);
            boolean folderTransfer = getIntent().getBooleanExtra("1gjNLro", false);
            // Only a middle trim (cut type 1) from an AAC source to AAC output, with something
            // kept on both sides of the removed range, takes the three-step path. Any other edit
            // is queued as the bean itself.
            if (cutterBean.getCutType() == 1 && "aac".equalsIgnoreCase(cutterBean.getAudioCodec()) && "aac".equals(CutterOptions.CODECS[cutterBean.getFormatIndex()]) && cutterBean.getStartTime() > 0 && cutterBean.getEndTime() < cutterBean.getDuration()) {
                MultiCommandBean commandBean = buildMultiCommand(cutterBean);
                TaskManager.getInstance().enqueue(commandBean);
                FinishActivity.launch(this, commandBean, "Cutter", folderTransfer);
            } else {
                TaskManager.getInstance().enqueue(cutterBean);
                FinishActivity.launch(this, cutterBean, "Cutter", folderTransfer);
            }
            trackSaveStats(cutterBean);
        } else if (v.getId() == R.id.db) {
            AnalyticsLogger.logEvent("CutterEdit", "Click_Cancel");
        }
        // Reached after a save, after the cancel button, and for any other clicked view, so each
        // of them closes the screen.
        returnResult();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.j2));
        context = this;
        cutterBean = getIntent().getParcelableExtra("9fkG0u8f");
        // Without a bean, no views are set up and bottomView stays null, which onDestroy checks
        // for.
        if (cutterBean == null) {
            return;
        }
        initViews();
        bottomView = findViewById(R.id.f1);
        bottomView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the layout listener so the destroyed activity is no longer called back.
        if (bottomView != null) {
            bottomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int currentHeight = r.height();
        // The first pass records the full visible height. Later passes compare against it to
        // estimate the keyboard.
        if (windowHeight == 0) {
            windowHeight = currentHeight;
        } else {
            int keyboardHeight;
            int totalHeight = DisplayUtils.getScreenHeight(this);
            // When the height has not changed, a third of the screen height is used as the
            // keyboard height.
            if (windowHeight == currentHeight) {
                keyboardHeight = totalHeight / 3;
            } else {
                keyboardHeight = windowHeight - currentHeight;
            }
            int height = bottomView.getMeasuredHeight();
            // Places the bottom view so it ends 24 dp above the keyboard. Example: a 1920 px
            // screen with an 800 px keyboard, 24 dp equal to 72 px and a 400 px view gives top
            // 1048 and a margin of 648.
            int top = totalHeight - keyboardHeight - DisplayUtils.dpToPx(this, 24.0f);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            lp.topMargin = top - height;
            // Removing vertical centering lets the top margin decide the view's position.
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
            bottomView.setLayoutParams(lp);
        }
    }
}
