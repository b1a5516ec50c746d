/*
 * Plays the audio file named by an AudioCutterBean through a MediaPlayer, kept inside the bean's
 * start-to-end selection, and drives a play button and a restart button. The constructor starts
 * asynchronous preparation, and most controls do nothing until onPrepared sets prepared. While
 * audio is playing, a Handler ticks every 50 ms and calls updateProgress, which applies the fade
 * volume, reports the position to the SeekListener, and pauses and rewinds once the end is
 * reached. Every seek goes through clampAndSeek so it stays inside the selection. After release
 * the instance holds no player, and its controls do nothing.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.AudioCutterBean;

import java.io.File;
import java.lang.ref.WeakReference;

import ringtone.maker.mp3.cutter.audio.R;

public class PreviewPlayer implements PlaybackControl, View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    /**
     * Once set, later clicks only repeat the error toast and do nothing else, and initPlayer and
     * onError do not toast again.
     */
    public boolean errorShown;
    /** The editor told about progress and play state; set by its owner. */
    public ActivityCallbacks callback;
    /**
     * True from onPrepared until release; it gates toggling, seeking, position reads and progress
     * updates.
     */
    protected boolean prepared;
    protected PlayerCallback playerCallback;
    protected boolean stopped;
    protected ImageView playButton;
    protected ImageView restartButton;
    /**
     * Set to null by release, which turns later schedule and cancel calls into no-ops.
     */
    private ProgressHandler progressHandler;
    protected MediaPlayer player;
    /**
     * The user's volume, stored unclamped above 1; getVolume clamps it into the range 0 to 1
     * whenever it is read.
     */
    private float volume=1f;
    protected AudioCutterBean cutterBean;
    protected SeekListener seekListener;
    

    /**
     Periodically refreshes the playback progress.
     */
    private static class ProgressHandler extends Handler {

        /**
         * Weak, so a pending delayed message does not keep the player alive; if the owner is gone
         * or its player is null, the loop ends because no new tick is queued.
         */
        private WeakReference<PreviewPlayer> owner;

        ProgressHandler(PreviewPlayer activity) {
            this.owner = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewPlayer activity = owner.get();
            if (activity != null && activity.player != null) {
                activity.updateProgress();
                // Removing before sending keeps at most one pending tick, even if scheduleProgress
                // has also queued one.
                removeMessages(0);
                sendEmptyMessageDelayed(0, 50); // 20 frames per second.
            }
        }
    }


    /**
     * Both buttons are wired to onClick here, and the player cannot be used until onPrepared runs.
     */
    public PreviewPlayer(AudioCutterBean cutterBean, ImageView playButton, ImageView restartButton) {
        this.cutterBean = cutterBean;
        this.playButton = playButton;
        this.restartButton = restartButton;
        this.progressHandler = new ProgressHandler(this);
        playButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        initPlayer();
    }

    private void initPlayer() {
        try {
            player = new MediaPlayer();
            player.setDataSource(MyApplication.getAppContext(), Uri.fromFile(new File(cutterBean.getFilePath())));
            player.setOnPreparedListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (!errorShown) {
                ToastUtils.show(R.string.dn);
                errorShown = true;
            }
        }
    }


    @Override
    public void play() {
        startPlayback();
    }


    // Fades in at the start and out at the end of the selection.
    protected float computeFadeVolume(int position) {
        float v = getVolume();
        // Fades shorter than 1000 ms are ignored, and a fade-in takes precedence when both fades
        // apply. Example: with start 10000, a fade-in of 2000 and volume 1, position 10500 gives
        // 500 × 1 / 2000 = 0.25; a position before the start gives 0.
        boolean fadeIn = cutterBean.getFadeInDuration() >= 1_000 && position - cutterBean.getStartTime() <= cutterBean.getFadeInDuration();
        boolean fadeOut = cutterBean.getFadeOutDuration() >= 1_000 && cutterBean.getEndTime() - position <= cutterBean
                .getFadeOutDuration();
        if (fadeIn) {
            return Math.min(v, Math.max(0, position - cutterBean.getStartTime()) * v / cutterBean
                    .getFadeInDuration());
        } else if (fadeOut) {
            return Math.min(v, Math.max(0, cutterBean.getEndTime() - position) * v / cutterBean
                    .getFadeOutDuration());
        }
        return v;
    }

    public void stopPlayback() {
        pausePlayback();
    }

    
    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    protected float getVolume() {
        float minVolume = volume <= 0 ? 0 : Math.min(volume, 1);
        return minVolume;
    }

    protected void pausePlayback() {
        if (player != null) {
            // pause is only called while audio is playing, but the icon and the callback are
            // updated either way.
            if (player.isPlaying()) player.pause();
            cancelProgress();
            if (playButton!=null){
                playButton.setImageResource(R.drawable.jz);
            }
            if (playerCallback != null) playerCallback.onPlayingChanged(false);
        }
    }

    protected void startPlayback() {
        if (player != null) {
            player.start();
            scheduleProgress();
            if (playButton!=null) playButton.setImageResource(R.drawable.jy);
            if (playerCallback != null) playerCallback.onPlayingChanged(true);
        }
    }

    protected void togglePlayback() {
        if (prepared && player != null) {
            if (player.isPlaying()) {
                // Pressing play while the position is at or before the selection start restarts
                // from the start instead of pausing.
                if (player.getCurrentPosition() <= cutterBean.getStartTime()) {
                    playFromStart();
                } else {
                    pausePlayback();
                }
            } else {
                startPlayback();
            }
        }
    }

    public void release() {
        // prepared is cleared first, so progress updates and seeks stop before the player is
        // freed.
        prepared = false;
        cancelProgress();
        progressHandler = null;
        if (player != null) {
            try {
                // stop can throw in some player states; the error is logged so that release still
                // runs.
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (errorShown) {
            ToastUtils.show(R.string.dn);
            return;
        }
        // ClickGuard.isFastClick drops rapid repeated taps.
        if (ClickGuard.isFastClick()) return;
        if (v == restartButton) {
            playFromStart();
        } else if (v == playButton) {
            togglePlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        pausePlayback();
        // At the natural end, the icon is reset and the position returns to the selection start,
        // ready to play again.
        clampAndSeek(cutterBean.getStartTime());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!errorShown) {
            ToastUtils.show(R.string.dn);
            errorShown = true;
        }
        // Returning false lets MediaPlayer go on to call onCompletion, which pauses and rewinds.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player != null) {
            prepared = true;
            // Applies any volume that setVolume stored before preparation, since setVolume only
            // reaches the player once it is prepared.
            player.setVolume(getVolume(), getVolume());
            // seekListener is used without a null check, so setSeekListener must be called before
            // preparation completes.
            seekListener.onPosition(0);
            if (playerCallback != null) playerCallback.onReady();
        }
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (player != null) {
            // Refreshes once right after the seek so the reported position jumps at once, and
            // resumes ticking only if audio is still playing.
            cancelProgress();
            updateProgress();
            if (player.isPlaying()) {
                scheduleProgress();
            }
        }
    }

    /**
     Plays the sound from the beginning.
     */
    public void playFromStart() {
        if (!prepared) return;
        // Pausing first stops the progress ticks, so the seek and restart happen without an old
        // tick reporting in between.
        pausePlayback();
        clampAndSeek(cutterBean.getStartTime());
        startPlayback();
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void checkPlaybackRange() {
        // Meant for after the selection changes: if the current position now lies outside start to
        // end, a playing preview restarts from the new start and a paused one is clamped into
        // range.
        stopped = false;
        if (!prepared || player == null) return;
        int pos = player.getCurrentPosition();
        if (pos < cutterBean.getStartTime() || pos >= cutterBean.getEndTime()) {
            boolean play = player.isPlaying();
            if (play) {
                playFromStart();
            } else {
                pausePlayback();
                clampAndSeek(pos);
            }
        }
    }
    @Override
    public int getCurrentPosition() {
        // Reports 0 before preparation and after release.
        return prepared && player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position, boolean force) {
        // force is ignored; every seek is clamped to the selection.
        clampAndSeek(position);
    }

    @Override
    public void onStartOffsetChanged(int startOffset) { cutterBean.setStartTime(startOffset); }
    @Override
    public void onEndOffsetChanged(int endOffset) { cutterBean.setEndTime(endOffset); }
    @Override
    public void onPositionChanged(long positionMicros) { }

    /**
     * Silently does nothing before preparation. Example: with start 5000 and end 9000, 12000
     * becomes 9000 and 3000 becomes 5000.
     */
    protected void clampAndSeek(int position) {
        if (!prepared || player == null) return;
        if (position < cutterBean.getStartTime()) {
            position = cutterBean.getStartTime();
        }
        if (position > cutterBean.getEndTime()) {
            position = cutterBean.getEndTime();
        }
        // never seek to exactly 0
        if (position == 0) {
            position = 1;
        }
        player.seekTo(position);
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setPlayerCallback(PlayerCallback callback) { this.playerCallback = callback; }

    /**
     * Receives the playback position on each progress tick, and once with 0 at preparation.
     */
    public interface SeekListener {
        void onPosition(long position);
    }
    /**
     * Told whenever playback starts or pauses through this class, and once when the player is
     * prepared.
     */
    public interface PlayerCallback {
        void onPlayingChanged(boolean playing);
        void onReady();
    }

    /**
     * Ignores non-positive speeds, API levels below 23 (M) and an unprepared player. A preview
     * that was not playing is paused again after the speed change, and a playing one goes through
     * startPlayback to restore the icon, the callback and the progress ticks.
     */
    public void setPlaybackSpeed(float speed, boolean wasPlaying) {
        if(speed<=0) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (prepared && player != null) {
                try {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
                    if (!wasPlaying) player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (wasPlaying) startPlayback();
            }
        }
    }

    public void setVolume(float volume) {
        // When coming back from a volume of 0, the player is first set to full volume; the new
        // value replaces that only if the player is prepared.
        if (this.volume == 0 && player != null) {
            player.setVolume(1, 1);
        }
        // Negative values are stored as 0, while values above 1 are kept and clamped only when
        // read.
        this.volume = volume <= 0 ? 0 : volume;
        if (player != null && prepared) {
            player.setVolume(getVolume(), getVolume());
        }
    }

    protected void scheduleProgress() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            // Removing before sending keeps at most one pending tick; 50 ms matches the handler's
            // own interval.
            progressHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    protected void cancelProgress() {
        if (progressHandler != null) progressHandler.removeMessages(0);
    }

    /**
     * Runs on each tick. Example: with end 9000, position 9020 pauses and seeks back to the start
     * without reporting; a position below the end gets its fade volume and is reported to the
     * SeekListener.
     */
    protected void updateProgress() {
        if (!prepared || player == null) return;
        int pos = player.getCurrentPosition();
        // Negative positions are treated as 0.
        if (pos < 0) pos = 0;

        int end = cutterBean.getEndTime();
        if (pos >= end) {
            pausePlayback();
            clampAndSeek(cutterBean.getStartTime());
            
            return;
        }

        float volume = computeFadeVolume(pos);
        player.setVolume(volume, volume);

        seekListener.onPosition(pos);
    }

}
