package unnamed;

import com.torsavia.videotomp3.AudioCutterNewActivity;

/**
 * The cutter's reward ad and save dialog listener. A reward unlocks what was asked for
 * (requestedAction 1 = speed, 2 = save and open): the screen's rewardAction is set, and the
 * screen applies it when playback resumes or the screen resumes. Without a reward nothing is
 * unlocked. The save dialog's confirm starts the save.
 */
public class CutCompleteListener implements AdLoader.AdLoadListener, SaveTask.Listener {
    private final AudioCutterNewActivity activity;
    /** What the pending ad would unlock: 0 none, 1 speed, 2 save and open. */
    public int requestedAction;

    public CutCompleteListener(AudioCutterNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdRewarded(int errorCode) {
    }

    @Override
    public void onUnlockConfirmed() {
        if (requestedAction != 0) {
            activity.rewardAction = requestedAction;
            requestedAction = 0;
        }
    }

    @Override
    public void onAdUnavailable() {
    }

    @Override
    public void onAdShown() {
        if (activity.player != null) {
            activity.player.pause();
        }
    }

    @Override
    public void onAdRetry() {
    }

    @Override
    public void onSave() {
        activity.saveCutResult();
    }

    @Override
    public void onUnlockRequested(int action) {
        requestReward(activity, action);
    }

    /** Shows the cutter's reward ad for action (1 speed, 2 save and open), if one is loaded. */
    public static void requestReward(AudioCutterNewActivity activity, int action) {
        AdLoader loader = activity.adLoader;
        if (loader == null || !loader.isReady()) {
            ToastUtils.show("No ad is available right now. Please try again later.");
            return;
        }
        if (loader.rewardListener instanceof CutCompleteListener) {
            ((CutCompleteListener) loader.rewardListener).requestedAction = action;
        }
        loader.show(activity);
    }
}
