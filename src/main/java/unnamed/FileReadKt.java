/*
 * Reads a whole file into a String with the given charset, closing the reader on both paths. On
 * failure closeFinally receives the thrown error before it is rethrown; on success it closes with
 * null. readTextFile$default substitutes im.b as the charset when bit 0 of mask is set.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

class FileReadKt extends FileBase {
    public static final String readTextFile(File file, Charset charset) throws IOException {
        ArgChecks.checkNotNull(file, "<this>");
        ArgChecks.checkNotNull(charset, "charset");
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            text = ReaderText.readText(inputStreamReader);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                IoCloser.closeFinally(inputStreamReader, th);
            }
        }
        IoCloser.closeFinally(inputStreamReader, null);
        return text;
    }

    public static String readTextFile$default(File file, Charset charset, int mask, Object marker) throws IOException {
        if ((mask & 1) != 0) {
            charset = im.b;
        }
        return readTextFile(file, charset);
    }
}
