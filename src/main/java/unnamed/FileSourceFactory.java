/*
 * Wraps a File in a FileSource, ignoring width and height; its id is empty.
 */
package unnamed;

import java.io.File;

public class FileSourceFactory implements pr1<File, File> {
    @Override
    public mr1<File> a(File file, int width, int height) {
        return new FileSource(file);
    }

    @Override
    public String getId() {
        return "";
    }
}
