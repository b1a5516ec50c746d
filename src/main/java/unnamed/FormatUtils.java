package unnamed;

import java.util.Locale;

/**
 * Text formatting of times and durations given in milliseconds.
 */
public class FormatUtils {

    /**
     * "mm:ss" (or "h:mm:ss" from one hour on); with withTenths a tenth of a second is appended,
     * e.g. 65300 ms gives "01:05.3".
     */
    public static String formatTime(long ms, boolean withTenths) {
        if (ms < 0) {
            ms = 0;
        }
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        String text;
        if (hours > 0) {
            text = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        if (withTenths) {
            text = text + "." + (ms % 1000) / 100;
        }
        return text;
    }

    public static String formatTime(long ms) {
        return formatTime(ms, false);
    }

    /** Duration as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long ms) {
        return formatTime(ms, false);
    }

    /** Sends one file to another app (ACTION_SEND) with an optional text. */
    public static void share(android.content.Context context, String path, String mimeType, String text) {
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(android.content.Intent.EXTRA_STREAM,
                    com.torsavia.videotomp3.ShareProvider.getUriForFile(new java.io.File(path)));
            if (text != null && text.length() > 0) {
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            }
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(android.content.Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends several files to another app (ACTION_SEND_MULTIPLE). */
    public static void shareAll(android.content.Context context, java.util.Collection<String> paths, String mimeType) {
        try {
            java.util.ArrayList<android.net.Uri> uris = new java.util.ArrayList<>();
            for (String path : paths) {
                uris.add(com.torsavia.videotomp3.ShareProvider.getUriForFile(new java.io.File(path)));
            }
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            intent.setType(mimeType);
            intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(android.content.Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens a file in an app the user picks (ACTION_VIEW). */
    public static void openWith(android.content.Context context, String path, String mimeType) {
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(com.torsavia.videotomp3.ShareProvider.getUriForFile(new java.io.File(path)), mimeType);
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(android.content.Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** number followed by suffix, appended to sb; returns the whole text, e.g. 2, "X" gives "2X". */
    public static String append(int number, String suffix, StringBuilder sb) {
        return sb.append(number).append(suffix).toString();
    }

    /** Copies the content at uri into the file at path; false when anything fails. */
    public static boolean copyToFile(android.content.Context context, android.net.Uri uri, String path) {
        java.io.InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            FileNameUtils.writeStream(in, new java.io.File(path), null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileNameUtils.closeQuietly(in);
        }
    }
}
