/*
 * Writes Java values to a JsonWriter2, with overloads for primitives; every method returns a
 * ValueWriter, so calls can be chained.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter write(JsonWriter2 writer, Object value) throws IOException;

    ValueWriter writeBoolean(JsonWriter2 writer, boolean value) throws IOException;

    ValueWriter writeInt(JsonWriter2 writer, int value) throws IOException;

    ValueWriter writeLong(JsonWriter2 writer, long value) throws IOException;
}
