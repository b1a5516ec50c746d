package unnamed;

import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

/**
 * Callbacks of the voice changer screen: the player's prepare result fills the editor, and the
 * "VoiceEffectsAd" unlock (reward watched or Pro) clears the pro badge and saves the effect.
 */
public class ChangerCallback implements VoicePlayer.PrepareCallback, UnlockAdDialog.AdResultListener {
    private final AudioChangerActivity activity;

    public ChangerCallback(AudioChangerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(boolean ready) {
        AudioChangerActivity.showEditorInfo(activity, ready);
    }

    @Override
    public void onResult(boolean adDismissed, boolean proAccess, boolean adCompleted) {
        if (activity.isFinishing() || !(proAccess || adCompleted)) {
            return;
        }
        activity.onVisibilityChanged(true);
    }
}
