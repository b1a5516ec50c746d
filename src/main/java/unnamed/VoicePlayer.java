package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.torsavia.videotomp3.VideoLib;
import com.torsavia.videotomp3.voicechanger.VoiceChangerEngine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Preview player of the voice changer. prepare decodes the file through VideoLib to a temporary
 * 16-bit WAV (source rate, one or two channels); its PCM is read from there as floats and pushed
 * into VoiceChangerEngine, which applies the preset and plays the result; the engine's
 * played-frame count is the position. The export reads the same WAV.
 * prepare runs on the player's own thread (handler); the listener is called on the main thread.
 */
public class VoicePlayer {
    /** Playback events, on the main thread. */
    public interface Listener {
        void onProgress(long positionMs);

        void onPlayStateChanged(boolean playing);
    }

    /** Result of prepare, on the main thread. */
    public interface PrepareCallback {
        void onPrepared(boolean ready);
    }

    private static final int CHUNK_FRAMES = 4096;
    private static final long PROGRESS_MS = 100L;

    public final String path;
    /** The temporary WAV that prepare decodes the file to; deleted by release. */
    public String decodedPath;
    public final Handler handler;
    private final HandlerThread thread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** When false the engine plays the sound unchanged (a neutral preset). */
    public boolean enableEffects;
    /** When true the listener gets the position about every 100 ms while playing. */
    public boolean enableProgress;
    public Listener listener;
    public volatile VoiceChangerEngine engine;
    public long durationMs;
    public int sampleRate = 44100;
    public int channels = 2;
    public volatile boolean isPlaying;

    private volatile long positionMs;
    private volatile boolean feeding;
    /** Bumped at every start and stop, so a feeder left from an earlier start stops pushing. */
    private volatile int generation;
    private Thread feeder;
    private boolean released;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying) {
                return;
            }
            long position = getCurrentPosition();
            if (enableProgress && listener != null) {
                listener.onProgress(position);
            }
            mainHandler.postDelayed(this, PROGRESS_MS);
        }
    };

    public VoicePlayer(String path) {
        this.path = path;
        thread = new HandlerThread("voice-player");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Reads length, rate and channels of the file and creates the engine. Not ready when the
     * file has no readable audio or the engine library cannot be loaded.
     */
    public void prepare(final PrepareCallback callback) {
        boolean ready = false;
        String info = VideoLib.nativeGetAudioInfo(path);
        if (info != null) {
            for (String pair : info.split(",")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                long value = NumberUtils2.parseLong(pair.substring(eq + 1), 0L);
                if ("1UgQUfkN".equals(key)) {
                    durationMs = value;
                } else if ("BPvnLrNG".equals(key) && value > 0) {
                    sampleRate = (int) value;
                } else if ("taUcSkao".equals(key) && value > 0) {
                    channels = value >= 2 ? 2 : 1;
                }
            }
            try {
                decodedPath = File.createTempFile("voice", ".wav").getAbsolutePath();
                boolean decoded = VideoLib.toMP3(path, decodedPath, "", "", String.valueOf(sampleRate), String.valueOf(channels)) == 0;
                VoiceChangerEngine e = new VoiceChangerEngine(sampleRate, channels);
                e.setPitchEngineDefault();
                if (!enableEffects) {
                    e.switchPreset(neutralPreset());
                }
                engine = e;
                ready = durationMs > 0 && decoded;
            } catch (Throwable t) {
                // UnsatisfiedLinkError when libvoicechanger is missing; IOException without a temp file.
                t.printStackTrace();
            }
        }
        final boolean result = ready;
        mainHandler.post(() -> callback.onPrepared(result));
    }

    /** The 23 engine values of a preset that changes nothing. */
    public static float[] neutralPreset() {
        return new float[]{1f, 1f, 1024f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, -60f, 8000f, 0.5f, 0f};
    }

    /**
     * Opens the decoded WAV at wavPath at startMs: the stream then gives its interleaved 16-bit
     * little-endian PCM from there.
     */
    public static InputStream openPcm(String wavPath, long startMs, int sampleRate, int channels) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wavPath)));
        try {
            // "RIFF", size, "WAVE", then chunks (id, little-endian size, body) up to "data"
            in.skipBytes(12);
            byte[] id = new byte[4];
            for (in.readFully(id); !"data".equals(new String(id, StandardCharsets.US_ASCII)); in.readFully(id)) {
                int size = Integer.reverseBytes(in.readInt());
                in.skipBytes(size + (size & 1));
            }
            in.readInt();
            long skip = startMs * sampleRate / 1000L * 2 * channels;
            long n;
            while (skip > 0 && (n = in.skip(skip)) > 0) {
                skip -= n;
            }
        } catch (IOException ex) {
            in.close();
            throw ex;
        }
        return in;
    }

    /**
     * Reads up to maxFrames whole frames from the PCM stream into out as floats; the number of
     * frames read, or -1 at the end.
     */
    public static int readFrames(InputStream in, byte[] bytes, float[] out, int channels, int maxFrames) throws IOException {
        int frameBytes = 2 * channels;
        int want = maxFrames * frameBytes;
        int got = 0;
        while (got < want) {
            int n = in.read(bytes, got, want - got);
            if (n < 0) {
                break;
            }
            got += n;
        }
        int frames = got / frameBytes;
        if (frames == 0) {
            return -1;
        }
        ShortBuffer samples = ByteBuffer.wrap(bytes, 0, frames * frameBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        for (int i = 0; i < frames * channels; i++) {
            out[i] = samples.get(i) / 32768f;
        }
        return frames;
    }

    public long getCurrentPosition() {
        VoiceChangerEngine e = engine;
        if (isPlaying && e != null) {
            long position = e.getPlayedFrames() * 1000L / sampleRate;
            return Math.min(position, durationMs);
        }
        return positionMs;
    }

    /** Plays from the current position (from the start once the end was reached). */
    public synchronized void play() {
        final VoiceChangerEngine e = engine;
        if (isPlaying || e == null || released) {
            return;
        }
        if (positionMs >= durationMs) {
            positionMs = 0;
        }
        final long start = positionMs;
        e.flushInput();
        e.setPlayedFrames(start * sampleRate / 1000L);
        if (!e.start()) {
            return;
        }
        isPlaying = true;
        feeding = true;
        final int gen = ++generation;
        feeder = new Thread(() -> feed(e, start, gen), "voice-feed");
        feeder.start();
        notifyState(true);
        mainHandler.removeCallbacks(progressTick);
        mainHandler.post(progressTick);
    }

    private boolean active(int gen) {
        return feeding && gen == generation;
    }

    private void feed(VoiceChangerEngine e, long startMs, int gen) {
        InputStream in = null;
        try {
            in = openPcm(decodedPath, startMs, sampleRate, channels);
            byte[] bytes = new byte[CHUNK_FRAMES * 2 * channels];
            float[] pcm = new float[CHUNK_FRAMES * channels];
            int frames;
            while (active(gen) && (frames = readFrames(in, bytes, pcm, channels, CHUNK_FRAMES)) > 0) {
                int done = 0;
                while (active(gen) && done < frames) {
                    int n = e.pushPcm(pcm, done * channels, frames - done);
                    done += n;
                    if (n == 0) {
                        Thread.sleep(10);
                    }
                }
            }
            // Let the engine play out what it holds, then report the end.
            long endFrames = durationMs * sampleRate / 1000L;
            long last = -1;
            int still = 0;
            while (active(gen) && e.getPlayedFrames() < endFrames && still < 50) {
                long played = e.getPlayedFrames();
                still = played == last ? still + 1 : 0;
                last = played;
                Thread.sleep(20);
            }
            if (active(gen)) {
                mainHandler.post(() -> onEnd(gen));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (active(gen)) {
                mainHandler.post(() -> onEnd(gen));
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void onEnd(int gen) {
        if (!isPlaying || gen != generation) {
            return;
        }
        stopFeeding();
        positionMs = durationMs;
        if (enableProgress && listener != null) {
            listener.onProgress(durationMs);
        }
        notifyState(false);
    }

    private synchronized void stopFeeding() {
        feeding = false;
        generation++;
        isPlaying = false;
        mainHandler.removeCallbacks(progressTick);
        VoiceChangerEngine e = engine;
        if (e != null) {
            e.stop();
            e.flushInput();
        }
    }

    public void pause() {
        if (!isPlaying) {
            return;
        }
        long position = getCurrentPosition();
        stopFeeding();
        positionMs = position;
        notifyState(false);
    }

    /** Moves to positionMs, carrying on playing when it was playing. */
    public void seekTo(long position) {
        boolean wasPlaying = isPlaying;
        if (wasPlaying) {
            stopFeeding();
        }
        positionMs = Math.max(0L, Math.min(position, durationMs));
        if (wasPlaying) {
            play();
        }
    }

    private void notifyState(boolean playing) {
        if (listener != null) {
            listener.onPlayStateChanged(playing);
        }
    }

    /** Stops playback, frees the engine and ends the player thread. */
    public void release() {
        stopFeeding();
        released = true;
        listener = null;
        Thread t = feeder;
        if (t != null) {
            try {
                t.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        VoiceChangerEngine e = engine;
        engine = null;
        if (e != null) {
            e.destroy();
        }
        if (decodedPath != null) {
            new File(decodedPath).delete();
        }
        thread.quitSafely();
    }
}
