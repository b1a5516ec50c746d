package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads and writes {@link JsonElement} trees.
 */
public final class JsonElementIo {
  /** Reads a JSON element from a reader; an empty document yields {@link JsonNull#INSTANCE}. */
  public static JsonElement readTree(JsonReader in) {
    // Stays true until the first I0 call returns, so an EOFException there means an empty document
    // and one thrown later means truncated input.
    boolean isEmpty = true;
    try {
      in.I0();
      isEmpty = false;
      return TypeAdapters.JSON_ELEMENT.read(in);
    } catch (EOFException e) {
      if (isEmpty) {
        return JsonNull.INSTANCE;
      } else {
        throw new JsonParseException(e);
      }
    } catch (StorageException e) {
      throw new JsonParseException(e);
    } catch (IOException e) {
      // EOFException is caught above this clause because it is an IOException subclass; any other
      // I/O failure becomes JsonIOException.
      throw new JsonIOException(e);
    } catch (NumberFormatException e) {
      throw new JsonParseException(e);
    }
  }

  /** Writes a JSON element to a writer. */
  public static void writeTree(JsonElement element, JsonWriter out) throws IOException {
    TypeAdapters.JSON_ELEMENT.write(out, element);
  }
}
