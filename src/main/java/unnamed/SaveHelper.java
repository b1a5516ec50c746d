package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * A file write waiting for storage access: request 52133 (Android 11+ write request) comes back
 * through onSaveResult and runs the write again when granted; request 52131 (folder grant on
 * older versions) goes to resultHandler with its intent.
 */
public class SaveHelper {
    /** Receives the folder-grant result (request 52131). */
    public interface ResultHandler {
        void handleResult(Intent data, int resultCode);
    }

    public ResultHandler resultHandler;
    private final Runnable retry;

    public SaveHelper(Runnable retry, ResultHandler resultHandler) {
        this.retry = retry;
        this.resultHandler = resultHandler;
    }

    public void onSaveResult(Activity activity, int resultCode) {
        if (resultCode == Activity.RESULT_OK && retry != null && !activity.isFinishing()) {
            retry.run();
        }
    }
}
