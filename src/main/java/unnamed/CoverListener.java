package unnamed;

import com.torsavia.videotomp3.format.AudioFormatSaveActivity;

/**
 * The "OutputCover" ad of the converter's save page (3): once the ad was watched, closed, or
 * could not be had, the picked cover is applied.
 */
public class CoverListener implements AdLoader.AdLoadListener {
    private final AudioFormatSaveActivity activity;
    private final int which;

    public CoverListener(AudioFormatSaveActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    private void applyCover() {
        if (which == 3 && !activity.isFinishing()) {
            activity.loadCover();
        }
    }

    @Override
    public void onAdRewarded(int errorCode) {
        applyCover();
    }

    @Override
    public void onUnlockConfirmed() {
        applyCover();
    }

    @Override
    public void onAdUnavailable() {
        applyCover();
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdRetry() {
    }
}
