package unnamed;

import android.content.Intent;

/**
 * Receives activity results of a result page (cover picks, storage grants).
 */
public interface SaveResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResult(Intent data, int resultCode);
}
