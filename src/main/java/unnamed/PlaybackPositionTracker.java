/*
 * Polls an AudioTrack for output timestamps through a five-state machine that also sets how often
 * polling may happen. State 0 waits for a first usable timestamp, 1 waits for the frame position
 * to advance, 2 has a moving timestamp, 3 has none available, and 4 is paused. The caller drives
 * it with updatePosition on a microsecond clock and reads results through getPositionUs and
 * getTimestampNanos. Below SDK level 19 there is no poller, so the tracker sits in state 3 and
 * updatePosition always returns false.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

final class PlaybackPositionTracker {

    private final TimestampPoller timestampPoller;
    private int state;

    /**
     * Shortest gap in microseconds between two polls: 10 ms in states 0 and 1, 10 s in states 2
     * and 3, and 500 ms in state 4.
     */
    private long minUpdateInterval;

    private long lastSampleTime;

    /**
     * Frame position seen on entering state 1; -1 after a reset.
     */
    private long lastPosition;

    /**
     * Microsecond time of the last reset. State 0 uses it for its 500 ms timeout and to reject
     * older timestamps.
     */
    private long startTimeUs;

    public PlaybackPositionTracker(AudioTrack audioTrack) {
        if (BinarySearch.SDK_INT >= 19) {
            this.timestampPoller = new TimestampPoller(audioTrack);
            reset();
        } else {
            this.timestampPoller = null;
            setState(3);
        }
    }

    /**
     * Entering state 0 zeroes lastSampleTime, so the next updatePosition polls straight away. Any
     * state outside 0 to 4 throws.
     */
    private void setState(int i) {
        this.state = i;
        if (i != 0) {
            if (i != 1) {
                if (i == 2 || i == 3) {
                    this.minUpdateInterval = 10000000;
                    return;
                } else if (i != 4) {
                    throw new IllegalStateException();
                } else {
                    this.minUpdateInterval = 500000;
                    return;
                }
            }
            this.minUpdateInterval = 10000;
            return;
        }
        this.lastSampleTime = 0;
        this.lastPosition = -1;
        this.startTimeUs = System.nanoTime() / 1000;
        this.minUpdateInterval = 10000;
    }

    public void resumeIfPaused() {
        if (this.state == 4) {
            reset();
        }
    }

    @TargetApi(19)
    public long getPositionUs() {
        return this.timestampPoller != null ? this.timestampPoller.getFramePosition() : -1;
    }

    @TargetApi(19)
    public long getTimestampNanos() {
        return this.timestampPoller != null ? this.timestampPoller.getSystemTimeUs() : -Long.MAX_VALUE;
    }

    public boolean isStalled() {
        return this.state == 2;
    }

    /**
     * Polls at most once per minUpdateInterval and returns whether a fresh timestamp was read. In
     * state 0, no timestamp 600 ms after a reset moves to state 3, and a timestamp older than the
     * reset returns false. Otherwise its position is kept and state 1 begins. In state 1 a failed
     * poll resets and an advanced position moves to state 2. State 2 resets on failure, state 3
     * resets on success, and state 4 only polls.
     */
    @TargetApi(19)
    public boolean updatePosition(long systemTimeUs) {
        if (this.timestampPoller == null || systemTimeUs - this.lastSampleTime < this.minUpdateInterval) {
            return false;
        }
        this.lastSampleTime = systemTimeUs;
        boolean updateTimestamp = this.timestampPoller.updateTimestamp();
        int i = this.state;
        if (i != 0) {
            if (i == 1) {
                if (!updateTimestamp) {
                    reset();
                } else if (this.timestampPoller.getFramePosition() > this.lastPosition) {
                    setState(2);
                }
            } else if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        throw new IllegalStateException();
                    }
                } else if (updateTimestamp) {
                    reset();
                }
            } else if (!updateTimestamp) {
                reset();
            }
        } else if (!updateTimestamp) {
            if (systemTimeUs - this.startTimeUs > 500000) {
                setState(3);
            }
        } else if (this.timestampPoller.getSystemTimeUs() < this.startTimeUs) {
            return false;
        } else {
            this.lastPosition = this.timestampPoller.getFramePosition();
            setState(1);
        }
        return updateTimestamp;
    }

    public void pause() {
        setState(4);
    }

    /**
     * Without a poller the state stays at 3.
     */
    public void reset() {
        if (this.timestampPoller != null) {
            setState(0);
        }
    }

    /**
     * Wraps the AudioTrack timestamp and widens its frame position beyond 32 bits: a raw position
     * lower than the previous one raises timeBase. Example: a previous raw value of 4294967000
     * followed by 200 gives timeBase 1 and a position of 200 + 2^32 = 4294967496.
     */
    private static final class TimestampPoller {

        private final AudioTrack track;
        private final AudioTimestamp timestamp;
        private long lastFrame;
        private long framePosition;
        private long timeBase;

        public TimestampPoller(AudioTrack audioTrack) {
            this.track = audioTrack;
            this.timestamp = new AudioTimestamp();
        }

        public long getFramePosition() {
            return this.framePosition;
        }

        public long getSystemTimeUs() {
            return this.timestamp.nanoTime / 1000;
        }

        public boolean updateTimestamp() {
            boolean timestamp = this.track.getTimestamp(this.timestamp);
            if (timestamp) {
                long j = this.timestamp.framePosition;
                if (this.lastFrame > j) {
                    this.timeBase++;
                }
                this.lastFrame = j;
                this.framePosition = j + (this.timeBase << 32);
            }
            return timestamp;
        }
    }
}
