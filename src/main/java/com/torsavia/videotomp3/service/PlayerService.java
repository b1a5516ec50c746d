/*
 * Links media-button and headset input to the shared BackgroundPlayer, mirrors the player's state
 * back to the media session, and ticks a sleep timer once a second. onCreate attaches and
 * activates MediaButtonController, registers playerReports with the player and schedules the first
 * tick; onDestroy undoes these in reverse. Button callbacks become player calls, and the player's
 * reports become publishState calls. The timer reads and writes its remaining time through
 * MyApplication, so the countdown advances only while this service exists.
 */
package com.torsavia.videotomp3.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.player.BackgroundPlayer;

import org.greenrobot.eventbus.EventBus;

import unnamed.CountdownEvent;
import unnamed.MediaButtonController;

/**
 * Runs beside BackgroundPlayer while it plays: answers media buttons and the headset through
 * MediaButtonController, and counts the sleep timer down, posting a CountdownEvent each second.
 */
public class PlayerService extends Service implements MediaButtonController.PlaybackCallback {

    private static final long TICK_MS = 1000;
    /**
     * Main-looper handler, so countDown and the player calls it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countDown();
            // Reschedules itself after each run, giving one tick per second until onDestroy
            // removes it.
            handler.postDelayed(this, TICK_MS);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, PlayerService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, PlayerService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MediaButtonController.attach(this).activate(this);
        BackgroundPlayer.getInstance().addListener(playerReports);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the system kills the service, it is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // The tick is removed first so no countdown runs against a torn-down controller. Removing
        // playerReports stops the singleton player from calling into, and keeping alive, this
        // destroyed service.
        handler.removeCallbacks(tick);
        BackgroundPlayer.getInstance().removeListener(playerReports);
        MediaButtonController.unregister(this, this);
        MediaButtonController.release(this);
        super.onDestroy();
    }

    /** A timer set to a duration (not to the end of the track) loses a second; at zero playback pauses. */
    private void countDown() {
        MyApplication app = MyApplication.getInstance();
        if (!app.isSleepTimerActive() || app.isStopAtTrackEnd()) {
            return;
        }
        // Clamped at zero. For example, 2500 ms left goes to 1500, then 500, then max(0, -500) =
        // 0, which ends the timer, pauses playback and posts a finished event.
        long remaining = Math.max(0, app.getSleepDurationMs() - TICK_MS);
        app.setSleepDurationMs(remaining);
        if (remaining == 0) {
            app.setSleepTimerActive(false);
            BackgroundPlayer.getInstance().pausePlayback();
        }
        // Posted on every tick while the timer runs, including the last one with the finished flag
        // set.
        EventBus.getDefault().post(new CountdownEvent(remaining, remaining == 0));
    }

    private void publishState(int state) {
        MediaButtonController controller = MediaButtonController.getIfAttached(this);
        PlayListBean track = BackgroundPlayer.getInstance().getCurrentTrack();
        // Nothing is published until the controller is attached and the player has a current
        // track.
        if (controller != null && track != null) {
            controller.updateTrack(track, state);
        }
    }

    @Override
    public void onSkipPrevious() {
        BackgroundPlayer.getInstance().playPrevious();
    }

    @Override
    public void onSkipNext() {
        BackgroundPlayer.getInstance().playNext();
    }

    /** A media-button request to play; the player's report that it plays goes to playerReports. */
    @Override
    public void onPlay() {
        if (BackgroundPlayer.getInstance().isPlaying()) {
            publishState(PlaybackStateCompat.STATE_PLAYING);
        } else {
            BackgroundPlayer.getInstance().startPlayback();
        }
    }

    @Override
    public void onPause() {
        BackgroundPlayer.getInstance().pausePlayback();
    }

    @Override
    public void onSeek(long pos) {
        BackgroundPlayer.getInstance().seekTo((int) pos);
    }

    @Override
    public void onBecomingNoisy() {
        BackgroundPlayer.getInstance().pausePlayback();
    }

    @Override
    public void onPauseDelayed() {
        BackgroundPlayer.getInstance().togglePlayPause();
    }

    /** The player's reports only publish its state to the session; they never start playback. */
    private final BackgroundPlayer.PlayerListener playerReports = new BackgroundPlayer.PlayerListener() {
        @Override
        public void onPlay() {
            publishState(PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        public void onPause2() {
            publishState(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onStop2() {
            publishState(PlaybackStateCompat.STATE_STOPPED);
        }

        @Override
        public void onTrackChanged(PlayListBean track) {
            // A new track keeps whatever play state the player is in.
            publishState(BackgroundPlayer.getInstance().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onProgress(int positionMs) {
        }
    };
}
