/*
 * Builds and shows a bottom-anchored dialog that edits either the cutter's volume or its two fade
 * lengths, chosen by the view's tag. The seek bars are loaded from the bean, and one shared
 * listener keeps the labels in step while the user drags. The confirm icon dismisses the dialog
 * and then sends the values to the listener, converted back into the bean's units. The close icon
 * only dismisses.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.bean.AudioCutterBean;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The cutter's volume and fade panels: a bottom dialog around the given view (tag "volume" or
 * "fade"). Volume runs 0..300 %, each fade 0..10 s; confirm hands the values to the listener.
 */
public class EffectDialogHelper {

    /** Receives the chosen values: volume (a, 1 = unchanged), or fade in and out ms (a, b). */
    public interface EffectListener {
        void onEffectChosen(float a, float b);
    }

    public static AlertDialog show(Activity activity, View view, AudioCutterBean bean, EffectListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // Any tag other than "volume", including none, selects the fade layout, so the view must
        // then contain the fade ids.
        boolean volume = "volume".equals(view.getTag());
        SeekBar first = (SeekBar) view.findViewById(volume ? R.id.volume_seek_bar : R.id.fade_in_seek_bar);
        TextView firstText = (TextView) view.findViewById(volume ? R.id.tv_volume_value : R.id.tv_fade_in_value);
        // In volume mode the second bar and label stay null, and every use of them is reached only
        // when volume is false.
        SeekBar second = volume ? null : (SeekBar) view.findViewById(R.id.fade_out_seek_bar);
        TextView secondText = volume ? null : (TextView) view.findViewById(R.id.tv_fade_out_value);
        if (volume) {
            // The max is set before the progress because SeekBar clamps progress to its current
            // max. For example, a volume of 1.5 becomes 150 and shows "150%".
            first.setMax(300);
            first.setProgress(Math.round(bean.volume * 100));
            firstText.setText(first.getProgress() + "%");
        } else {
            first.setMax(100);
            second.setMax(100);
            // Milliseconds are divided down to tenths of a second and truncated: 2550 ms gives 25
            // and shows "2.5s". Anything above 10000 ms is clamped to 100.
            first.setProgress((int) (bean.fadeIn / 100));
            second.setProgress((int) (bean.fadeOut / 100));
            firstText.setText(first.getProgress() / 10f + "s");
            secondText.setText(second.getProgress() / 10f + "s");
        }
        // One listener serves both bars and tells them apart by identity, because in fade mode
        // first is the fade-in bar.
        SeekBar.OnSeekBarChangeListener textUpdater = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (volume) {
                    firstText.setText(progress + "%");
                } else if (seekBar == first) {
                    firstText.setText(progress / 10f + "s");
                } else {
                    secondText.setText(progress / 10f + "s");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        first.setOnSeekBarChangeListener(textUpdater);
        if (second != null) {
            second.setOnSeekBarChangeListener(textUpdater);
        }
        view.findViewById(R.id.img_close).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.img_right).setOnClickListener(v -> {
            dialog.dismiss();
            if (volume) {
                // Progress 150 is sent as 1.5. The second argument is unused for volume.
                listener.onEffectChosen(first.getProgress() / 100f, 0);
            } else {
                // Tenths are converted back to milliseconds: 25 becomes 2500 ms.
                listener.onEffectChosen(first.getProgress() * 100f, second.getProgress() * 100f);
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is stretched to full width, pinned to the bottom and given a transparent
            // background, so only the view's own background shows.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
}
