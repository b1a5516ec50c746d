/*
 * Wraps one MediaPlayer that the constructor prepares asynchronously; play, pause and seekTo do
 * nothing until onPrepared has set prepared. A self-reposting ticker sends positions while
 * playing. play starts it, and pause, completion, error and release remove it. seekTo and
 * setSeeking raise the seeking flag, which silences position reports until onSeekComplete or the
 * caller clears it. After release, the released flag turns late callbacks and the ticker into
 * no-ops, and the listener is dropped.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Preview player of the splitter: one MediaPlayer on the source file that reports its position
 * about every 50 ms while playing. While the user drags the strip (seeking) no positions are
 * reported, so the strip is not scrolled under the finger.
 */
public class SplitPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /** Receives the player's events on the main thread. */
    public interface Listener {
        /** durationMs is the player's length; success is false when the file cannot be played. */
        void onPrepared(boolean success, int durationMs);

        void onProgress(int positionMs);

        void onPlayStateChanged(boolean playing);

        void onCompletion();
    }

    private static final long TICK_MS = 50L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer player;
    public Listener listener;
    public boolean prepared;
    public boolean seeking;
    public boolean released;
    public int duration;

    /**
     * The ticker reports only while playing and not seeking, and it reposts itself only while
     * playing, so it stops on its own once playback ends.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (released || player == null) {
                return;
            }
            if (isPlaying() && !seeking && listener != null) {
                listener.onProgress(getCurrentPosition());
            }
            if (isPlaying()) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public SplitPlayer(String path, Listener listener) {
        this.listener = listener;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is posted rather than called directly, so it reaches the listener on the
            // main thread after the constructor has returned.
            handler.post(() -> {
                if (this.listener != null) {
                    this.listener.onPrepared(false, 0);
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A prepare that finishes after release is ignored.
        if (released) {
            return;
        }
        prepared = true;
        duration = mp.getDuration();
        if (listener != null) {
            listener.onPrepared(true, duration);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(ticker);
        if (listener != null) {
            listener.onPlayStateChanged(false);
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Before prepare, the listener hears a failed onPrepared; after it, the listener only
        // hears that playback stopped. Returning true marks the error as handled, so MediaPlayer
        // does not also call onCompletion.
        boolean wasPrepared = prepared;
        prepared = false;
        handler.removeCallbacks(ticker);
        if (listener != null) {
            if (wasPrepared) {
                listener.onPlayStateChanged(false);
            } else {
                listener.onPrepared(false, 0);
            }
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        seeking = false;
    }

    public boolean isPlaying() {
        // MediaPlayer throws IllegalStateException in an error or released state, and that case
        // counts as not playing.
        try {
            return prepared && player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void play() {
        if (!prepared || released || isPlaying()) {
            return;
        }
        player.start();
        // Removing the ticker first keeps a single ticker chain queued.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        player.pause();
        handler.removeCallbacks(ticker);
        if (listener != null) {
            listener.onPlayStateChanged(false);
        }
    }

    /** Seeks to positionMs; progress reports resume once the seek is done. */
    public void seekTo(int positionMs) {
        // Without a prepared player no onSeekComplete will arrive, so the flag is cleared here;
        // otherwise position reports would stay blocked.
        if (!prepared || released) {
            seeking = false;
            return;
        }
        seeking = true;
        // Negative positions are clamped to 0.
        player.seekTo(Math.max(0, positionMs));
    }

    /** True while the user drags the strip; positions are not reported meanwhile. */
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public int getCurrentPosition() {
        // Returns 0 before prepare, after release, and when the player rejects the call.
        if (!prepared || player == null) {
            return 0;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void release() {
        // released is set first, so a ticker or callback already queued returns at once; nulling
        // the listener stops any further events from reaching the page.
        released = true;
        prepared = false;
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        listener = null;
    }
}
