/*
 * Final IOException subtype whose only constructor takes a message string.
 */
package unnamed;

import java.io.IOException;

public final class StorageException extends IOException {
    public StorageException(String msg) { super(msg); }
}
