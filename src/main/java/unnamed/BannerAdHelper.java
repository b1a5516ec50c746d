package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

/** Shows a banner ad in a container (nothing while the ad network fills no banner). */
public class BannerAdHelper {

    /** Google's published sample banner unit; the app's own unit id is not in the tree. */
    private static final String BANNER_AD_UNIT = "ca-app-pub-3940256099942544/6300978111";
    private AdSlot slot;

    /** Loads a banner slot (adcool "nba" network) for the container; an available banner is put in at once. */
    public void show(Activity activity, final ViewGroup container, final Runnable onShown) {
        if (activity == null || container == null || AdThreadUtils.isAdFree()) {
            return;
        }
        if (slot == null) {
            slot = new com.torsavia.adcool.banner.AdProvider().createBannerSlot(activity, BANNER_AD_UNIT);
            slot.load(AdSizeProvider.getInstance().getBannerSize(activity), new AdSlot.AdSlotListener() {
                @Override
                public void onAdFailed(AdSlot failed) {
                    // Dropped, so the next show (next resume) asks again.
                    if (slot == failed) {
                        slot.destroy();
                        slot = null;
                    }
                }

                @Override
                public void onAdClicked(AdSlot clicked) {
                }
            });
        }
        if (slot != null && slot.isAvailable()) {
            slot.attachToParent(container);
            AdSizeProvider.getInstance().setBannerContainer(container);
            if (onShown != null) {
                onShown.run();
            }
        }
    }

    public void release(ViewGroup container) {
        if (slot != null) {
            slot.destroy();
            slot = null;
        }
        if (container != null && AdSizeProvider.getInstance().getBannerContainer() == container) {
            AdSizeProvider.getInstance().setBannerContainer(null);
        }
    }
}
