package unnamed;

/** What the rate dialog reports back to the app. */
public interface RateCallback {
    void logEvent(String category, String action, String label);

    /** Five stars: the store page was opened. */
    void onReview();

    /** One to four stars: the user may say what is wrong. */
    void onFeedback();

    void onCancel(int type);

    void onDismiss(int type);

    void onError(Exception e);
}
