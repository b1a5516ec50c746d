package unnamed;

import com.torsavia.videotomp3.NewMainActivity;

/**
 * Result of the "OutputCover" unlock on the home screen (the number is the build's callback id):
 * unless the dialog was dismissed, the cover chosen for the output (coverPath) is applied.
 */
public class CoverCallback implements UnlockAdDialog.AdResultListener {

    private final NewMainActivity activity;
    private final int id;

    public CoverCallback(NewMainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onResult(boolean adDismissed, boolean proAccess, boolean adCompleted) {
        // adDismissed: the dialog was closed without unlocking; every other result grants access
        // (already unlocked or Pro, ad watched, unlock confirmed).
        if (activity.isFinishing() || adDismissed) {
            return;
        }
        HomeFragment fragment = activity.homeFragment;
        if (fragment != null && fragment.isActive() && fragment.ctrl != null) {
            fragment.ctrl.setCoverSource(activity.coverPath);
        }
    }
}
