/*
 * Creates a CallAdapter for type T from a tag, load options and a BodyConverter between T and byte
 * arrays.
 */
package unnamed;

public interface ResourceLoaderFactory {
    <T> CallAdapter<T> create(String tag, Class<T> type, LoadOptions loadOptions, BodyConverter<T, byte[]> converter);
}
