package unnamed;

import com.torsavia.videotomp3.VideoLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Waveforms (unsigned 8-bit samples centred on 128) kept per source path for the editors. The
 * cutter reads them through getWaveform, the splitter through get.
 */
public class WaveformCache {
    private static final WaveformCache INSTANCE = new WaveformCache();

    private final Map<String, byte[]> cache = new HashMap<>();

    public static WaveformCache getInstance() {
        return INSTANCE;
    }

    public synchronized byte[] get(String path) {
        if (path == null) {
            return null;
        }
        return cache.get(path);
    }

    public byte[] getWaveform(String path) {
        return get(path);
    }

    public synchronized void put(String path, byte[] data) {
        if (path != null && data != null) {
            cache.put(path, data);
        }
    }

    /**
     * Returns the cached waveform, or decodes one of targetLength samples through VideoLib and
     * caches it. Blocking: call from a worker thread. Null when decoding fails.
     */
    public byte[] load(String path, int targetLength) {
        byte[] data = get(path);
        if (data != null) {
            return data;
        }
        data = VideoLib.nativeGenerateWaveformData(path, targetLength);
        put(path, data);
        return data;
    }
}
