package unnamed;

/**
 * Posted on EventBus when the downloaded ringtones change: state 1 = a track of categoryId was
 * downloaded, 2 = a downloaded track was removed.
 */
public class DownloadEvent {
    private final int state;
    private final String categoryId;

    public DownloadEvent(int state) {
        this(state, null);
    }

    public DownloadEvent(int state, String categoryId) {
        this.state = state;
        this.categoryId = categoryId;
    }

    public int getState() {
        return state;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
