package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the app's small HTTP client (plain HttpURLConnection): builds requests and
 * cancels running ones by tag.
 */
public class NetManager {
    private static final NetManager instance = new NetManager();

    private final List<NetRequest> running = new ArrayList<>();

    public static NetManager manager() {
        return instance;
    }

    public static DownloadRequest builder() {
        return new DownloadRequest();
    }

    synchronized void add(NetRequest request) {
        running.add(request);
    }

    synchronized void remove(NetRequest request) {
        running.remove(request);
    }

    /** Cancels every running request with this tag; their callbacks are not called any more. */
    public synchronized void cancelByTag(String tag) {
        if (tag == null) {
            return;
        }
        for (NetRequest request : new ArrayList<>(running)) {
            if (tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }
}
