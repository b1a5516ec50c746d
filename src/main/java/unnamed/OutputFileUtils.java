package unnamed;

import java.io.File;
import java.util.HashMap;

/**
 * Output paths of the editing tools that save under their own folder of the output root
 * (CacheDirs.getOutputDir()): type 11 is the voice changer.
 */
public class OutputFileUtils {
    /** Folder paths already made, by output type. */
    public static final HashMap<Byte, String> cache = new HashMap<>();

    /** Folder name of an editing output type; "" for types without their own folder. */
    public static String getFolderName(byte type) {
        switch (type) {
            case 11:
                return "VoiceChanger";
            default:
                return CacheDirs.getFolderName(type);
        }
    }

    /** The output folder of the type, made if missing. */
    public static String getOutputFolder(byte type) {
        synchronized (cache) {
            String folder = cache.get(type);
            if (folder == null) {
                String name = getFolderName(type);
                folder = name.isEmpty() ? CacheDirs.getOutputDir() : CacheDirs.getOutputDir() + "/" + name;
                cache.put(type, folder);
            }
            new File(folder).mkdirs();
            return folder;
        }
    }

    /**
     * A free path "name.ext" in the type's folder; when that file exists, "name(1).ext",
     * "name(2).ext" and so on.
     */
    public static String buildOutputPath(byte type, String name, String ext) {
        return buildOutputPath(getOutputFolder(type), name, ext);
    }

    /** A free path "name.ext" in folder (made if missing), numbered like the overload above. */
    public static String buildOutputPath(String folder, String name, String ext) {
        new File(folder).mkdirs();
        File file = new File(folder, name + "." + ext);
        int n = 1;
        while (file.exists()) {
            file = new File(folder, name + "(" + n + ")." + ext);
            n++;
        }
        return file.getAbsolutePath();
    }
}
