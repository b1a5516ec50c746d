/*
 * Adapts a ReadableSource to InputStream: the source is opened with the spec on the first read and
 * closed once on close. Every read overload ends in read(byte[], int, int), which rejects reads
 * after close and counts the bytes delivered.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that obtains data from a {@link ReadableSource}.
 */
public final class SourceInputStream extends InputStream {

    private final ReadableSource source;
    private final byte[] singleByte;
    private final SourceSpec spec;

    private boolean opened;
    private boolean closed;
    /**
     * Running total of bytes returned, excluding end-of-input results.
     */
    private long bytesRead;

    /**
     * @param source The underlying {@link ReadableSource}.
     * @param spec   The data to read.
     */
    public SourceInputStream(ReadableSource source, SourceSpec spec) {
        opened = false;
        closed = false;
        this.source = source;
        this.spec = spec;
        this.singleByte = new byte[1];
    }

    /**
     * Opens the source to read the specified data.
     */
    private void open() throws IOException {
        if (!opened) {
            source.open(spec);
            opened = true;
        }
    }

    @Override
    public void close() throws IOException {
        // close does not require a prior open; the source is closed even if nothing was read.
        if (!closed) {
            source.close();
            closed = true;
        }
    }

    @Override
    public int read() throws IOException {
        // Masking with 0xFF keeps values in 0 to 255 so that -1 stays reserved for end of input; a
        // byte 0xFF returns 255.
        return read(singleByte) != -1 ? singleByte[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        Assertions.checkState(!closed);
        open();
        int bytesRead = source.read(buffer, offset, length);
        if (bytesRead == -1) {
            return -1;
        }
        this.bytesRead += bytesRead;
        return bytesRead;
    }

}
