package unnamed;

import android.text.TextUtils;

/**
 * Analytics category of a picker opened for a tool (the page label: Cutter, Merger, Mix,
 * Converter, VoiceChanger).
 */
public class PageSourceUtils {
    public static String getCategory(String pageSource) {
        return TextUtils.isEmpty(pageSource) ? "SelectPage" : pageSource + "Flow";
    }
}
