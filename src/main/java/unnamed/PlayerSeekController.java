package unnamed;

import android.widget.TextView;

import com.torsavia.videotomp3.AudioSplitActivity;
import com.torsavia.videotomp3.bean.SplitItem;
import com.torsavia.videotomp3.split.AudioSplitSeekBar;
import com.torsavia.videotomp3.split.AudioSplitView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Ties the split strip to the preview player. A drag on AudioSplitSeekBar sets seekPosition
 * (scrollX / scrollRatio, in ms) and seeks on release; while playing, the player's position
 * scrolls the strip so the playhead at screen centre follows the sound. Removed parts are
 * skipped during playback.
 */
public class PlayerSeekController implements SeekDragListener, SplitPlayer.Listener {
    public final AudioSplitActivity activity;
    public final AudioSplitSeekBar seekBar;
    public final AudioSplitView splitView;
    public final TextView timeText;
    public SplitPlayer player;
    /** Strip pixels per millisecond of audio. */
    public float scrollRatio;
    /** Last position (ms) chosen by a drag or reported by the player. */
    public int seekPosition;
    /** Length of the audio in ms; a drag released at or past it ends playback. */
    public int maxPosition;

    public PlayerSeekController(AudioSplitActivity activity, AudioSplitSeekBar seekBar, AudioSplitView splitView,
                                TextView timeText, float scrollRatio, int maxPosition) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.splitView = splitView;
        this.timeText = timeText;
        this.scrollRatio = scrollRatio;
        this.maxPosition = maxPosition;
        seekBar.setPlayerSeekDragListener(this);
    }

    public static String formatTime(int ms) {
        ms = Math.max(0, ms);
        int totalSeconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d.%d", totalSeconds / 60, totalSeconds % 60, (ms % 1000) / 100);
    }

    /** Shows the position against the total length. */
    public void updatePosition(int positionMs) {
        if (timeText != null) {
            timeText.setText(formatTime(positionMs) + " / " + formatTime(maxPosition));
        }
    }

    /** A drag released at or past the end: playback stops and the playhead stays at the end. */
    public void onSeekToEnd() {
        seekPosition = maxPosition;
        if (player != null) {
            player.pause();
            player.setSeeking(false);
        }
        updatePosition(maxPosition);
    }

    /** Scrolls the strip so positionMs is under the playhead, without seeking the player. */
    public void scrollToPosition(int positionMs) {
        seekPosition = positionMs;
        int x = Math.round(positionMs * scrollRatio);
        seekBar.scrollTo(x, 0);
        splitView.setDragOffsetX(x);
        updatePosition(positionMs);
    }

    @Override
    public void onPrepared(boolean success, int durationMs) {
        activity.onPlayerPrepared(success);
    }

    @Override
    public void onProgress(int positionMs) {
        if (seekBar.dragging) {
            return;
        }
        ArrayList<SplitItem> items = splitView.splitBean.splitItems;
        for (int i = 0; i < items.size(); i++) {
            SplitItem item = items.get(i);
            if (item.removed && item.startTime <= positionMs && positionMs < item.endTime) {
                // Jump over the removed part to the next kept one, or stop when none follows.
                for (int j = i + 1; j < items.size(); j++) {
                    if (!items.get(j).removed) {
                        player.seekTo((int) items.get(j).startTime);
                        scrollToPosition((int) items.get(j).startTime);
                        return;
                    }
                }
                player.pause();
                scrollToPosition((int) item.startTime);
                return;
            }
        }
        scrollToPosition(positionMs);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        activity.onPlayStateChanged(playing);
    }

    @Override
    public void onCompletion() {
        scrollToPosition(maxPosition);
    }
}
