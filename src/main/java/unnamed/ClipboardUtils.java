/*
 * Reads clipboard text for callers that want a plain string, turning no clipboard service, no
 * clip, an empty clip or any failure into "" rather than null.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard access.
 */
public class ClipboardUtils {

    /** Text of the clipboard's first item, trimmed; "" when there is none. */
    public static String getClipboardText(Context context) {
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager == null || !manager.hasPrimaryClip()) {
                return "";
            }
            ClipData clip = manager.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return "";
            }
            // coerceToText also yields text for non-text items such as a URI, so only the first
            // item is ever read.
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            return text == null ? "" : text.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
