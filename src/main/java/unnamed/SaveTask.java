package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.bean.AudioCutterBean;

import java.io.File;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The cutter's save dialog: output name, format and bitrate. Confirm writes the choice and the
 * output path into the bean and tells the listener, which queues the save.
 */
public class SaveTask {

    public interface Listener {
        /** The bean holds the chosen name, format, bitrate and output path. */
        void onSave();

        /** A locked choice was tapped; action 2 asks for the save unlock. */
        void onUnlockRequested(int action);
    }

    private final AudioCutterNewActivity activity;
    private AlertDialog dialog;
    private AudioCutterBean bean;
    private Listener listener;
    private LinearLayout formatLayout;
    private LinearLayout bitrateLayout;
    /** A locked choice waiting for its unlock; -1 when none. */
    public int pendingIndex = -1;
    /** The chosen format, an index into CutterOptions.formats. */
    public int selectedIndex;
    /** The view of the chosen format. */
    public TextView selectedView;
    /** The chosen bitrate: -1 keeps the source bitrate, else an index into CutterOptions.bitrates. */
    private int bitrateIndex = -1;

    public SaveTask(AudioCutterNewActivity activity) {
        this.activity = activity;
    }

    public void show(AudioCutterBean bean, boolean saveAfterOpen, boolean onlineSource, Listener listener) {
        this.bean = bean;
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cut_save, null);
        EditText nameText = (EditText) view.findViewById(R.id.et_name);
        TextView errorText = (TextView) view.findViewById(R.id.tv_name_error);
        formatLayout = (LinearLayout) view.findViewById(R.id.ll_formats);
        bitrateLayout = (LinearLayout) view.findViewById(R.id.ll_bitrates);

        String source = bean.getFilePath();
        String baseName = source != null ? FileNameUtils.stripExtension(new File(source).getName()) : "audio";
        nameText.setText(baseName + "_cut");

        String ext = CacheDirs.getExtension(source);
        selectedIndex = 0;
        for (int i = 0; i < CutterOptions.formats.length; i++) {
            if (CutterOptions.formats[i].equals(ext)) {
                selectedIndex = i;
            }
        }
        for (int i = 0; i < CutterOptions.formats.length; i++) {
            TextView option = makeOption(CutterOptions.formats[i]);
            final int index = i;
            // As in the converter, M4A is Pro unless the source is m4a. A locked choice waits in
            // pendingIndex for the unlock, which clears its lock icon.
            if (!saveAfterOpen && i == 3 && selectedIndex != 3) {
                option.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pro_mark, 0);
            }
            option.setOnClickListener(v -> {
                if (option.getCompoundDrawablesRelative()[2] != null) {
                    pendingIndex = index;
                    this.listener.onUnlockRequested(2);
                } else {
                    select(index);
                }
            });
            formatLayout.addView(option);
        }
        String original = bean.bitrate != null ? "Original" : "Default";
        for (int i = -1; i < CutterOptions.bitrates.length; i++) {
            TextView option = makeOption(i < 0 ? original : CutterOptions.bitrates[i]);
            final int index = i;
            option.setOnClickListener(v -> selectBitrate(index));
            bitrateLayout.addView(option);
        }
        select(selectedIndex);
        selectBitrate(-1);

        dialog = new AlertDialog.Builder(activity).setView(view).create();
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_save).setOnClickListener(v -> {
            String name = nameText.getText().toString().trim();
            CharSequence error = BaseEditActivity.validateFileName(activity, name);
            if (error != null) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(error);
                return;
            }
            applyChoice(name);
            dismiss();
            if (this.listener != null) {
                this.listener.onSave();
            }
        });
        dialog.show();
    }

    private TextView makeOption(String text) {
        TextView option = new TextView(activity);
        option.setText(text);
        option.setTextColor(0xFFFFFFFF);
        int pad = DisplayUtils.dpToPx(activity, 10);
        option.setPadding(pad, pad / 2, pad, pad / 2);
        option.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return option;
    }

    /** Marks format index as chosen. */
    public void select(int index) {
        selectedIndex = index;
        if (formatLayout == null) {
            return;
        }
        for (int i = 0; i < formatLayout.getChildCount(); i++) {
            formatLayout.getChildAt(i).setBackgroundResource(i == index ? R.drawable.bg_cut_selected : 0);
        }
        selectedView = (TextView) formatLayout.getChildAt(index);
    }

    private void selectBitrate(int index) {
        bitrateIndex = index;
        for (int i = 0; i < bitrateLayout.getChildCount(); i++) {
            bitrateLayout.getChildAt(i).setBackgroundResource(i == index + 1 ? R.drawable.bg_cut_selected : 0);
        }
    }

    /** Writes name, format, bitrate and an output path no file or queued task holds into the bean. */
    private void applyChoice(String name) {
        String ext = CutterOptions.formatExtensions[selectedIndex];
        File dir = new File(CacheDirs.getOutputDir(), CacheDirs.getFolderName((byte) 3));
        File out = new File(dir, name + "." + ext);
        for (int n = 1; out.exists() || TaskManager.getInstance().isTaskOutput(out.getAbsolutePath()); n++) {
            out = new File(dir, name + "(" + n + ")." + ext);
        }
        bean.setOutputName(name);
        bean.setFormatIndex(selectedIndex);
        bean.setBitrateIndex(bitrateIndex);
        bean.setOutPath(out.getAbsolutePath());
        if (TextUtils.isEmpty(bean.getTitle())) {
            bean.setTitle(name);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
