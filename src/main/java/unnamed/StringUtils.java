package unnamed;

import java.util.Locale;

/**
 * Small text formatting helpers.
 */
public class StringUtils {

    /** Byte count as "512 B", "1.5 KB", "3.2 MB" or "1.1 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes / 1024.0;
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.1f %s", value, units[unit]);
    }

    /** The parts joined in order (null parts are left out). */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** text with the ellipsis appended, unless it already ends with it (progress messages). */
    public static String appendEllipsis(String text, String ellipsis) {
        if (text == null) {
            return ellipsis;
        }
        return text.endsWith(ellipsis) ? text : text + ellipsis;
    }
}
