package unnamed;

import android.content.Context;

/** One ad network's factory of ad objects (adcool's AdProvider is the "nba" one). */
public interface AdNetworkFactory {
    NativeAdAdapter createNativeAdAdapter(Context context, String adUnit);

    AdSlot createBannerSlot(Context context, String adUnit);

    BannerAdapter createBannerAdapter(Context context, String adUnit, boolean adaptive);

    InterstitialAdapter createInterstitialAdapter(Context context, String adUnit);

    String getNetworkName();
}
