/*
 * Cache contract mapping CacheKey to files, with write, delete and clear.
 */
package unnamed;

import java.io.File;

public interface DiskCache {
    File getFile(CacheKey key);
    void put(CacheKey key, CacheEntries.Writer value);
    void delete(CacheKey key);
    void clear();
}
