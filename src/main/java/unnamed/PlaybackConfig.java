/*
 * Immutable AutoValue record of a named, versioned configuration with a source, duration,
 * timestamp and a string-to-string extras map. Typed getters parse extras on demand and fall back
 * to an empty string or 0 for missing keys. The builder's put methods write into a mutable extras
 * map, which builder() and toBuilder() supply.
 */
package unnamed;

import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@AutoValue
public abstract class PlaybackConfig {
  public abstract String getName();

  public abstract Integer getVersion();

  public abstract ConfigSource getSource();

  public abstract long getDuration();

  public abstract long getTimestamp();

  protected abstract Map<String, String> getExtras();

  public final Map<String, String> getUnmodifiableExtras() {
    // Returns a read-only view that still reflects the underlying map.
    return Collections.unmodifiableMap(getExtras());
  }

  public final String getString(String name) {
    String value = getExtras().get(name);
    return value != null ? value : "";
  }

  public final long getLong(String name) {
    String value = getExtras().get(name);
    // A missing key yields 0, while non-numeric text makes Long.valueOf throw
    // NumberFormatException.
    return value != null ? Long.valueOf(value) : 0L;
  }

  public final int getInt(String name) {
    String value = getExtras().get(name);
    return value != null ? Integer.valueOf(value) : 0;
  }

  public Builder toBuilder() {
    // Copies the extras into a fresh HashMap so puts on the new builder leave this instance's map
    // untouched.
    return new AutoValue_PlaybackConfig.Builder()
      .setName(getName())
      .setVersion(getVersion())
      .setSource(getSource())
      .setDuration(getDuration())
      .setTimestamp(getTimestamp())
      .setExtras(new HashMap<>(getExtras()));
  }

  public static Builder builder() {
    // Starts with an empty mutable map so the put methods can write before build.
    return new AutoValue_PlaybackConfig.Builder()
      .setExtras(new HashMap<>());
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract PlaybackConfig build();

    protected abstract Map<String, String> getExtras();

    public abstract Builder setName(String name);

    public abstract Builder setVersion(Integer version);

    public abstract Builder setSource(ConfigSource configSource);

    public abstract Builder setDuration(long duration);

    /**
     * Numbers are stored as decimal strings: putInt("n", 42) stores "42", which getInt parses back
     * to 42.
     */
    public final Builder putLong(String key, long value) {
      final Map<String, String> map = getExtras();
      map.put(key, String.valueOf(value));
      return this;
    }

    public final Builder putInt(String key, int value) {
      final Map<String, String> map = getExtras();
      map.put(key, String.valueOf(value));
      return this;
    }

    public final Builder putString(String key, String value) {
      getExtras().put(key, value);
      return this;
    }

    protected abstract Builder setExtras(Map<String, String> params);

    public abstract Builder setTimestamp(long timestamp);
  }
}
