package unnamed;

import android.app.Activity;

/** One network's native (or native full-screen) ad. */
public interface NativeAdAdapter {
    void setCallback(Callback callback);

    void show(Activity activity);

    void destroy();

    /** Events of the ad; every one is optional. */
    interface Callback {
        default void onAdShown() {
        }

        default void onAdClosed() {
        }

        default void onAdClicked() {
        }
    }
}
