package unnamed;

import android.widget.SeekBar;

import com.torsavia.videotomp3.utils.widget.SpeedSeekBar;

/**
 * State of the cutter's speed panel: holder is the dialog (or, for the bar listener, the panel's
 * state), target the speed bar (or the dismiss callback), speed the value shown. As the bar's
 * listener it keeps speed up to date.
 */
public class SpeedDialogState implements SpeedSeekBar.ProgressChangeListener {
    public float speed;
    public Object holder;
    public Object target;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCustomProgressChanged(SeekBar seekBar, float progress, boolean fromUser) {
        speed = progress;
        if (holder instanceof SpeedDialogState) {
            ((SpeedDialogState) holder).speed = progress;
        }
    }
}
