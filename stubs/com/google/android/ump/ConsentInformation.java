// Stand-in for UMP's ConsentInformation: the consent status update always answers "not required",
// after which ads may be requested.
package com.google.android.ump;

import android.app.Activity;

/**
 * Reports success at once, never failure, unlike UMP, which fetches the status over the network.
 */
public class ConsentInformation {

    static final ConsentInformation INSTANCE = new ConsentInformation();

    private boolean updated;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        updated = true;
        if (success != null) {
            success.onConsentInfoUpdateSuccess();
        }
    }

    public boolean canRequestAds() {
        return updated;
    }
}
