package unnamed;

import com.torsavia.videotomp3.split.AudioSplitSaveActivity;

import java.lang.ref.WeakReference;

/** One load of the split result list; the page is held weakly so a slow load cannot leak it. */
public class SplitLoadRequest {
    /** Number of loads made before this one for the same page (0 for the first). */
    public final int attempt;
    public WeakReference<AudioSplitSaveActivity> activityRef;

    public SplitLoadRequest(int attempt) {
        this.attempt = attempt;
    }
}
