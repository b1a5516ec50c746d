package unnamed;

import android.app.Dialog;
import android.view.View;

import com.torsavia.videotomp3.utils.widget.SpeedSeekBar;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Buttons of the cutter's speed panel: close, confirm, and a 0.1 step down or up. Confirm hands
 * the chosen speed to the dismiss callback, which applies it or asks for the unlock first.
 */
public class SpeedDialogListener implements View.OnClickListener {
    private final SpeedDialogState state;
    private final SpeedDismissCallback callback;
    private final boolean unlocked;

    public SpeedDialogListener(SpeedDialogState state, SpeedDismissCallback callback, boolean unlocked) {
        this.state = state;
        this.callback = callback;
        this.unlocked = unlocked;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = (Dialog) state.holder;
        SpeedSeekBar bar = (SpeedSeekBar) state.target;
        int id = v.getId();
        if (id == R.id.img_close) {
            dialog.dismiss();
        } else if (id == R.id.img_right) {
            dialog.dismiss();
            callback.onSpeedSelected(bar.getCustomProgress(), unlocked);
        } else if (id == R.id.iv_minus) {
            bar.setCustomProgress(Math.round((bar.getCustomProgress() - 0.1f) * 10) / 10f);
        } else if (id == R.id.iv_add) {
            bar.setCustomProgress(Math.round((bar.getCustomProgress() + 0.1f) * 10) / 10f);
        }
    }
}
