/*
 * Shows a bottom-anchored dialog for choosing a playback speed, either from five preset options or
 * from a custom seek bar, and reports every change to a SpeedListener. The dialog and its views
 * are built once, on the first call to show, and reused afterwards. Preset taps and seek bar moves
 * both end in the same steps: store the speed, highlight the matching preset, and notify the
 * listener. The speed sent to the listener is always read back from the seek bar, so the bar is
 * the single source of the reported value.
 */
package com.torsavia.videotomp3.player;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.utils.widget.SpeedSeekBar;

import java.util.ArrayList;

import ringtone.maker.mp3.cutter.audio.R;

public class PlaybackSpeedDialog {

    private final Context context;
    private AlertDialog dialog;
    private View contentView;
    /**
     * Preset speeds; each index matches the tag set on the preset option view at that position in
     * show.
     */
    private final float[] SPEEDS = new float[]{0.5f, 0.75f, 1.0f, 1.5f, 2.0f};
    /**
     * Last known speed; it is overwritten with the seek bar's value whenever the listener is
     * notified.
     */
    private float speed;
    /**
     * Null until the first show, which lets applySpeed return early if it is called before the
     * views exist.
     */
    private ArrayList<TextView> speedOptions;
    private SpeedSeekBar speedSeekBar;

    private final SpeedListener listener;

    private final View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.a2y:
                case R.id.a2z:
                case R.id.a30:
                case R.id.a31:
                case R.id.a32:
                    // The tag is the index into SPEEDS assigned in show, so the bounds check
                    // guards against a view with a wrong tag.
                    final int position = (Integer) v.getTag();
                    if (position >= 0 && position < SPEEDS.length) {
                        if (speedSeekBar != null) {
                            speed = SPEEDS[position];
                            applySpeed(speed);
                            speedSeekBar.setCustomProgress(speed);
                            notifySpeedChanged(listener);
                        }
                    }
                    break;
                case R.id.li:
                    if (speedSeekBar != null) {
                        // Passes -1.0f to calcCustomProgress and applies the result, giving the
                        // bar a step relative to its current position.
                        speedSeekBar.setCustomProgress(speedSeekBar.calcCustomProgress(-1.0f));
                    }
                    break;
                case R.id.kl:
                    if (speedSeekBar != null) {
                        speedSeekBar.setCustomProgress(speedSeekBar.calcCustomProgress(1.0f));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final SpeedSeekBar.ProgressChangeListener seekListener = new SpeedSeekBar.ProgressChangeListener() {
        @Override
        public void onCustomProgressChanged(SeekBar seekBar, float speed, boolean fromUser) {
            // Qualified with the outer class because the parameter named speed hides the field.
            PlaybackSpeedDialog.this.speed = speed;
            applySpeed(speed);
            notifySpeedChanged(listener);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public PlaybackSpeedDialog(Context context, SpeedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // Highlights the preset option that matches the given speed, if any
    private void applySpeed(float speed) {
        if (speedOptions == null) {
            return;
        }
        int matchedIndex = -1;
        for (int i = 0; i < SPEEDS.length; i++) {
            if (Float.compare(speed, SPEEDS[i]) == 0) {
                matchedIndex = i;
                break;
            }
        }
        for (int i = 0; i < speedOptions.size(); i++) {
            TextView textView = speedOptions.get(i);
            if (textView != null) {
                boolean select = i == matchedIndex;
                textView.setBackgroundResource(select ? R.drawable.cu : R.drawable.cy);
                textView.setTextColor(select ? context.getResources().getColor(R.color.fh) : context.getResources().getColor(R.color.j1));
            }
        }
    }

    private void notifySpeedChanged(SpeedListener listener) {
        // Replaces the field with the bar's own value before notifying, so the bar must already
        // exist; both callers only run after show has created it.
        speed = speedSeekBar.getCustomProgress();
        if (listener != null) {
            listener.onSpeedChanged(speed);
        }
    }

    public void show(float speed) {
        this.speed = speed;
        // Builds the dialog only once; later calls skip straight to showing it and setting the
        // seek bar.
        if (dialog == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.c5, null, true);
            dialog = new AlertDialog.Builder(context).setCustomTitle(null).setView(contentView).create();

            Window window = dialog.getWindow();

            // Zero decor padding, full width, bottom gravity and a transparent background together
            // make the dialog sit as a sheet along the bottom edge of the screen.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.windowAnimations = R.style.fn;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            speedSeekBar = (SpeedSeekBar) contentView.findViewById(R.id.wy);
            // The listener is set after setOffset, whose setMax reports the old progress, so opening
            // the dialog does not change the speed.
            speedSeekBar.setOffset(10);
            speedSeekBar.setProgressChangeListener(seekListener);

            speedOptions = new ArrayList<TextView>();

            TextView tv1 = (TextView) contentView.findViewById(R.id.a2y);
            tv1.setTag(0);
            tv1.setOnClickListener(optionClickListener);
            speedOptions.add(tv1);

            TextView tv2 = (TextView) contentView.findViewById(R.id.a2z);
            tv2.setTag(1);
            tv2.setOnClickListener(optionClickListener);
            speedOptions.add(tv2);

            TextView tv3 = (TextView) contentView.findViewById(R.id.a30);
            tv3.setTag(2);
            tv3.setOnClickListener(optionClickListener);
            speedOptions.add(tv3);

            TextView tv4 = (TextView) contentView.findViewById(R.id.a31);
            tv4.setTag(3);
            tv4.setOnClickListener(optionClickListener);
            speedOptions.add(tv4);

            TextView tv5 = (TextView) contentView.findViewById(R.id.a32);
            tv5.setTag(4);
            tv5.setOnClickListener(optionClickListener);
            speedOptions.add(tv5);

            contentView.findViewById(R.id.li).setOnClickListener(optionClickListener);
            contentView.findViewById(R.id.kl).setOnClickListener(optionClickListener);
        }
        dialog.show();

        // Set after dialog.show() so that each opening moves the bar to the caller's speed,
        // including on reuse.
        speedSeekBar.setCustomProgress(this.speed);
    }

    public interface SpeedListener {
        void onSpeedChanged(float speed);
    }
}
