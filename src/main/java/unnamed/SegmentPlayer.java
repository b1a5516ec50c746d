/*
 * Keeps a merge-list preview in step with MergeUnifyPlayer. setData builds per-file start offsets
 * and progress segments, then loads the list into the player. Navigation methods seek by those
 * offsets. The player's callbacks (window change, skip, end) and drags on the bar update the
 * current index, title and Listener. While playing, a repeating main-thread tick reads the
 * combined position into the bar. play() starts the tick; pause, end, reset and release stop it.
 * release() drops the player, so the other calls do nothing until init is called again.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.utils.widget.SegmentedProgress;

import java.util.ArrayList;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Preview of the merge list: plays the files one after another as a single timeline through
 * MergeUnifyPlayer, shows it on a SegmentedProgress (one segment per file, sized by its played
 * length) and the current file's name in a TextView. Positions are combined milliseconds.
 */
public class SegmentPlayer implements MergeUnifyPlayer.PlayerListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The position label and bar update ten times a second while playing.
     */
    private static final long TICK_MS = 100L;
    /**
     * Colours repeat every four files: file index 5 uses 5 % 4 = 1, the second colour.
     */
    private static final int[] SEGMENT_COLORS = {
            R.color.merge_segment_1, R.color.merge_segment_2, R.color.merge_segment_3, R.color.merge_segment_4
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MergeUnifyPlayer player;
    private SegmentedProgress progressBar;
    private TextView titleView;
    private ArrayList<MultiSelectMediaInfo> mediaList;
    /** Combined position where each file starts, rounded to whole seconds like MergeUnifyPlayer. */
    private final ArrayList<Long> segmentStarts = new ArrayList<>();
    private int currentIndex;
    private Listener listener;

    /**
     * Reposts itself only while the player is playing, so the loop ends by itself on pause or end;
     * play() restarts it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) {
                return;
            }
            showPosition(player.getCalculatedPosition());
            handler.postDelayed(this, TICK_MS);
        }
    };

    public void init(MergeUnifyPlayer player, SegmentedProgress progressBar, TextView titleView,
                     ArrayList<MultiSelectMediaInfo> mediaList) {
        this.player = player;
        this.progressBar = progressBar;
        this.titleView = titleView;
        // The listener is set before setData loads the list, so the player's first window and end
        // callbacks already reach this object.
        player.setListener(this);
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(this);
        }
        setData(mediaList);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A new or reordered list: the player reloads it and the preview starts again at file 0. */
    public void setData(ArrayList<MultiSelectMediaInfo> mediaList) {
        this.mediaList = mediaList;
        boolean wasPlaying = isPlaying();
        if (wasPlaying) {
            pause();
        }
        segmentStarts.clear();
        ArrayList<SegmentedProgress.Segment> segments = new ArrayList<>();
        long total = 0;
        if (mediaList != null) {
            for (int i = 0; i < mediaList.size(); i++) {
                segmentStarts.add(total);
                // Worked example: a trimmed 61499 ms rounds to 61 s, which gives 61000 ms, while
                // 61500 ms gives 62000 ms. Lengths 61000 and 30000 give starts 0 and 61000 and a
                // total of 91000.
                long length = Math.round(mediaList.get(i).getTrimmedDuration() / 1000f) * 1000L;
                SegmentedProgress.Segment segment = new SegmentedProgress.Segment();
                segment.colorRes = SEGMENT_COLORS[i % SEGMENT_COLORS.length];
                segment.weight = length;
                segments.add(segment);
                total += length;
            }
        }
        if (player != null && mediaList != null) {
            player.setMediaList(mediaList);
        }
        if (progressBar != null) {
            // A max of at least 1 keeps the bar valid for an empty or null list.
            progressBar.setMax((int) Math.max(total, 1));
            progressBar.setData(segments);
            progressBar.setProgress(0);
            progressBar.setCurrentTime(FormatUtils.formatTime(0, false));
        }
        currentIndex = 0;
        showTitle();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void play() {
        if (player == null || mediaList == null || mediaList.isEmpty()) {
            return;
        }
        player.play();
        // Removing first keeps a single tick loop when play() is called twice.
        handler.removeCallbacks(tick);
        handler.post(tick);
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }

    public void pause() {
        handler.removeCallbacks(tick);
        if (player == null) {
            return;
        }
        // The listener hears a state change only if playback really stopped.
        boolean wasPlaying = player.isPlaying();
        player.pause();
        if (wasPlaying && listener != null) {
            listener.onPlayStateChanged(false);
        }
    }

    /** Jumps to the start of file position. */
    public void playSegment(int position) {
        // segmentStarts has one entry per file, so this bounds-checks the file index.
        if (player == null || position < 0 || position >= segmentStarts.size()) {
            return;
        }
        long start = segmentStarts.get(position);
        player.seekTo((int) start);
        currentIndex = position;
        // Updated at once, since the tick runs only while playing.
        showPosition(start);
        showTitle();
        if (listener != null) {
            listener.onSegmentChanged(position);
        }
    }

    public void playNext() {
        if (currentIndex + 1 < segmentStarts.size()) {
            playSegment(currentIndex + 1);
        }
    }

    public void playPrevious() {
        if (currentIndex > 0) {
            playSegment(currentIndex - 1);
        }
    }

    /** Back to the start of the first file, paused. */
    public void reset() {
        handler.removeCallbacks(tick);
        if (player != null) {
            // pause() also stops the tick and tells the listener if playback was running.
            pause();
            player.seekTo(0);
        }
        currentIndex = 0;
        showPosition(0);
        showTitle();
        if (listener != null) {
            listener.onSegmentChanged(0);
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        listener = null;
    }

    private void showPosition(long position) {
        if (progressBar != null) {
            progressBar.setProgress((int) position);
            progressBar.setCurrentTime(FormatUtils.formatTime(position, false));
        }
    }

    private void showTitle() {
        if (titleView == null) {
            return;
        }
        if (mediaList != null && currentIndex >= 0 && currentIndex < mediaList.size()) {
            titleView.setText(mediaList.get(currentIndex).getFileName());
        } else {
            titleView.setText("");
        }
    }

    /* MergeUnifyPlayer.PlayerListener */

    @Override
    public void onPlaybackEnded() {
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }

    @Override
    public void onWindowChanged(int windowIndex) {
        // Repeated or negative indexes are ignored, so the listener hears only real file changes.
        if (windowIndex == currentIndex || windowIndex < 0) {
            return;
        }
        currentIndex = windowIndex;
        showTitle();
        if (listener != null) {
            listener.onSegmentChanged(windowIndex);
        }
    }

    @Override
    public void onSkipProgress(int skippedPosition) {
        showPosition(skippedPosition);
    }

    /* the progress bar: a drag seeks the combined timeline */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from showPosition arrive with fromUser false, so only drags seek
        // the player.
        if (fromUser && player != null) {
            // seekTo returns the index of the file the combined position falls in; the title and
            // listener follow it during the drag.
            int index = player.seekTo(progress);
            if (progressBar != null) {
                progressBar.setCurrentTime(FormatUtils.formatTime(progress, false));
            }
            if (index != currentIndex) {
                currentIndex = index;
                showTitle();
                if (listener != null) {
                    listener.onSegmentChanged(index);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface Listener {
        /** The file at position is now the current one. */
        void onSegmentChanged(int position);

        /** The last file played to its end. */
        void onPlaybackCompleted();

        void onPlayStateChanged(boolean playing);
    }
}
