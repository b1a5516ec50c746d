package unnamed;

import android.widget.SeekBar;

import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

/**
 * Seek bars of the voice changer, chosen by number: 0 is the playback position; n &gt; 0 is the
 * slider of control n-1 of the current preset, whose position is kept per preset and applied to
 * the engine when the finger lifts.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final AudioChangerActivity activity;
    private final int which;

    public SeekBarListener(AudioChangerActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (which == 0) {
            if (fromUser && activity.playProgressText != null) {
                activity.playProgressText.setText(FormatUtils.formatTime(progress, false));
            }
            return;
        }
        int index = which - 1;
        if (fromUser && index < activity.controlValues.length) {
            activity.controlValues[index] = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (which == 0) {
            if (activity.audioEditor != null) {
                activity.audioEditor.seekTo(seekBar.getProgress());
            }
            return;
        }
        // Keep the positions of this preset, then apply them (applyEffect reads them back).
        activity.savedValues.put(activity.currentPreset.id, activity.controlValues.clone());
        activity.applyEffect(activity.currentPreset, true, Prefs.getBoolean("kmgJSgyY", false));
    }
}
