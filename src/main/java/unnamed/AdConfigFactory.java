package unnamed;

import com.torsavia.adcool.banner.AdProvider;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Ad configuration of one placement: its ad unit ids in the order to try and the network that
 * serves them (adcool's "nba" network, AdMob).
 */
public class AdConfigFactory {
    private final String adUnitId;

    private AdConfigFactory(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static AdConfigFactory create(String adUnitId) {
        return new AdConfigFactory(adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** A fresh queue each call; loaders consume it. */
    public Queue<String> getAdUnitIds() {
        Queue<String> ids = new LinkedList<>();
        ids.add(adUnitId);
        return ids;
    }

    public AdNetworkFactory getNetwork() {
        return new AdProvider();
    }
}
