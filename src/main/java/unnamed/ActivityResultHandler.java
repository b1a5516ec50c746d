package unnamed;

import android.content.Intent;

/** Sees every activity result of the screen that holds it (set while a pick is running). */
public interface ActivityResultHandler {
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
