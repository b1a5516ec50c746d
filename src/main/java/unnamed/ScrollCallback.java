package unnamed;

import com.torsavia.videotomp3.AudioCutterNewActivity;

/** Shows a guide step again once the cutter's scroll view reached the bottom. */
public class ScrollCallback implements Runnable {
    private final AudioCutterNewActivity activity;
    private final int step;
    private final int type;
    private boolean done;

    public ScrollCallback(AudioCutterNewActivity activity, int step, int type) {
        this.activity = activity;
        this.step = step;
        this.type = type;
    }

    @Override
    public void run() {
        // Runs once, whether the scroll listener or the fallback comes first.
        if (done || activity.isFinishing()) {
            return;
        }
        done = true;
        activity.showGuideStep(step, true);
    }
}
