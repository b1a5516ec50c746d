package unnamed;

/**
 * Small posted jobs of the editor screens, chosen by number: 2 prepares a VoicePlayer
 * (first object) and reports to its PrepareCallback (second object).
 */
public class ViewRunnable implements Runnable {
    private final int which;
    private final Object first;
    private final Object second;

    public ViewRunnable(int which, Object first, Object second) {
        this.which = which;
        this.first = first;
        this.second = second;
    }

    /** The second object (the cutter's cut request for kind 3). */
    public Object getSecond() {
        return second;
    }

    @Override
    public void run() {
        switch (which) {
            case 3:
                // Cutter: an in-editor cut finished (first the screen, second its CutRequest).
                CutTask.onCutFinished((com.torsavia.videotomp3.AudioCutterNewActivity) first, (CutRequest) second);
                break;
            case 5: {
                // Cutter guide: the scroll did not report the target offset; go on anyway.
                androidx.core.widget.NestedScrollView scrollView = (androidx.core.widget.NestedScrollView) first;
                scrollView.setOnScrollChangeListener((androidx.core.widget.NestedScrollView.OnScrollChangeListener) null);
                ((Runnable) second).run();
                break;
            }
            case 6: {
                // Cutter guide: point the bubble's arrow (first) at the centre of the anchor (second).
                android.view.View arrow = (android.view.View) first;
                android.view.View anchor = (android.view.View) second;
                int[] arrowLoc = new int[2];
                int[] anchorLoc = new int[2];
                arrow.getLocationOnScreen(arrowLoc);
                anchor.getLocationOnScreen(anchorLoc);
                arrow.setTranslationX(anchorLoc[0] + anchor.getWidth() / 2f - (arrowLoc[0] + arrow.getWidth() / 2f));
                break;
            }
            case 2:
                ((VoicePlayer) first).prepare((VoicePlayer.PrepareCallback) second);
                break;
            default:
                break;
        }
    }
}
