package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.merge.CustomTextProgress;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The merger's "Advanced" dialog: no fade, a fade at each join (type 101) or an overlapping
 * crossfade between files (type 102), with its length on a slider counted in tenths of a second.
 */
public class FadeSettingsDialog {
    public static final int TYPE_FADE = 101;
    public static final int TYPE_OVERLAP = 102;
    /** Slider default, in tenths of a second. */
    private static final int DEFAULT_PROGRESS = 20;

    private AlertDialog dialog;

    /**
     * @param type        current type: 101, 102, anything else for none
     * @param start       current length in seconds, or -1
     * @param minDuration shortest file in milliseconds; the length must stay below it
     */
    public void show(Context context, int type, float start, long minDuration, final OnFadeSelectedListener listener) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_merge_fade, null);
        final RadioGroup group = view.findViewById(R.id.rg_merge_fade);
        final CustomTextProgress slider = view.findViewById(R.id.sb_merge_fade);
        // Below the shortest file: 2500 ms allows at most 2.4 s.
        int max = slider.getMax();
        if (minDuration > 0) {
            max = (int) Math.max(1, Math.min(max, (minDuration - 1) / 100));
            slider.setMax(max);
        }
        int progress = start > 0 ? Math.round(start * 10) : DEFAULT_PROGRESS;
        slider.setProgress(Math.min(progress, max));
        if (type == TYPE_FADE) {
            group.check(R.id.rb_merge_fade_crossfade);
        } else if (type == TYPE_OVERLAP) {
            group.check(R.id.rb_merge_fade_overlap);
        } else {
            group.check(R.id.rb_merge_fade_none);
        }
        slider.setEnabled(group.getCheckedRadioButtonId() != R.id.rb_merge_fade_none);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                slider.setEnabled(checkedId != R.id.rb_merge_fade_none);
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.merge_fade_title)
                .setView(view)
                .setNegativeButton(R.string.merge_fade_cancel, null)
                .setPositiveButton(R.string.merge_fade_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener == null) {
                            return;
                        }
                        int checked = group.getCheckedRadioButtonId();
                        if (checked == R.id.rb_merge_fade_crossfade) {
                            listener.onFadeSelected(slider.getProgress() / 10f, TYPE_FADE);
                        } else if (checked == R.id.rb_merge_fade_overlap) {
                            listener.onFadeSelected(slider.getProgress() / 10f, TYPE_OVERLAP);
                        } else {
                            listener.onFadeSelected(-1, 0);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public interface OnFadeSelectedListener {
        /** duration in seconds, or -1 with no fade. */
        void onFadeSelected(float duration, int type);
    }
}
