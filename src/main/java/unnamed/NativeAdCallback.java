package unnamed;

import com.torsavia.videotomp3.format.AudioFormatSaveActivity;

/**
 * Hears the native-ad pool on a result page: 0 = the converter's save page shows a newly loaded
 * ad in its ad slot while the slot is bound.
 */
public class NativeAdCallback implements AdLoadCallback<NativeAd> {
    private final AudioFormatSaveActivity activity;
    private final int which;

    public NativeAdCallback(AudioFormatSaveActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        if (which != 0 || activity.isFinishing() || activity.adsRemoved || !activity.adShown || ad == null) {
            return;
        }
        if (activity.nativeAd != null && activity.nativeAd != ad) {
            activity.nativeAd.release();
        }
        activity.nativeAd = ad;
        activity.showAd(ad);
    }
}
