package com.torsavia.videotomp3.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.ToastUtils;
import unnamed.j02;
import unnamed.j80;
import unnamed.kb0;
import unnamed.n00;
import unnamed.oj1;
import unnamed.pq0;
import unnamed.t51;
import unnamed.tj1;
import unnamed.vz;
import unnamed.wb;

/**
 * Wraps one player and forwards its state changes and errors to a single PlaybackCallback. player
 * is null after release.
 */
public class MediaPlayerWrapper implements tj1.e {
    private static final String TAG = "InMediaPlayer";
    private j02 player;
    private PlaybackCallback callback;
    /**
     * Stays -1 until the first state change, so play, pause, seek and speed are ignored until
     * then.
     */
    private int playbackState = -1;
    private long fallbackDuration;

    public MediaPlayerWrapper(Context context) {
        n00 trackSelector = new kb0(context);
        trackSelector.i(true);
        vz playerConfig = new vz();
        playerConfig.d(1);
        player = new j02.b_2(context, trackSelector, playerConfig).z();
        player.B0(this);
        player.S0(wb.f, true);
        player.x0(new j80(null));
    }

    @Override
    public void R(oj1 error) {
        Logs.printInfo(TAG, "onPlayerError, error=" + error.getLocalizedMessage());
        ToastUtils.showText(AppContext.getAppContext().getString(R.string.dn));

        if (player == null) {
            return;
        }
        // An error reaches the callback as onEnded, so BackgroundPlayer moves on per play mode as
        // if the track had finished.
        if (callback != null) {
            callback.onEnded();
        }
    }

    public boolean isPlaying() {
        return player != null && player.I();
    }

    // playback state 3 is ready, 4 is ended
    public boolean isPrepared() {
        return playbackState == 3
                || playbackState == 4;
    }

    public void pause() {
        if (isPrepared() && isPlaying()) {
            player.J();
        }
    }

    public void play() {
        if (isPrepared() && !isPlaying()) {
            player.K();
        }
    }

    public void setSource(String path, long fallbackDurationMs) {
        // An empty path, or a call after release, keeps the previous source.
        if (TextUtils.isEmpty(path) || player == null) {
            return;
        }
        Logs.printInfo(TAG, "updateSource path=" + path);
        fallbackDuration = fallbackDurationMs;
        player.O(new t51.c()
                .m(Uri.fromFile(new File(path)))
                .j("inPlayer")
                .a());
        player.N0();
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void H(int playbackState) {
        Logs.printInfo(TAG, "onPlaybackStateChanged, state=" + playbackState);
        // The state is stored before the callbacks run, so isPrepared is already true inside
        // onReady when play() checks it.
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
        // Speed changes are dropped until the player is prepared.
        if (!isPrepared()) {
            return;
        }
        player.Q(speed);
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.I0() : 0;
    }

    public void seekTo(int progress) {
        Logs.printInfo(TAG, "seekTo position=" + progress);
        if (!isPrepared()) {
            return;
        }
        // For example, if the player reports duration 0 and the fallback is 180000, a request of
        // 200000 seeks to 180000. Negative requests become 0.
        if (progress < 0) {
            progress = 0;
        }
        try {
            long duration = player.I0();
            if (duration <= 0) {
                duration = fallbackDuration;
            }
            int maxPosition = (int) duration;
            if (progress > maxPosition) {
                progress = maxPosition;
            }
            player.e(0, progress);
        } catch (pq0 e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // A second call does nothing.
        if (player != null) {
            player.O0();
            player = null;
        }
    }

    public interface PlaybackCallback {

        void onReady();

        void onEnded();
    }

}
