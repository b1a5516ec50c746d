/*
 * Plays one audio file at a time for rows in a list, where each row's ImageView carries its
 * MediaFileInfo as its tag. A click or a seek-bar drag either switches files, which releases the
 * old MediaPlayer and creates a new one, or toggles and seeks the current one. A ProgressHandler
 * polls the playback position every 80 ms to drive the row's ProgressView. bind is called whenever
 * a row is shown, so the row's icon, BarView and ProgressView match the player's state.
 * currentInfo, playIcon, barView and progressView describe the single active row and are shared by
 * every callback. release() should be called once the owner is done with playback, to stop pending
 * ticks and free the player.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.MediaFileInfo;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import java.io.File;
import java.lang.ref.WeakReference;

import ringtone.maker.mp3.cutter.audio.R;

public class AudioPreviewController implements View.OnClickListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer;
    private MediaFileInfo currentInfo;
    /**
     * Set to false at the start of prepare and to true only in onPrepared; toggling and same-file
     * seeks are ignored while it is false.
     */
    private boolean prepared;
    private ImageView playIcon;
    private BarView barView;
    private ProgressView progressView;

    private ProgressHandler handler;
    private PlaybackListener listener;
    /**
     * Seconds to seek to once the player is prepared; 0 means start from the beginning.
     */
    private int pendingSeekSeconds;

    public AudioPreviewController(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Two nulls count as the same, a null and a non-null never do, and otherwise two different
     * instances match when their file paths are equal.
     */
    private boolean isSameInfo(MediaFileInfo newInfo) {
        return this.currentInfo == newInfo || (this.currentInfo != null && newInfo != null
                && TextUtils.equals(this.currentInfo.getFilePath(), newInfo.getFilePath()));
    }

    /**
     * Returns early when a player already exists, so callers must release it first, as switchTo
     * does; the handler is created lazily and reused.
     */
    private void prepare() {
        this.prepared = false;
        if (this.mediaPlayer != null) {
            return;
        }
        if (this.currentInfo == null) {
            return;
        }
        if (this.handler == null) {
            this.handler = new ProgressHandler(this);
        }
        try {
            this.mediaPlayer = MediaPlayer.create(MyApplication.getContext(), Uri.fromFile(new File(this.currentInfo.getFilePath())));
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnSeekCompleteListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnInfoListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.barView != null) {
                this.barView.stop();
            }
            if (this.progressView != null) {
                this.progressView.stop();
            }
        }
    }

    /**
     * Pauses instead of stopping, so the position is kept and startPlayback resumes from there.
     */
    private void stopPlayback() {
        this.mediaPlayer.pause();
        cancelProgressUpdate();
        if (this.playIcon != null) {
            this.playIcon.setImageResource(R.drawable.lq);
        }
        if (this.barView != null) {
            this.barView.stop();
        }
        if (this.progressView != null) {
            this.progressView.stop();
        }
    }

    private void startPlayback() {
        this.mediaPlayer.start();
        scheduleProgressUpdate();
        if (this.playIcon != null) {
            this.playIcon.setImageResource(R.drawable.mi);
        }
        if (this.barView != null) {
            this.barView.start();
        }
        if (this.progressView != null) {
            this.progressView.start();
        }
    }

    private void togglePlayback() {
        if (this.prepared) {
            if (this.mediaPlayer.isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * The listener hears about a change only when a previous file existed. releasePlayer also
     * clears currentInfo, so the new info is assigned after it.
     */
    private void switchTo(ImageView newIcon, MediaFileInfo newInfo, int seekSeconds) {
        MediaFileInfo old = this.currentInfo;
        if (old != null) {
            this.listener.onFileChanged(old, newInfo);
        }
        releasePlayer();
        this.currentInfo = newInfo;
        this.playIcon = newIcon;
        this.pendingSeekSeconds = seekSeconds;
        prepare();
    }

    private void scheduleProgressUpdate() {
        // Removing any queued tick first keeps at most one pending progress message.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 80L);
    }

    private void cancelProgressUpdate() {
        this.handler.removeMessages(0);
    }

    private void updateProgress() {
        if (this.mediaPlayer == null) {
            return;
        }
        // An identity check against the icon's current tag skips updates once the row has been
        // rebound to a different file.
        if (this.currentInfo != this.playIcon.getTag()) {
            return;
        }
        int dur = this.mediaPlayer.getDuration();
        int pos = this.mediaPlayer.getCurrentPosition();
        // An unknown or zero duration is skipped, which avoids dividing by zero.
        if (dur <= 0) {
            return;
        }
        if (pos < 0) {
            pos = 0;
        }
        if (pos > dur) {
            pos = dur;
        }
        if (this.progressView != null) {
            // After clamping to [0, dur], a position of 50000 ms in a 200000 ms track gives 0.25.
            this.progressView.setCurrentProgress(pos * 1.0F / dur);
        }
    }

    public boolean isPlayingInfo(MediaFileInfo info) {
        if (!isSameInfo(info)) {
            return false;
        }
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    public void pausePlayback() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            stopPlayback();
        }
    }

    /**
     * The tag is set first so later clicks and updateProgress see this row's file. When the row
     * shows the active file, its views become the active ones, with the ProgressView read from the
     * icon's R.id.yc tag.
     */
    public void bind(ImageView iv, BarView bar, MediaFileInfo info) {
        iv.setTag(info);
        if (isSameInfo(info)) {
            this.currentInfo = info;
            this.playIcon = iv;
            this.barView = bar;
            this.progressView = (ProgressView) iv.getTag(R.id.yc);
        }
        // Rows for other files, and rows shown before the player is prepared, are displayed as
        // stopped.
        if (this.mediaPlayer == null || !this.prepared || (!isSameInfo(info))) {
            iv.setImageResource(R.drawable.lq);
            if (bar != null) {
                bar.stop();
            }
            ProgressView rowProgress = (ProgressView) iv.getTag(R.id.yc);
            if (rowProgress != null) {
                rowProgress.stop();
            }
        } else {
            if (this.mediaPlayer.isPlaying()) {
                iv.setImageResource(R.drawable.mi);
                if (bar != null) {
                    bar.start();
                }
                this.progressView.start();
            } else {
                iv.setImageResource(R.drawable.lq);
                if (bar != null) {
                    bar.stop();
                }
                this.progressView.stop();
            }
            updateProgress();
        }
    }

    /**
     * Dropping the handler stops all ticks; a later prepare creates a new one.
     */
    public void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        releasePlayer();
    }

    /**
     * Clearing currentInfo makes isSameInfo false for any non-null info, so the next click on any
     * row creates a fresh player.
     */
    public void releasePlayer() {
        this.currentInfo = null;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        MediaFileInfo info = (MediaFileInfo) v.getTag();
        if (!isSameInfo(info) || this.mediaPlayer == null) {
            switchTo((ImageView) v, info, 0);
        } else {
            // The clicked instance replaces the stored one so the identity check in updateProgress
            // matches the icon's tag.
            this.currentInfo = info;
            togglePlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (this.mediaPlayer == null) {
            return;
        }
        cancelProgressUpdate();
        // Rewinding keeps prepared true, so the next click replays from the start.
        this.mediaPlayer.seekTo(0);
        if (this.playIcon != null) {
            this.playIcon.setImageResource(R.drawable.lq);
        }
        if (this.barView != null) {
            this.barView.stop();
        }
        if (this.progressView != null) {
            this.progressView.stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (this.barView != null) {
            this.barView.stop();
        }
        if (this.progressView != null) {
            this.progressView.stop();
        }
        // Returning false makes MediaPlayer go on to call onCompletion, which rewinds and resets
        // the row.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (this.mediaPlayer == null) {
            return;
        }
        this.prepared = true;
        if (this.pendingSeekSeconds > 0) {
            // Seconds become milliseconds, so 12 seeks to 12000; the pending value is cleared so
            // later prepares start at 0.
            this.mediaPlayer.seekTo(this.pendingSeekSeconds * 1000);
            this.pendingSeekSeconds = 0;
        }
        startPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored; only user drags seek.
        if (!fromUser) {
            return;
        }
        MediaFileInfo info = (MediaFileInfo) seekBar.getTag();
        if (!isSameInfo(info) || this.mediaPlayer == null) {
            // The seek bar's tag holds the file and its R.id.y8 tag holds the row icon; for a
            // different file the dragged seconds become the pending seek.
            switchTo((ImageView) seekBar.getTag(R.id.y8), info, progress);
        } else {
            if (this.prepared) {
                this.mediaPlayer.seekTo(progress * 1000);
                // Ticks pause until onSeekComplete refreshes the position and reschedules them.
                cancelProgressUpdate();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (this.mediaPlayer == null) {
            return;
        }
        cancelProgressUpdate();
        updateProgress();
        // Ticks resume only while playing, so a seek while paused updates the bar once.
        if (this.mediaPlayer.isPlaying()) {
            scheduleProgressUpdate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The weak reference lets queued messages run without keeping the controller alive; ticks stop
     * once it is collected or its player is released.
     */
    private static class ProgressHandler extends Handler {

        private WeakReference<AudioPreviewController> reference;

        ProgressHandler(AudioPreviewController helper) {
            this.reference = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPreviewController helper = this.reference.get();
            if (helper == null || helper.mediaPlayer == null) {
                return;
            }
            helper.updateProgress();
            // Each tick reschedules itself, about 12 updates per second.
            sendEmptyMessageDelayed(0, 80L);
        }
    }

    public interface PlaybackListener {

        /**
         * Receives the previous and the new file on a switch; not called for the first file.
         */
        void onFileChanged(MediaFileInfo previous, MediaFileInfo current);
    }
}
