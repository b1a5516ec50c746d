/*
 * Wraps one MediaPlayer for a single mix item and keeps it in step with MixManager and the other
 * items. prepare builds the player and prepares it asynchronously. Commands that arrive before
 * onPrepared only record state (wantPlay, startPosition, playPosition), and onPrepared applies it.
 * While playing, ProgressHandler polls every 100 ms, reapplies the volume and pushes the clamped
 * position to MixManager, which moves the shared bar only for the current item. Seek arguments
 * named progress count units of 100 ms, while playPosition and maxPosition are milliseconds, and a
 * playPosition above maxPosition blocks playback.
 */
package com.torsavia.videotomp3.mixer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;

import java.lang.ref.WeakReference;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.ToastUtils;

public class MixPlayer implements View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MixManager.MixListener {

    private TextView durationLabel;
    private MediaPlayer player;
    private SeekBar seekBar;
    private ProgressHandler progressHandler;
    private MultiSelectMediaInfo mediaInfo;
    /**
     * A nonzero value means a prepare was asked to start mid-item. onPrepared uses it only as that
     * flag and takes the real target from playPosition.
     */
    private int startPosition;
    /**
     * The intended position in milliseconds. onCompletion sets it past maxPosition to mark the
     * end.
     */
    private int playPosition;
    /**
     * The duration in milliseconds, copied from mediaInfo by syncProgress. It stays 0 until the
     * first sync, and while it is 0 every past-end check is off.
     */
    private int maxPosition;
    private float volume = 1.0f;
    private ImageView playButton;
    private boolean prepared;
    /**
     * Set by each MixListener callback so that a player still preparing starts as soon as
     * onPrepared runs.
     */
    private boolean wantPlay = false;

    private static class ProgressHandler extends Handler {
        /**
         * Weak so that queued messages do not keep a discarded MixPlayer reachable.
         */
        private WeakReference<MixPlayer> playerRef;

        ProgressHandler(MixPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            MixPlayer mixPlayer = playerRef.get();
            // The loop reschedules itself every 100 ms and ends once the player is gone or the
            // MixPlayer has been collected. Otherwise cancelProgressUpdate stops it.
            if (mixPlayer != null && mixPlayer.player != null) {
                mixPlayer.syncProgress();
                sendEmptyMessageDelayed(0, 100L);
            }
        }
    }

    public MixPlayer(TextView durationLabel, ImageView playButton, MultiSelectMediaInfo mediaInfo, SeekBar seekBar) {
        this.durationLabel = durationLabel;
        this.playButton = playButton;
        this.mediaInfo = mediaInfo;
        this.seekBar = seekBar;
        prepare();
    }

    private void prepare() {
        prepared = false;
        if (player != null) {
            return;
        }
        if (mediaInfo == null) {
            return;
        }
        if (progressHandler == null) {
            progressHandler = new ProgressHandler(this);
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(mediaInfo.getFilePath());
            player.setOnPreparedListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            // Preparation finishes in onPrepared, which sets prepared and starts playback if
            // wanted. Exceptions here are logged and the player is released.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    private void pausePlayback() {
        if (player == null) {
            return;
        }
        // pause() runs only on a prepared, playing player, but the icon, the polling and
        // MixManager's state are updated in every case.
        if ((player.isPlaying() && prepared))
            player.pause();
        cancelProgressUpdate();
        if (playButton != null) {
            playButton.setImageResource(R.drawable.mk);
        }
        if (mediaInfo != null) {
            MixManager.getInstance().updatePlayState(false, mediaInfo.getFilePath());
        }
    }

    private void startPlayback() {
        if (player == null) {
            return;
        }
        if (maxPosition > 0 && playPosition > maxPosition) {  //无效区域时不能播放
            return;
        }
        // Before preparation the icon and state already switch to playing while start() is
        // skipped. onPrepared calls startPlayback again if wantPlay is set.
        if (!player.isPlaying() && prepared)
            player.start();
        scheduleProgressUpdate();
        if (playButton != null) {
            playButton.setImageResource(R.drawable.mi);
        }
        if (mediaInfo != null) {
            MixManager.getInstance().updatePlayState(true, mediaInfo.getFilePath());
        }
    }

    private void togglePlayback() {
        if (maxPosition > 0 && playPosition > maxPosition) {  //无效区域时不能播放
            return;
        }
        // Nothing happens until onPrepared. Callers check player for null before calling.
        if (prepared) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    private void release() {
        // An unprepared player is kept, so the prepare call that follows in prepareAt returns
        // early and reuses it.
        if (prepared && player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * startPosition is in units of 100 ms, and onPrepared only checks whether it is above zero.
     */
    private void prepareAt(int startPosition) {
        release();
        this.startPosition = startPosition;
        prepare();
    }

    private void scheduleProgressUpdate() {
        if (progressHandler == null) {
            progressHandler = new ProgressHandler(this);
        }
        // Removing pending messages first keeps a single poll chain alive however often playback
        // is restarted.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 100L);
    }

    private void cancelProgressUpdate() {
        if (progressHandler == null) {
            return;
        }
        progressHandler.removeMessages(0);
    }

    private void syncProgress() {
        if (!prepared || player == null || mediaInfo == null) {
            return;
        }

        int currentTime = player.getCurrentPosition();
        int totalDuration = (int) mediaInfo.getDuration();
        // This is the only place maxPosition is set, so past-end checks apply only after the first
        // poll or seek completion.
        this.maxPosition = totalDuration;
        if (totalDuration <= 0) {
            return;
        }
        if (currentTime < 0) {
            currentTime = 0;
        }
        currentTime = currentTime <= totalDuration ? currentTime : totalDuration;
        // Volume is reapplied on every poll, so setVolume takes effect within about 100 ms while
        // playing.
        player.setVolume(volume, volume);
        MixManager.getInstance().seekPlayerIfCurrent(maxPosition, currentTime, mediaInfo.getFilePath());
    }

    @Override
    public void onActiveChanged(boolean active) {
        // Positions reset to zero first, so a restart from MixManager begins at the start of the
        // item, even one still preparing.
        wantPlay = active;
        playPosition = 0;
        startPosition = 0;
        // An unprepared item just records wantPlay. If it has no player yet and is meant to play,
        // one is built and onPrepared starts it.
        if (!prepared) {
            if (active && player == null) { //将要播放则准备
                prepareAt(0);
            }

            return;
        }
        pausePlayback();

        if (prepared && player != null) {
            player.seekTo(0);  //归位播放的位置
        }

        if (active) { //播放
            startPlayback();
        }
    }

    @Override
    public void onStop() {
        // With a player this toggles. Without one it resumes from playPosition clamped to the
        // duration, so playPosition 6100 with maxPosition 12000 gives startPosition 61.
        wantPlay = true;
        if (player != null) {
            togglePlayback();
        } else {
            startPosition = maxPosition > 0 ? Math.min(playPosition / 100, maxPosition / 100) : 0;
            prepareAt(startPosition);
        }
    }

    @Override
    public void onSeekTo(int progress, boolean playing) {
        wantPlay = true;
        // For example, progress 130 with maxPosition 12000 makes playPosition 13000, clamps
        // progress to 120 and seeks to 12000 ms. playPosition stays at 13000, so a playing item is
        // paused in onSeekComplete.
        playPosition = progress * 100;
        if (maxPosition > 0 && maxPosition <= playPosition) {
            progress = maxPosition / 100;
        }

        if (player != null) {
            if (prepared) {
                player.seekTo(progress * 100);
                // Polling is suspended here, and onSeekComplete resumes it after syncing once.
                cancelProgressUpdate();
            }
        } else {
            // Without a player, the seek becomes the start position of a fresh prepare.
            prepareAt(progress);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public MultiSelectMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Rewinds to the start and shows the paused icon without pausing the MediaPlayer.
     * MixManager.pauseOtherPlayers calls pauseIfPlaying right after this.
     */
    public void resetPlayback(MediaPlayer player) {
        if (this.player == null || mediaInfo == null) {
            return;
        }
        this.playPosition = 0;
        cancelProgressUpdate();
        if (prepared) {
            this.player.seekTo(0);
        }
        if (playButton != null)
            playButton.setImageResource(R.drawable.mk);
        MixManager.getInstance().updatePlayState(false, mediaInfo.getFilePath());
        // With this item's own path, this does nothing unless the item is MixManager's current
        // one. In that case every other player is reset and this item's playPosition is rewound.
        MixManager.getInstance().pauseOtherPlayers(mediaInfo.getFilePath());
    }

    public void pauseIfPlaying() {
        if (player != null && player.isPlaying()) {
            pausePlayback();
        }
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    @Override
    public void onClick(View view) {
        if (player != null) {
            togglePlayback();
        } else {
            prepareAt(0);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.player == null || mediaInfo == null) {
            return;
        }
        if (maxPosition > 0) {
            // Marks the position as past the end so start and toggle refuse to play. For the
            // current item, pauseOtherPlayers below sets it back to 0, so only the other items
            // keep the mark.
            this.playPosition = maxPosition + 1;
        }
        cancelProgressUpdate();
        if (prepared) {
            this.player.seekTo(0);
        }
        if (playButton != null)
            playButton.setImageResource(R.drawable.mk);
        MixManager.getInstance().updatePlayState(false, mediaInfo.getFilePath());
        MixManager.getInstance().pauseOtherPlayers(mediaInfo.getFilePath());
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (playButton != null) {
            ToastUtils.show(playButton.getContext().getResources().getString(R.string.dn)+mediaInfo.getFileName());
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (player != null) {
            prepared = true;
            // For example, playPosition 6100 and maxPosition 12000 give min(61, 120) = 61, a seek
            // to 6100 ms. While maxPosition is still 0, the item seeks to 0.
            if (startPosition > 0) {
                startPosition = maxPosition > 0 ? Math.min(playPosition/100, maxPosition/100) : 0;
                player.seekTo(startPosition*100);
            }

            if (wantPlay) {
                startPlayback();
                player.setVolume(volume, volume);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, and progress changes made in code are ignored. Units match
        // onSeekTo, so progress 61 seeks to 6100 ms.
        if (fromUser) {
            if (player != null) {
                if (prepared) {
                    player.seekTo(progress * 100);
                    cancelProgressUpdate();
                }
            } else {
                prepareAt(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (player != null) {
            cancelProgressUpdate();
            syncProgress();
            // After the seek, a playing item either stops at its end mark or resumes 100 ms
            // polling.
            if (player.isPlaying()) {
                if (maxPosition > 0 && playPosition > maxPosition) { //不能播放就暂停
                    pausePlayback();
                } else {
                    scheduleProgressUpdate();
                }
            } else if (mediaInfo != null) {
                // A paused non-current item rejoins playback while the current item plays, seeking
                // to its own playPosition in milliseconds. Nothing happens while maxPosition is
                // still 0.
                if (!MixManager.getInstance().isCurrentPath(mediaInfo.getFilePath()) && MixManager.getInstance().isPlaying()) {
                    if (prepared) {
                        if (maxPosition > 0 && playPosition <= maxPosition) {
                            player.seekTo(playPosition);
                            startPlayback();
                        }
                    }
                }
            }
        }
    }
}
