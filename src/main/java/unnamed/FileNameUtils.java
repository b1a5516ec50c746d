package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and file-name helpers.
 */
public class FileNameUtils {

    /** Receives the number of bytes written so far. */
    public interface ProgressListener {
        void onProgress(long written);
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** Copies src over dest; false when anything fails. */
    public static boolean copyFile(File src, File dest) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            writeStream(in, dest, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the stream into dest (parent folders are made), reporting progress if a listener is
     * given. The input stream is not closed.
     */
    public static void writeStream(InputStream in, File dest, ProgressListener listener) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[16 * 1024];
            long written = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (listener != null) {
                    listener.onProgress(written);
                }
            }
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The app's download folder: external files "Download" folder, or the internal files dir when
     * no external storage is mounted.
     */
    public static File getDownloadDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** "a/b/song.mp3" gives "song" for "song.mp3"; a name without dot is returned as is. */
    public static String stripExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** True when path exists and is a directory (isDirectory true) or a plain file (false). */
    public static boolean exists(String path, boolean isDirectory) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return isDirectory ? file.isDirectory() : file.isFile();
    }

    /** Copies the asset named assetName over dest; false when anything fails. */
    public static boolean copyAsset(android.content.res.AssetManager assets, File dest, String assetName) {
        InputStream in = null;
        try {
            in = assets.open(assetName);
            writeStream(in, dest, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Lower-case extension of a file name or path without the dot; "" when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(java.util.Locale.ENGLISH);
    }

    /** Length of the file at path; 0 when it does not exist. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        return new File(path).length();
    }

    /** Last path segment (the file name with extension); "" for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Path of the folder holding path; null when there is none. */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** A name usable as a temp-file prefix: unsafe characters become '_', at most the last 40 kept. */
    public static String toFileName(String text) {
        String name = text == null ? "" : text.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.length() > 40) {
            name = name.substring(name.length() - 40);
        }
        while (name.length() < 3) {
            name = name + "_";
        }
        return name;
    }

    /** File name of a path without its extension: "/a/b.mp3" gives "b". */
    public static String getBaseName(String path) {
        return stripExtension(getFileName(path));
    }
}
