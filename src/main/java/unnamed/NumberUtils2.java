package unnamed;

import java.util.Random;

/**
 * Lenient number parsing and small array helpers.
 */
public class NumberUtils2 {

    /** value as int, or def when it is null or not a number. */
    public static int parseInt(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** value as long, or def when it is null or not a number. */
    public static long parseLong(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Shuffles the array in place (Fisher-Yates) and returns it. */
    public static Integer[] shuffle(Integer[] values) {
        Random random = new Random();
        for (int i = values.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            Integer t = values[i];
            values[i] = values[j];
            values[j] = t;
        }
        return values;
    }

    /** Shows a drawable resource in the image view. */
    public static void setImage(android.widget.ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    /** Byte count as text with one decimal: "512 B", "1.5 KB", "3.2 MB", "1.1 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.ENGLISH, "%.1f %s", value, units[unit]);
    }
}
