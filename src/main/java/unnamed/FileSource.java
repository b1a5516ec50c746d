/*
 * Wraps a File in FileHolderBase, passing it unchanged to the superclass constructor.
 */
package unnamed;

import java.io.File;

public class FileSource extends FileHolderBase<File> {
    public FileSource(File value) {
        super(value);
    }
}
