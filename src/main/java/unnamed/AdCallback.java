package unnamed;

/** Events of a full-screen (splash) ad. */
public interface AdCallback {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdClicked();
}
