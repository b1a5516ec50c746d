/*
 * Plays a preview of one list item at a time with ExoPlayer and keeps that row's icon, wave bar
 * and progress view in sync. Rows are tied to media through view tags. onClick and user seek-bar
 * moves either toggle the loaded item or call start, which resets the player and prepares the new
 * file. onPlaybackStateChanged applies a pending seek and resumes once the player reaches
 * STATE_READY, and rewinds and pauses at STATE_ENDED. While playing, ProgressHandler polls
 * updateProgress every 80 ms. refreshUI is called as rows are bound, so reused views show the
 * correct state.
 */
package com.torsavia.videotomp3.picker;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.util.EventLogger;
import com.torsavia.videotomp3.bean.BaseMediaInfo;
import com.torsavia.videotomp3.bean.MediaFileInfo;
import com.torsavia.videotomp3.utils.Logs;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import java.io.File;
import java.lang.ref.WeakReference;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.ToastUtils;

public class PreviewPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        Player.Listener {
    private Context context;
    private SimpleExoPlayer player;
    private PlaybackListener listener;
    private BaseMediaInfo currentMedia;
    private ImageView currentView;
    private BarView waveBar;
    private ProgressView progressView;
    /**
     * Offset applied on the next STATE_READY. It is multiplied by 1000 before seekTo, so 7 means
     * 7000 ms.
     */
    private int pendingSeekMs;//seek重置需要重设
    private boolean errorShown;
    /**
     * Set at STATE_ENDED. While set, state callbacks are ignored until onClick or a user seek
     * clears it.
     */
    private boolean playbackEnded;//播放结束了。拖动进度条需要再次开始播放
    /**
     * When true, the next STATE_READY starts playback once and then clears the flag.
     */
    private boolean resumeOnReady;

    public PreviewPlayer(Context context, PlaybackListener playbackListener) {
        this.context = context;
        this.listener = playbackListener;
        initPlayer();
    }

    /**
     * The listener hears about the switch only when something was current before. resetPlayer
     * clears currentMedia, so the new media is assigned after it.
     */
    private void start(ImageView imageView, BaseMediaInfo mediaInfo, int seekMs) {
        Logs.d("exoPlayer", "startPlay");
        if (currentMedia != null) {
            listener.onSourceChanged(getMediaKey(currentMedia), getMediaKey(mediaInfo));
        }
        resetPlayer();
        currentMedia = mediaInfo;
        currentView = imageView;
        pendingSeekMs = seekMs;
        resumeOnReady = true;
        prepareCurrentMedia();
    }

    private ProgressHandler handler;

    /**
     * Old messages are removed first so repeated calls don't start parallel polling chains.
     */
    private void startPlayerListening() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 80);
    }

    private void cancelPlayerListening() {
        handler.removeMessages(0);
    }

    /**
     * Rows are reused, so progress is drawn only while the current view's tag is the same object
     * as currentMedia. Duration is not positive until it is known, so nothing is drawn before
     * then. Example: duration 10000 and position 2500 give 0.25.
     */
    private void updateProgress() {
        if (player == null || currentMedia != currentView.getTag()) {
            return;
        }
        int totalTime = (int) player.getDuration();
        int position = (int) player.getCurrentPosition();
        if (totalTime <= 0) {
            return;
        }
        if (position < 0) {
            position = 0;
        }
        if (position > totalTime) {
            position = totalTime;
        }
        if (progressView != null) {
            progressView.setCurrentProgress(1.0f * position / totalTime);
        }
    }

    public void pauseIfPlaying() {
        if (player != null && player.isPlaying()) {
            playerPause();
        }
    }

    /**
     * Decoder fallback lets playback try another decoder if the first fails. The MP3 flag enables
     * constant-bitrate seeking. Passing true with the audio attributes makes the player handle
     * audio focus.
     */
    private void initPlayer() {
        DefaultRenderersFactory trackSelector = new DefaultRenderersFactory(context);
        trackSelector.setEnableDecoderFallback(true);
        DefaultExtractorsFactory params = new DefaultExtractorsFactory();
        params.setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, trackSelector, params);
        player = builder.build();
        player.addListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.addAnalyticsListener(new EventLogger(null));
    }

    private String getMediaKey(BaseMediaInfo mediaInfo) {
        return mediaInfo == null ? "" : mediaInfo.getFilePath();
    }

    /**
     * Matches the same instance or the same file path, so a rebound row with a new object for the
     * same file still counts as current.
     */
    private boolean needRefreshMedia(BaseMediaInfo mediaInfo) {
        return currentMedia == mediaInfo
                || (currentMedia != null && mediaInfo != null
                && TextUtils.equals(currentMedia.getFilePath(), mediaInfo.getFilePath()));
    }

    /**
     * True once a media item is loaded, whether or not it is playing.
     */
    private boolean isPlying() {
        return player != null && player.getMediaItemCount() > 0;
    }

    private void prepareCurrentMedia() {
        if (currentMedia == null) {
            return;
        }
        // The handler and player are recreated lazily here, so this still works after release or
        // releaseAll.
        if (handler == null) {
            handler = new ProgressHandler(this);
        }
        if (player == null) {
            initPlayer();
        }
        player.clearMediaItems();
        Logs.d("exoPlayer", "set new media, name=" + currentMedia.getFileName());
        MediaItem.Builder uriBuilder =
                new MediaItem.Builder().setUri(Uri.fromFile(new File(currentMedia.getFilePath())))
                        .setMediaId("0");
        // When height is positive and greater than width, the two are used as clip bounds in ms.
        // Example: width 2000 and height 9000 play only 2000 to 9000 ms.
        if (currentMedia.getHeight() > 0
                && currentMedia.getHeight() > currentMedia.getWidth()) {
            uriBuilder
                    .setClipStartPositionMs(currentMedia.getWidth())
                    .setClipEndPositionMs(currentMedia.getHeight());
            Logs.d("exoPlayer", "set player startTime=" + currentMedia.getWidth()
                    + ", endTime=" + currentMedia.getHeight());
        }

        MediaItem mediaItem = uriBuilder.build();
        player.setMediaItem(mediaItem);
        player.prepare();
        Logs.d("exoPlayer", "set player media finish prepare");
    }

    /**
     * Pausing also stops the 80 ms polling and the row's animations.
     */
    private void playerPause() {
        Logs.d("exoPlayer", "playerPause");
        player.pause();
        cancelPlayerListening();
        if (currentView != null) {
            currentView.setImageResource(R.drawable.lq);
        }
        if (waveBar != null) {
            waveBar.stop();
        }
        if (progressView != null) {
            progressView.stop();
        }
    }

    private void playerResume() {
        Logs.d("exoPlayer", "playerResume");
        player.play();
        startPlayerListening();
        if (currentView != null) {
            currentView.setImageResource(R.drawable.mi);
        }
        if (waveBar != null) {
            waveBar.start();
        }
        if (progressView != null) {
            progressView.start();
        }
    }

    private void playerToggle() {
        if (isPlying()) {
            if (player.isPlaying()) {
                playerPause();
            } else {
                playerResume();
            }
        }
    }

    /**
     * Tags the button with its media first, because onClick and updateProgress read it back. Rows
     * that are not the current media are reset to the idle look. The current row becomes the
     * target view and shows the player's real state.
     */
    public void refreshUI(ImageView iconBtn, BarView barView, BaseMediaInfo mediaFileInfo) {
        iconBtn.setTag(mediaFileInfo);
        Logs.d("exoPlayer", "refreshUI");
        if (!needRefreshMedia(mediaFileInfo)) { //不是同一个media
            iconBtn.setImageResource(R.drawable.lq);
            if (barView != null) {
                barView.stop();
            }
            // The row's progress view is stored on the button under the R.id.yc tag.
            ProgressView rowProgressView = (ProgressView) iconBtn.getTag(R.id.yc);
            if (rowProgressView != null) {
                rowProgressView.stop();
            }
            return;
        }
        currentMedia = mediaFileInfo;
        currentView = iconBtn;
        this.waveBar = barView;
        progressView = (ProgressView) iconBtn.getTag(R.id.yc);
        Logs.d("exoPlayer", "update view");
        if (isPlying()) {
            if (player.isPlaying()) {
                iconBtn.setImageResource(R.drawable.mi);
                if (barView != null) {
                    barView.start();
                }
                if (progressView != null) {
                    progressView.start();
                }
            } else {
                iconBtn.setImageResource(R.drawable.lq);
                if (barView != null) {
                    barView.stop();
                }
                if (progressView != null) {
                    progressView.stop();
                }
            }
            updateProgress();
        } else {
            iconBtn.setImageResource(R.drawable.lq);
            if (barView != null) {
                barView.stop();
            }
            if (progressView != null) {
                progressView.stop();
            }
        }
    }

    public interface PlaybackListener {
        void onSourceChanged(String oldFilePath, String newFilePath);
    }


    /**
     * Keeps the handler. A later prepareCurrentMedia builds a new player.
     */
    public void release() {
        currentMedia = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Removing all messages ends the polling chain before the player is released.
     */
    public void releaseAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        release();
    }

    @Override
    public void onPlaybackStateChanged(final int i) {
        Logs.d("exoPlayer", "onPlaybackStateChanged, playbackState=" + i
                + ", isEnd=" + playbackEnded);
        if (playbackEnded) {//已经结束了
            return;
        }
        // 3 is Player.STATE_READY. The pending seek is applied before playback resumes, so
        // playback starts at the offset.
        if (i == 3) {//for seek
            if (pendingSeekMs > 0) {
                player.seekTo(pendingSeekMs * 1000L);
                pendingSeekMs = 0;
            }
            if (resumeOnReady) {
                resumeOnReady = false;
                playerResume();
            }
        } else if (i == 4) {
            playbackEnded = true;
            if (player != null) {
                cancelPlayerListening();
                player.seekTo(0L);
                player.pause();
                if (currentView != null) {
                    currentView.setImageResource(R.drawable.lq);
                }
                if (waveBar != null) {
                    waveBar.stop();
                }
                if (progressView != null) {
                    progressView.stop();
                }
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException playbackException) {
        if (waveBar != null) {
            waveBar.stop();
        }
        if (progressView != null) {
            progressView.stop();
        }
        // The toast appears only once until resetPlayer clears errorShown. Until then, onClick on
        // the same item does nothing.
        if (!errorShown) {
            ToastUtils.show(R.string.dn);
            errorShown = true;
        }
    }

    @Override
    public void onClick(View view) {//click
        BaseMediaInfo tag = (BaseMediaInfo) view.getTag();
        playbackEnded = false;
        Logs.d("exoPlayer", "click item=" + tag.getFileName());
        // The same item that is already loaded toggles play/pause. Any other item starts again
        // from 0.
        if (needRefreshMedia(tag) && isPlying()) {//click the same
            Logs.d("exoPlayer", "playerToggle, hasShowError=" + errorShown);
            if (errorShown) {
                return;
            }
            currentMedia = tag;
            playerToggle();
            return;
        } else {
            start((ImageView) view, tag, 0);
        }
    }

    /**
     * Holds the player weakly so queued messages don't keep it alive. The loop stops once the
     * player or its ExoPlayer is gone.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<PreviewPlayer> playerRef;

        ProgressHandler(PreviewPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewPlayer player = playerRef.get();
            if (player != null && player.player != null) {
                player.updateProgress();
                sendEmptyMessageDelayed(0, 80);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser) {
            if (playbackEnded) {
                resumeOnReady = true;
            }
            playbackEnded = false;
            MediaFileInfo tag = (MediaFileInfo) seekBar.getTag();
            if (!needRefreshMedia(tag) || player == null) {//click the other
                start((ImageView) seekBar.getTag(R.id.y8), tag, i);
                return;
            }
            if (isPlying()) {
                player.seekTo(i * 1000L);
                // Polling stays off while dragging; playerResume in onStopTrackingTouch starts it
                // again.
                cancelPlayerListening();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (player != null && player.isPlaying()) {
            playerPause();
            wasPlayingBeforeSeek = true;
        }
    }

    private boolean wasPlayingBeforeSeek;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (wasPlayingBeforeSeek) {
            playerResume();
            wasPlayingBeforeSeek = false;
        }
    }




    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Logs.d("exoPlayer", "onPlayWhenReadyChanged, playWhenReady=" + playWhenReady
                + ", reason=" + reason);
    }


















    /**
     * Stops and empties the player but keeps the instance. Clearing errorShown lets the error
     * toast appear again for the next item.
     */
    public void resetPlayer() {
        errorShown = false;
        currentMedia = null;
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
    }








}
