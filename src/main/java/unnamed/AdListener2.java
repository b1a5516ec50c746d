/*
 * Callbacks for an ad click, an error code, or loaded view.
 */
package unnamed;

import android.view.View;

public interface AdListener2 {
    void onAdClicked();

    void onAdError(int error);

    void onAdLoaded(View adView);
}
