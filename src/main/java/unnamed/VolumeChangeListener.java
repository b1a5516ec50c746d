/*
 * Applies a volume picked in the cutter to three places: the cut controller's bean, the percentage
 * label and the preview player. It returns at once while the controller is null, and it skips the
 * label or the player while either is null.
 */
package unnamed;

import com.torsavia.videotomp3.AudioCutterNewActivity;

/** Applies the volume chosen in the cutter's volume panel (kind 4) to the bean, label and preview. */
public class VolumeChangeListener implements EffectDialogHelper.EffectListener {
    private final AudioCutterNewActivity activity;
    private final int type;

    public VolumeChangeListener(AudioCutterNewActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onEffectChosen(float volume, float unused) {
        if (activity.cutController == null) {
            return;
        }
        activity.cutController.bean.volume = volume;
        if (activity.volumeText != null) {
            // The volume is a ratio and the label shows it as a rounded percentage, so 1.5 is
            // shown as 150%.
            activity.volumeText.setText(Math.round(volume * 100) + "%");
        }
        if (activity.player != null) {
            activity.player.setVolume(volume);
        }
    }
}
