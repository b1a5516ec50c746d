package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The mixer's "fake player": it moves the timeline on through stretches where no clip plays (the
 * gap ranges AudioMixManager computes), reporting the position with onPlayerSeekScroll so the
 * clip players waiting after the gap start on time. Positions are timeline milliseconds.
 */
public class GapPlayer {
    private static final long TICK_MS = 37L;

    private final PlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DurationRange> ranges = new ArrayList<>();
    private DurationRange currentRange;
    private int position;
    private long lastTickTime;
    private boolean playing;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || released) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            position += (int) (now - lastTickTime);
            lastTickTime = now;
            DurationRange range = currentRange;
            if (range == null || position >= range.end) {
                // The gap is over: the clip after it takes over, so no stop is reported.
                if (range != null) {
                    position = range.end;
                }
                playing = false;
                if (listener != null) {
                    listener.onPlayerSeekScroll(position, -1);
                }
                return;
            }
            if (listener != null) {
                listener.onPlayerSeekScroll(position, -1);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public GapPlayer(PlayerListener listener) {
        this.listener = listener;
    }

    /** The gap ranges; null clears them. */
    public void setRanges(List<DurationRange> ranges) {
        this.ranges.clear();
        if (ranges != null) {
            this.ranges.addAll(ranges);
        }
        currentRange = findRange(position);
    }

    /** Picks the gap holding the current position; a running gap player outside every gap stops. */
    public void applyRanges() {
        currentRange = findRange(position);
        if (currentRange == null && playing) {
            stop(true);
        }
    }

    public void seekTo(int position) {
        this.position = Math.max(position, 0);
        currentRange = findRange(this.position);
    }

    /** Play/pause toggle, used by the play button. */
    public void play() {
        if (playing) {
            stop(true);
        } else {
            start();
        }
    }

    /** Plays on from the current position if it lies in a gap. */
    public void restart() {
        if (!playing) {
            start();
        }
    }

    public void pause() {
        if (playing) {
            stop(true);
        }
    }

    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacks(tick);
        ranges.clear();
        currentRange = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void start() {
        if (released) {
            return;
        }
        currentRange = findRange(position);
        if (currentRange == null) {
            return;
        }
        playing = true;
        lastTickTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        if (listener != null) {
            listener.onFakePlayingChanged(true);
        }
    }

    private void stop(boolean report) {
        playing = false;
        handler.removeCallbacks(tick);
        if (report && listener != null) {
            listener.onFakePlayingChanged(false);
        }
    }

    private DurationRange findRange(int position) {
        for (DurationRange range : ranges) {
            if (position >= range.start && position < range.end) {
                return range;
            }
        }
        return null;
    }
}
