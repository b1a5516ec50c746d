package unnamed;

import android.content.Context;
import android.view.View;

/** One network's banner: loads, then hands out its view. */
public interface BannerAdapter {
    void destroy();

    View getView(Context context, int scaledWidth, int height);

    void loadAd(AdLoadListener listener);

    interface AdLoadListener {
        void onAdLoaded(BannerAdapter adapter);

        void onAdLoadFailed(BannerAdapter adapter);
    }
}
