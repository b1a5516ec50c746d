package unnamed;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

/**
 * This interface allows clients to check the consent status of their users and respond accordingly.
 */
public interface ConsentInformation {
    /**
     * Listener for the success of the {@link #requestConsentInfoUpdate} method.
     */
    public interface ConsentInfoUpdateSuccessListener {
        /**
         * Takes no arguments and reports nothing beyond completion.
         */
        public void onConsentInfoUpdateSuccess();
    }

    /**
     * Listener for the failure of the {@link #requestConsentInfoUpdate} method.
     */
    public interface ConsentInfoUpdateFailureListener {
        /**
         * formError is annotated non-null, so implementations need not null-check it.
         */
        public void onConsentInfoUpdateFailure(@RecentlyNonNull FormError formError);
    }

    /**
     * The ConsentStatus enumeration lists the possible consent statuses.
     */
    public enum ConsentStatus {
        /**
         * UNKNOWN is declared first, so its ordinal is 0; reordering the constants changes every
         * ordinal.
         */
        @RecentlyNonNull UNKNOWN,

        @RecentlyNonNull NOT_REQUIRED,

        @RecentlyNonNull REQUIRED,
    }

    /**
     * Requests the consent information.
     *
     * @param activity The activity that makes this consent request.
     * @param debugSettings The settings for this request.
     * @param successListener Will be called when the request has completed successfully.
     * @param failureListener Will be called if the request fails.
     */
    void requestConsentInfoUpdate(
            @RecentlyNonNull Activity activity,
            @RecentlyNonNull ConsentDebugSettings debugSettings,
            @RecentlyNonNull ConsentInfoUpdateSuccessListener successListener,
            @RecentlyNonNull ConsentInfoUpdateFailureListener failureListener);

}
