package unnamed;

import com.torsavia.videotomp3.NewMainActivity;

/**
 * Home-screen task posted to the main thread; 2 = the ad area changed: the home tab is refreshed
 * (its layout and the mini player position follow).
 */
public class HomeRunnable implements Runnable {

    private final NewMainActivity activity;
    private final int action;

    public HomeRunnable(NewMainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 2 || activity.isFinishing()) {
            return;
        }
        HomeFragment fragment = activity.homeFragment;
        if (fragment != null && fragment.isActive()) {
            fragment.refresh();
        }
    }
}
