/*
 * Keeps a map from file path to a copy of extracted audio info, valid only while the file's
 * modification time and length still match those recorded with it. On first use the map is filled
 * from a JSON file in app storage. Above 1000 entries the least recently accessed ones are
 * dropped. Each change schedules a delayed rewrite of the whole map, which runs on the disk
 * executor.
 */
package com.torsavia.videotomp3.output;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToLongFunction;

import unnamed.AppExecutors;

public abstract class AudioInfoCache {
    /**
     * Keys are File.getPath() strings and values are CacheEntry objects; a concurrent map is used
     * because the disk thread copies it while callers may be adding or removing entries.
     */
    private static final Map entries = new ConcurrentHashMap();
    private static final Object lock = new Object();
    /**
     * Volatile so the unlocked first check in ensureLoaded sees the flag once another thread has
     * finished loading under the lock.
     */
    private static volatile boolean loaded;
    /**
     * One shared instance is passed to both the removal and the posting in scheduleSave, so a new
     * request can replace the pending one.
     */
    private static final Runnable saveTask = () -> AudioInfoCache.saveToDisk();

    private static class CacheEntry {
        /**
         * The short JSON keys must stay as they are, or cache files already written would no
         * longer be read back into these fields.
         */
        @SerializedName("c")
        Map info;
        @SerializedName("b")
        long fileLength;
        @SerializedName("a")
        long lastModified;
        /**
         * Not written to disk; loadFromDisk resets it to load time, and reads and writes refresh
         * it for eviction order.
         */
        transient long lastAccess;
    }

    private static File cacheFile() {
        if (MyApplication.getContext() == null) {
            // With no context there is no cache file, so loading and saving both do nothing.
            return null;
        }
        File file = new File(MyApplication.getContext().getFilesDir(), "audio_info_cache.json");
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        synchronized (lock) {
            if (!loaded) {
                // The flag is set even when the load fails, because loadFromDisk catches its own
                // errors; the cache then simply starts empty.
                loadFromDisk();
                loaded = true;
            }
        }
    }

    private static void evictOldest() {
        List entryList = new ArrayList(entries.entrySet());
        // least recently accessed first
        entryList.sort(Comparator.comparingLong(new ToLongFunction() {
            @Override
            public long applyAsLong(Object obj) {
                return ((CacheEntry) ((Map.Entry) obj).getValue()).lastAccess;
            }
        }));

        // Called when the size exceeds 1000, so with 1001 entries exactly one, the least recently
        // accessed, is removed.
        int toRemove = entries.size() - 1000;
        for (int i = 0; i < toRemove && i < entryList.size(); i++) {
            entries.remove(((Map.Entry) entryList.get(i)).getKey());
        }
    }

    public static Map getCachedInfo(File file) {
        ensureLoaded();
        CacheEntry entry = (CacheEntry) entries.get(file.getPath());
        if (entry == null) {
            return null;
        }
        // A file rewritten with the same length but a new modification time also counts as stale;
        // its entry is dropped and the removal saved.
        if (entry.lastModified != file.lastModified() || entry.fileLength != file.length()) {

            entries.remove(file.getPath());
            scheduleSave();
            return null;
        }
        entry.lastAccess = System.currentTimeMillis();
        return entry.info;
    }

    private static void loadFromDisk() {
        File cache = cacheFile();
        if (cache != null && cache.exists()) {
            try {
                try (Reader reader = new FileReader(cache)) {
                    Type type = new TypeToken<Map<String, CacheEntry>>() {
                    }.getType();
                    // Gson gives null when the file holds no JSON value, which leaves the cache
                    // empty.
                    Map loaded = (Map) new Gson().fromJson(reader, type);
                    if (loaded != null) {
                        // Every loaded entry counts as equally recent until it is read or
                        // replaced.
                        long now = System.currentTimeMillis();
                        for (Object entry : loaded.values()) {
                            ((CacheEntry) entry).lastAccess = now;
                        }
                        entries.putAll(loaded);
                    }
                }
            } catch (Exception e) {
                Logs.printError("AudioInfoCache", "load failed: " + e);
            }
        }
    }

    public static void putCachedInfo(File file, Map info) {
        ensureLoaded();
        CacheEntry entry = new CacheEntry();
        entry.lastModified = file.lastModified();
        entry.fileLength = file.length();
        // Copied so later changes to the caller's map do not alter the cached value.
        entry.info = new HashMap(info);
        entry.lastAccess = System.currentTimeMillis();
        entries.put(file.getPath(), entry);
        // The check comes after insertion, and the new entry has the latest access time, so the
        // entry just added normally survives eviction.
        if (entries.size() > 1000) {
            evictOldest();
        }
        scheduleSave();
    }

    private static void saveToDisk() {
        AppExecutors.diskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File cache = AudioInfoCache.cacheFile();
                if (cache == null) {
                    return;
                }
                try {
                    Writer writer = new FileWriter(cache);
                    try {
                        Map snapshot;
                        // Gson serializes a private copy, so the file is written from a fixed set
                        // of entries.
                        snapshot = new HashMap(AudioInfoCache.entries);

                        new Gson().toJson(snapshot, writer);
                        writer.close();
                    } catch (Throwable th) {
                        try {
                            writer.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        // Rethrown after closing so the outer handler logs the failure.
                        throw th;
                    }
                } catch (Exception e) {
                    Logs.printError("AudioInfoCache", "save failed: " + e);
                }
            }
        });
    }

    // Debounces disk writes: any pending save is replaced by a new one 5 seconds out.
    private static void scheduleSave() {
        MyApplication app = MyApplication.getInstance();
        // Without the application instance no save is scheduled; the change reaches disk only with
        // a later save.
        if (app == null) {
            return;
        }
        Runnable task = saveTask;
        app.removeCallbacks(task);
        app.postDelayed(task, 5000L);
    }
}
