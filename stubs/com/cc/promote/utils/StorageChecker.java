// Stand-in for a utility of the com.cc.promote library (self-promotion / update glue), which can't be had here.
package com.cc.promote.utils;

import java.io.File;

public class StorageChecker {
    /** Free space in MB on the volume of the path (its nearest existing parent). */
    public long getFreeSpace(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace() / (1024 * 1024);
    }
}
