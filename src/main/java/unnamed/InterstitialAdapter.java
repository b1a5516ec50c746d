package unnamed;

/** One network's interstitial (the "nba" network has none). */
public interface InterstitialAdapter {
}
