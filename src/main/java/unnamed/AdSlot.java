package unnamed;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdSize;

/** A banner place that loads its ad and can be put into a parent view. */
public interface AdSlot {
    boolean isAvailable();

    void attachToParent(ViewGroup parent);

    void destroy();

    ViewParent getParent();

    void load(AdSize adSize, AdSlotListener listener);

    interface AdSlotListener {
        void onAdFailed(AdSlot slot);

        void onAdClicked(AdSlot slot);
    }
}
