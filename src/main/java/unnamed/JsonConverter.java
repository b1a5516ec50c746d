package unnamed;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Thin wrapper over Gson for reading JSON text or streams into typed objects.
 */
public class JsonConverter {
    private final Gson gson = new Gson();

    public <T> T fromJsonString(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** Reads the whole reader and closes it. */
    public <T> T fromJsonReader(Reader reader, Type type) {
        try {
            return gson.fromJson(reader, type);
        } finally {
            FileNameUtils.closeQuietly(reader);
        }
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
