/*
 * Wraps one ExoPlayer instance that plays a single local file at a time. setSource loads a file
 * and prepares it, and the player then reports state changes to onPlaybackStateChanged, which
 * records the state and passes ready and ended on to one PlaybackCallback. play, pause, setSpeed
 * and seekTo act only while the recorded state is ready or ended. Playback errors show a toast and
 * are reported as onEnded, so the owner moves on to another track.
 */
package com.torsavia.videotomp3.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.util.EventLogger;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.ToastUtils;

public class MediaPlayerWrapper implements Player.Listener {
    private static final String TAG = "InMediaPlayer";
    private SimpleExoPlayer player;
    private PlaybackCallback callback;
    /**
     * Holds -1 before the first state report and after release, which keeps isPrepared false.
     */
    private int playbackState = -1;
    private long fallbackDuration;

    /**
     * Uses decoder fallback and constant-bitrate seeking for MP3 files that lack a seek table. The
     * audio attributes passed with true let ExoPlayer handle audio focus, and EventLogger logs
     * player events.
     */
    public MediaPlayerWrapper(Context context) {
        DefaultRenderersFactory trackSelector = new DefaultRenderersFactory(context);
        trackSelector.setEnableDecoderFallback(true);
        DefaultExtractorsFactory playerConfig = new DefaultExtractorsFactory();
        playerConfig.setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
        player = new SimpleExoPlayer.Builder(context, trackSelector, playerConfig).build();
        player.addListener((Player.Listener) this);
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.addAnalyticsListener(new EventLogger(null));
    }

    /**
     * The toast is shown even after release, but the callback runs only while the player exists.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logs.printInfo(TAG, "onPlayerError, error=" + error.getLocalizedMessage());
        ToastUtils.show(R.string.dn);

        if (player == null) {
            return;
        }
        if (callback != null) {
            callback.onEnded();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    // playback state 3 is ready, 4 is ended
    public boolean isPrepared() {
        return playbackState == 3
                || playbackState == 4;
    }

    public void pause() {
        if (isPrepared() && isPlaying()) {
            player.pause();
        }
    }

    public void play() {
        if (isPrepared() && !isPlaying()) {
            player.play();
        }
    }

    /**
     * Each call replaces the single media item, built from the file path, and prepares it; onReady
     * follows once the state reaches ready.
     */
    public void setSource(String path, long fallbackDurationMs) {
        if (TextUtils.isEmpty(path) || player == null) {
            return;
        }
        Logs.printInfo(TAG, "updateSource path=" + path);
        fallbackDuration = fallbackDurationMs;
        player.setMediaItem(new MediaItem.Builder()
                .setUri(Uri.fromFile(new File(path)))
                .setMediaId("inPlayer")
                .build());
        player.prepare();
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Every change into state 3 fires onReady and every change into state 4 fires onEnded, so
     * onReady can also come again after buffering.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Logs.printInfo(TAG, "onPlaybackStateChanged, state=" + playbackState);
        this.playbackState = playbackState;
        if (playbackState == 3) {
            if (this.callback != null) {
                this.callback.onReady();
            }
        }
        if (playbackState == 4) {
            if (this.callback != null) {
                this.callback.onEnded();
            }
        }
    }

    public void setSpeed(float speed) {
        if (!isPrepared()) {
            return;
        }
        player.setPlaybackSpeed(speed);
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * Clamps the target into the range from 0 to the duration, using the fallback when the player
     * reports none: with a fallback of 180000, a request of 200000 becomes 180000, and -50 becomes
     * 0.
     */
    public void seekTo(int progress) {
        Logs.printInfo(TAG, "seekTo position=" + progress);
        if (!isPrepared()) {
            return;
        }
        if (progress < 0) {
            progress = 0;
        }
        try {
            long duration = player.getDuration();
            if (duration <= 0) {
                duration = fallbackDuration;
            }
            int maxPosition = (int) duration;
            if (progress > maxPosition) {
                progress = maxPosition;
            }
            player.seekTo(0, progress);
        } catch (IllegalSeekPositionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the player and the state turns later calls into no-ops; the wrapper cannot be used
     * again after this.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
            playbackState = -1;
        }
    }

    public interface PlaybackCallback {

        void onReady();

        void onEnded();
    }

}
