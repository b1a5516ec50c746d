package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * The app's output folders and small file/media-store helpers around them. Output files live in
 * Music/RingtoneMaker/&lt;folder&gt;, one folder per output type: 3 MP3, 4 AAC, 5 WAV, 7 TikTok and
 * 8 Instagram downloads (6 is "all" and has no folder of its own).
 */
public class CacheDirs {

    /** Root of every output folder. */
    public static String getOutputDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/RingtoneMaker";
    }

    /** Folder name of an output type; "" for 6 (all) and unknown types. */
    public static String getFolderName(byte type) {
        switch (type) {
            case 3:
                return "MP3";
            case 4:
                return "AAC";
            case 5:
                return "WAV";
            case 7:
                return "TikTok";
            case 8:
                return "Instagram";
            default:
                return "";
        }
    }

    /** True when path names an existing, non-empty plain file. */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** Lower-case text after the last dot of a name, path or MIME subtype; "" when there is none. */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /** MIME type of an extension; null when unknown. */
    public static String getMimeType(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Media-store URI of the file at path; null when it is not indexed. mediaType 3 looks in the
     * audio table, any other value in the files table.
     */
    public static Uri getMediaUri(Context context, String path, int mediaType) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        Uri table = mediaType == 3 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(cursor);
        }
        return null;
    }

    /** The app's private cache folder, for temp files that are renamed over real ones. */
    public static String getCacheDir() {
        return com.torsavia.videotomp3.application.MyApplication.getAppContext().getCacheDir().getAbsolutePath();
    }

    /** Output folder of the audio taken from TikTok links (type 7). */
    public static String getTiktokDirectory() {
        return getOutputDir() + "/" + getFolderName((byte) 7);
    }

    /** Output folder of the audio taken from Instagram links (type 8). */
    public static String getInsDirectory() {
        return getOutputDir() + "/" + getFolderName((byte) 8);
    }

    /** True when path names an existing file (a track kept on disk rather than in the assets). */
    public static boolean isCached(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes the file at path; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** The app's own audio folder (the MP3 output folder), listed first in the picker. */
    public static String getAudioFolder() {
        return getOutputDir() + "/" + getFolderName((byte) 3);
    }

    /** The app's folder for video files (the output root; this build saves no videos). */
    public static String getVideoFolder() {
        return getOutputDir();
    }

    /** Folder the bundled music tracks are saved into once unlocked. */
    public static String getLocalMusicDir() {
        return getOutputDir() + "/LocalMusic";
    }

    /** folder/title.format, with " (n)" added to the title while that file exists. */
    public static String getOutputPath(String folder, String title, String format) {
        File out = new File(folder, title + "." + format);
        for (int n = 1; out.exists(); n++) {
            out = new File(folder, title + " (" + n + ")." + format);
        }
        return out.getAbsolutePath();
    }

    /** A path for a temporary file of this name in the cache folder. */
    public static String getTempPath(String name) {
        return new File(getCacheDir(), name).getAbsolutePath();
    }
}
