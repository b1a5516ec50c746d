/*
 * Returns "IAP_1" only on the first call for a non-pro user, storing the current time and moving
 * the stored state from 0 to 1. Pro users and later calls get an empty string.
 */
package unnamed;

public class IapPromo {
    private static final String PROMO_TIME_KEY = "b4bU6lg9t";
    private static final String PROMO_STATE_KEY = "xe1U6mk0t";

    public static String getFirstPurchasePromo() {
        if (ProFeatures.isPro()) {
            return "";
        }
        Prefs.ensureLong(PROMO_TIME_KEY, -1L);
        int promoState = Prefs.getInt(PROMO_STATE_KEY, 0);
        if (promoState == 0) {
            Prefs.putLong(PROMO_TIME_KEY, System.currentTimeMillis());
            Prefs.putInt(PROMO_STATE_KEY, 1);
            return "IAP_1";
        }
        return "";
    }
}
