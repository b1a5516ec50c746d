/*
 * Shows a reusable convert dialog where the user names the output and picks an output format and a
 * bitrate for an AudioCutterBean, then writes those choices back to the bean and calls the confirm
 * listener. show() builds the view once, then on every call fills the name, binds both spinners
 * and arms the focus and dismiss handling. The bitrate spinner gets a leading copy entry when the
 * source format is one of CutterOptions.FORMAT_KEYS and the selected output format matches it. The
 * spinner's tag records whether that entry is present, so positions can be shifted by one. Touch
 * flags keep selection events from counting as user choices until each spinner has been touched,
 * and dismissing resets all per-show state.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.utils.widget.CustomTextInputLayout;

import java.util.Arrays;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

public class CutterEditDialog {

    /**
     * Keys from CutterOptions.FORMAT_KEYS; a source format found in this list enables the copy
     * entry.
     */
    private final List<String> mCopyableFormat;
    private final Context mContext;
    private AlertDialog mDialog;
    private EditText mNameEdit;
    private CustomTextInputLayout mNameLayout;
    private Spinner mFormatSpinner;
    private Spinner mCopySpinner;

    /**
     * These stay true until an ACTION_UP lands on the matching spinner; while true, the selection
     * listeners skip their user-driven logic.
     */
    private boolean mCopySpinnerUntouched = true;
    private boolean mFormatSpinnerUntouched = true;
    private DialogInterface.OnClickListener mOnConfirmListener;
    private AudioCutterBean mBean;

    /**
     * Set once the user picks the copy entry from the bitrate spinner, so switching the format
     * back to the source format can reselect it.
     */
    private boolean mCopySelected;
    private String mSelectedFormat;
    /**
     * Bitrate choice in bean terms: when the copy entry is present it is the spinner position
     * minus one, so copy is -1 and the first bitrate is 0.
     */
    private int mSelectedCopyIndex;
    private int mSelectedFormatIndex;
    /**
     * Whether the source format is copyable; set by bindSpinners and read by the format listener.
     */
    private boolean mCanCopy;
    /**
     * Copy-entry list cached by getCopyOptions; cleared on dismiss so the next bean's bitrate
     * label is rebuilt.
     */
    private String[] mCopyOptions;

    public CutterEditDialog(Context context) {
        mContext = context;
        mCopyableFormat = Arrays.asList(CutterOptions.FORMAT_KEYS);
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dc) { // OK
                // A failed name check returns before dismiss, leaving the dialog open with the
                // error shown.
                if (!validateName(mNameLayout, mNameEdit)) {
                    return;
                }
                // Without a confirm listener the bean is left unchanged, but the dialog still
                // closes below.
                if (mOnConfirmListener != null) {
                    // The edited name is stored through setMimeType, the same getter
                    // fillDefaultName reads its default from.
                    mBean.setMimeType(mNameEdit.getText().toString());
                    mBean.setFormatIndex(mSelectedFormatIndex);
                    mBean.setBitrateIndex(mSelectedCopyIndex);
                    mOnConfirmListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                    logConvertClick(mBean);
                }
            } else if (v.getId() == R.id.db) { // Cancel
                AnalyticsLogger.logEvent("CutterEdit", "Click_Cancel");
            }
            mDialog.dismiss();
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a finger lift marks a spinner as touched; returning false lets the spinner
            // still handle the touch normally.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (v.getId() == R.id.ii) {
                    mFormatSpinnerUntouched = false;
                } else if (v.getId() == R.id.cv) {
                    mCopySpinnerUntouched = false;
                }
            }
            return false;
        }
    };

    /**
     * Forces the keyboard visible whenever the name field gains focus. On dismiss it hides the
     * keyboard and resets the selection state so the next show starts clean.
     */
    private void bindDialog(final Dialog dialog, final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DisplayUtils.setSoftInputVisible(editText, false);
                // Clears the flag the copy listener sets after a user bitrate choice, so that flag
                // spans only one dialog session.
                PrefStore.putBoolean("dpeP9N62L", false);
                mFormatSpinnerUntouched = true;
                mCopySpinnerUntouched = true;
                mCopySelected = false;
                mSelectedFormat = null;
                mSelectedCopyIndex = 0;
                mSelectedFormatIndex = 0;
                mCanCopy = false;
                mCopyOptions = null;
            }
        });

        // Requesting focus last fires the focus listener registered above.
        editText.requestFocus();
    }

    /**
     * Returns true only when getFileNameError finds nothing wrong with the current text; otherwise
     * the message is shown on the layout.
     */
    private boolean validateName(CustomTextInputLayout inputLayout, EditText editText) {
        CharSequence errorText = BaseEditActivity.getFileNameError(AppContext.getInstance(), editText.getText());
        if (errorText != null) {
            inputLayout.setErrorMsg(errorText);
            return false;
        }
        return true;
    }

    /**
     * Compares the object's string form case-insensitively; null input or no match yields 0, so a
     * label absent from the list falls back to the first entry.
     */
    private int indexOfIgnoreCase(String[] array, Object targetValue) {
        if (array == null || targetValue == null) {
            return 0;
        }

        targetValue = targetValue.toString().toLowerCase();

        for (int i = 0; i < array.length; i++) {
            if (array[i].toLowerCase().equals(targetValue)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Also falls back to 0 for a null array, an empty target or no match, so an unknown source
     * format selects the first format.
     */
    private int indexOfStringIgnoreCase(String[] sourceArray, String targetString) {
        if (sourceArray == null || TextUtils.isEmpty(targetString)) {
            return 0;
        }

        for (int i = 0; i < sourceArray.length; i++) {
            if (sourceArray[i].equalsIgnoreCase(targetString)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Prepends a copy entry to BITRATE_OPTIONS, so three options become four entries, and caches
     * the result until dismiss. The copy label includes the formatted source bitrate unless that
     * bitrate is empty or 0.
     */
    private String[] getCopyOptions() {
        if (mCopyOptions != null && mCopyOptions.length > 0) {
            return mCopyOptions;
        }

        String[] options = CutterOptions.BITRATE_OPTIONS;
        String[] copyOptions = new String[options.length + 1];
        String bitrate = mBean.getSourceBitrate();
        if (TextUtils.isEmpty(bitrate) || "0".equals(bitrate)) {
            copyOptions[0] = "copy";
        } else {
            bitrate = "copy" + " (" + RingtoneUtils.formatBitrate(bitrate) + ")";
            copyOptions[0] = bitrate;
        }

        System.arraycopy(options, 0, copyOptions, 1, options.length);
        mCopyOptions = copyOptions;
        return copyOptions;
    }

    /**
     * The bitrate list depends on whether the source format is copyable. The bean's stored bitrate
     * index is shifted by one when the copy entry is present, and the format spinner starts at the
     * source format.
     */
    private void bindSpinners(final Context c, final AudioCutterBean bean) {
        String[] copyOptions;
        mSelectedFormat = bean.getSourceFormat();
        // The assignment inside the condition records copyability for the format listener.
        if (mCanCopy = mCopyableFormat.contains(mSelectedFormat)) {
            mCopySpinner.setTag(Boolean.TRUE);
            copyOptions = getCopyOptions();
        } else {
            mCopySpinner.setTag(Boolean.FALSE);
            copyOptions = CutterOptions.BITRATE_OPTIONS;

            // An unparsable bitrate gives -1, which falls into the below-320000 case.
            int bitrate = NumberUtils2.parseInt(bean.getSourceBitrate(), -1);
            // A stored index of 0 or less is replaced: a source bitrate of 320000 gives 4, while
            // 128000 or an unparsable value gives 1.
            if (bean.getBitrateIndex() <= 0) {
                bean.setBitrateIndex(bitrate >= 320000 ? 4 : 1);
            }
        }
        mCopySpinner.setAdapter(new ArrayAdapter(c, android.R.layout.simple_spinner_dropdown_item, copyOptions));
        int bitrateIndex;
        // With the copy entry present, adding 1 maps bean index -1 (copy) to position 0 and
        // bitrate index 0 to position 1.
        if (!mCanCopy && bean.getBitrateIndex() != -1) {
            bitrateIndex = bean.getBitrateIndex();
        } else {
            bitrateIndex = bean.getBitrateIndex() + 1;
        }
        mSelectedCopyIndex = bitrateIndex;
        mCopySpinner.setSelection(bitrateIndex);

        mFormatSpinner.setAdapter(new ArrayAdapter(c, android.R.layout.simple_spinner_dropdown_item, CutterOptions.FORMAT_NAMES));
        int formatIndex = mSelectedFormatIndex = indexOfStringIgnoreCase(CutterOptions.FORMAT_KEYS, mSelectedFormat);
        mFormatSpinner.setSelection(formatIndex);

        mCopySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The index is updated before the touch check, so selections made by the code
                // itself are still written to the bean on confirm.
                mSelectedCopyIndex = position;
                if (Boolean.TRUE.equals(mCopySpinner.getTag())) {
                    mSelectedCopyIndex--;
                }

                if (mCopySpinnerUntouched) {
                    return;
                }

                // Marks that the user chose a bitrate in this session; the format listener then
                // tries to keep that choice.
                if (!PrefStore.getBoolean("dpeP9N62L", false)) {
                    PrefStore.putBoolean("dpeP9N62L", true);
                }

                // Once the copy entry is picked, this stays set until a format change consumes it
                // or the dialog is dismissed.
                if (!mCopySelected) {
                    mCopySelected = mSelectedCopyIndex == -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Ignores selections made before the user touches the format spinner, including
                // the initial one from bindSpinners.
                if (mFormatSpinnerUntouched) {
                    return;
                }

                String selected = CutterOptions.FORMAT_NAMES[position];
                selected = selected.toLowerCase();

                // Reselecting the current format leaves the bitrate list as it is.
                if (position == mSelectedFormatIndex) {
                    return;
                }
                mSelectedFormatIndex = position;

                String[] copyArray = CutterOptions.BITRATE_OPTIONS;
                // Compares the lowercased display name with the source format, so a match means
                // the user returned to the source's own format.
                boolean equal = selected.equals(mSelectedFormat);
                int spinnerIndex;

                // Default selection is the copy entry when it is offered, otherwise position 1 of
                // the plain list.
                if (mCanCopy && equal) {
                    mCopySpinner.setTag(Boolean.TRUE);
                    copyArray = getCopyOptions();
                    spinnerIndex = 0;
                } else {
                    mCopySpinner.setTag(Boolean.FALSE);
                    spinnerIndex = 1;
                }

                // After a user bitrate choice, copy is restored if it was picked before. Otherwise
                // the same label is looked up in the new list, falling back to 0 when absent.
                if (PrefStore.getBoolean("dpeP9N62L", false)) {
                    if (equal && mCopySelected) {
                        mCopySpinner.setTag(Boolean.TRUE);
                        mCopySelected = false;
                        spinnerIndex = 0;
                    } else {
                        mCopySpinner.setTag(equal ? Boolean.TRUE : Boolean.FALSE);
                        // getSelectedItem still reads the old adapter here, because the new one is
                        // set only afterwards.
                        spinnerIndex = indexOfIgnoreCase(copyArray, mCopySpinner.getSelectedItem());
                    }
                }

                mCopySpinner.setAdapter(new ArrayAdapter(c, android.R.layout.simple_spinner_dropdown_item, copyArray));
                mCopySpinner.setSelection(spinnerIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Uses the bean's stored name if present, otherwise a type prefix plus the source file name
     * without extension; the cursor is then moved to the end.
     */
    private void fillDefaultName(EditText nameEdit, BaseMediaBean bransfer) {
        String defaultName = bransfer.getMimeType();
        if (defaultName == null) {
            if (bransfer instanceof AudioCutterBean) {
                defaultName = "AudioCutter_";
            } else {
                defaultName = "VideoCutter_";
            }
            defaultName += FileNameUtils.getNameWithoutExtension(bransfer.getFilePath());
        }
        nameEdit.setText(defaultName);
        nameEdit.setSelection(nameEdit.getText().length());
    }

    private void logConvertClick(AudioCutterBean bean) {
        // Only beans not yet converted log the flow events.
        if (!bean.isConverted()) {
            AnalyticsLogger.logEvent("CutterFlow", "Click_Convert");
            AnalyticsLogger.logFlowEvent("N_Cutter_Flow_0", "Edit_ClickConvert");
        }
        AnalyticsLogger.logEvent("CutterEdit", "Click_Convert");
        AnalyticsLogger.logEvent("CutterSaveType", bean.getTrimMode() == 0 ? "TrimSides" : "TrimMiddle");

        float vol = bean.getVolume();
        String volumeType = "Volume100%";
        if (vol > 4f) {
            volumeType = "401%To500%Volume";
        } else if (vol > 3f) {
            volumeType = "301%To400%Volume";
        } else if (vol > 2f) {
            volumeType = "201%To300%Volume";
        } else if (vol > 1f) {
            volumeType = "101%To200%Volume";
        }
        // This check runs after the upper ranges, which cannot match below 1. Exactly 1 keeps
        // Volume100%, 2.5 gives 201%To300%Volume and 0.3 gives 0%To49%Volume.
        if (vol < 0.5) {
            volumeType = "0%To49%Volume";
        } else if (vol < 1f) {
            volumeType = "50%To99%Volume";
        }
        AnalyticsLogger.logEvent("CutterSaveType", volumeType);

        long fadeInDuration = bean.getFadeInDuration();
        long fadeOutDuration = bean.getFadeOutDuration();
        if (fadeInDuration > 0) {
            AnalyticsLogger.logEvent("CutterSaveType", "FadeIn");
        }
        if (fadeOutDuration > 0) {
            AnalyticsLogger.logEvent("CutterSaveType", "FadeOut");
        }

        String speedType = bean.getSpeed() + "XSpeed";
        // Any speed outside the six preset values is tagged custom: 1.25 logs 1.25XSpeed, while
        // 1.1 logs 1.1XCustom.
        if (bean.getSpeed() != 0.5f && bean.getSpeed() != 0.75f && bean.getSpeed() != 1.0f && bean.getSpeed() != 1.25f && bean.getSpeed() != 1.5f && bean.getSpeed() != 2.0f) {
            speedType = bean.getSpeed() + "XCustom";
        }
        AnalyticsLogger.logEvent("CutterSaveType", speedType);

        String saveSuffix, format;

        // Format index 1 is reported as aac and every other index as mp3.
        if (bean.getFormatIndex() == 1) {
            format = "aac";
        } else {
            format = "mp3";
        }

        if (bean.getTrimMode() == 0) {
            saveSuffix = "TrimSides";
        } else {
            saveSuffix = "TrimMiddle";
        }
        AnalyticsLogger.logEvent("AudioCutter_Format_SaveType", String.format("%s to %s, %s", bean.getSourceFormat(), format, saveSuffix));

        AnalyticsLogger.logEvent("Cutter_SaveFormat", CutterOptions.FORMAT_NAMES[bean.getFormatIndex()]);
        AnalyticsLogger.logEvent("Cutter_SaveBitrate", bean.getBitrate());
    }

    /**
     * Dropping the reference makes the next show inflate and wire a fresh view.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * A null bean is ignored. The dialog and its views are created once and reused; each call
     * refills the name, rebinds the spinners and re-arms focus and dismiss handling, in that
     * order.
     */
    public void show(AudioCutterBean bean, DialogInterface.OnClickListener onConfirmListener) {
        if (bean == null) {
            return;
        }
        mBean = bean;
        mOnConfirmListener = onConfirmListener;
        if (mDialog == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.bj, null);
            mDialog = new AlertDialog.Builder(mContext)
                    .setView(view)
                    .show();

            mNameLayout = view.findViewById(R.id.z7);
            mNameEdit = mNameLayout.getEditTextView();
            mFormatSpinner = view.findViewById(R.id.ii);
            mCopySpinner = view.findViewById(R.id.cv);

            mFormatSpinner.setOnTouchListener(touchListener);
            mCopySpinner.setOnTouchListener(touchListener);

            view.findViewById(R.id.db).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.dc).setOnClickListener(buttonClickListener);
        } else {
            mDialog.show();
        }

        fillDefaultName(mNameEdit, bean);
        bindSpinners(mContext, bean);
        bindDialog(mDialog, mNameEdit);

        AnalyticsLogger.logEvent("CutterEdit", "Convert_Show");
    }
}
