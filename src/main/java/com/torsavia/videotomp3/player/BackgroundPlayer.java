/*
 * Keeps one shared player for the whole app: a playlist, the index of the current track, a play
 * mode and a single MediaPlayerWrapper that plays the tracks in that list. init must run first,
 * because it starts PlayerService, creates the wrapper and sets the callback, and most other
 * methods return early while the wrapper is null. To change track, the code records the track's
 * stored duration, loads the file with setSource and calls startPlayback, which notifies listeners
 * and starts a Handler that reports progress to them. When the wrapper reports the end of a track,
 * the play mode picks what happens next, and release tears everything down, including the listener
 * list.
 */
package com.torsavia.videotomp3.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.service.PlayerService;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.Prefs;
import unnamed.RingtoneUtils;
import unnamed.ToastUtils;

public class BackgroundPlayer {

    private static final String TAG = "BackgroundPlayer";
    private static final int WHAT_UPDATE_PROGRESS = 0;
    private static final int PROGRESS_UPDATE_INTERVAL = 500;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile BackgroundPlayer instance;
    private MediaPlayerWrapper player;
    /**
     * -1 means no track is selected, and getCurrentTrack returns null for it; release resets it to
     * this value.
     */
    private int currentIndex = -1;
    private ArrayList<PlayListBean> playlist;
    private List<PlayerListener> listeners = new LinkedList<>();
    /**
     * One of 0 to 3. It is read from Prefs in init and cycled and saved by switchPlayMode.
     */
    private int playMode = 0;
    private float speed = 1.0f;
    /**
     * The current track's stored duration, which getDuration uses while the player reports no
     * length of its own.
     */
    private long fallbackDuration;
    private TrackSelectListener trackSelectListener;
    /**
     * Built with the instance, so it is bound to the Looper of the thread that first calls
     * getInstance.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);

    private BackgroundPlayer() {
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the player alive.
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<BackgroundPlayer> playerRef;

        ProgressHandler(BackgroundPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundPlayer player = playerRef.get();
            if (player != null && player.player != null) {
                player.updateProgress();
            }
            // Reposts itself even when there is nothing to report, so the loop runs until
            // stopProgressUpdates removes the pending message.
            sendEmptyMessageDelayed(WHAT_UPDATE_PROGRESS, PROGRESS_UPDATE_INTERVAL);
        }
    }

    private void startProgressUpdates() {
        if (progressHandler != null) {
            // Clearing first keeps a single loop running when startPlayback is called several
            // times in a row.
            progressHandler.removeMessages(WHAT_UPDATE_PROGRESS);
            // the first update comes after one second, later ones every PROGRESS_UPDATE_INTERVAL
            progressHandler.sendEmptyMessageDelayed(WHAT_UPDATE_PROGRESS, 1000);
        }
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(WHAT_UPDATE_PROGRESS);
        }
    }

    /**
     * Sends listeners the position clamped into the range from 0 to the duration: a reading of -5
     * becomes 0, and 200000 with a duration of 180000 becomes 180000.
     */
    private void updateProgress() {
        if (player == null) return;

        long currentPosition = player.getCurrentPosition();
        if (currentPosition < 0) {
            currentPosition = 0;
        }

        long duration = getDuration();
        if (currentPosition > duration) {
            currentPosition = duration;
        }

        for (PlayerListener l : listeners) {
            l.onProgress((int) currentPosition);
        }
    }

    public static BackgroundPlayer getInstance() {
        if (instance == null) {
            synchronized (BackgroundPlayer.class) {
                if (instance == null) {
                    instance = new BackgroundPlayer();
                }
            }
        }
        return instance;
    }

    // Mode 0 asks RingtoneUtils for the index, modes 1 and 2 wrap around the list,
    // mode 3 gives -1 past either end.
    private int getAdjacentIndex(boolean isNext) {
        // Returning the current index makes callers treat it as no move, because they ignore a
        // position equal to currentIndex.
        if (playlist == null || playlist.size() == 0) {
            return currentIndex;
        }
        int size = playlist.size();
        int current = currentIndex;
        int idx = current;
        if (playMode == 0) {
            // Mode 0 steps through the shuffled order: forward for next, back for previous.
            idx = RingtoneUtils.getNextTrackIndex(playlist, current, isNext ? 1 : -1);
        } else if (1 == playMode || 2 == playMode) {
            if (isNext) {
                // With 5 tracks, next from index 4 wraps to 0, and previous from 0 wraps to 4.
                idx = (current + 1 >= size) ? 0 : current + 1;
            } else {
                idx = (current - 1 < 0) ? size - 1 : current - 1;
            }
        } else if (3 == playMode) {
            if (isNext) {
                // With 5 tracks, next from index 4 gives -1, which callers show as a toast.
                idx = (current + 1 < size) ? current + 1 : -1;
            } else {
                idx = (current - 1 >= 0) ? current - 1 : -1;
            }
        }
        return idx;
    }

    /**
     * Moves to the next track chosen by the play mode, loads and starts it, and then notifies
     * every listener with the new track.
     */
    public void playNext() {
        if (player == null) return;
        if (playlist == null) {
            return;
        }
        // A single-track list never advances, in any mode; the user just gets the end-of-list
        // toast.
        if (playlist.size() == 1) {
            ToastUtils.show(R.string.k9);
            return;
        }
        int position = getAdjacentIndex(true);
        Logs.printInfo(TAG, "play next position=" + position + ",currentPlayPosition=" + currentIndex);

        if (position == -1) {
            ToastUtils.show(R.string.k9);
            return;
        }
        // Skips an index that is unchanged or out of range, which mode 0 could return.
        if (position == currentIndex || position >= playlist.size()) {
            return;
        }
        currentIndex = position;
        PlayListBean track = playlist.get(currentIndex);
        fallbackDuration = track.getDuration();
        player.setSource(track.getPath(), track.getDuration());
        startPlayback();
        for (PlayerListener l : listeners) {
            l.onTrackChanged(playlist.get(position));
        }
    }

    /**
     * Works like playNext but moves backwards, and it shows its own toast at the start of the
     * list.
     */
    public void playPrevious() {
        if (player == null) return;
        if (playlist == null) {
            return;
        }
        if (playlist.size() == 1) {
            ToastUtils.show(R.string.k_);
            return;
        }
        int position = getAdjacentIndex(false);
        Logs.printInfo(TAG, "play previous position=" + position + ",currentPlayPosition=" + currentIndex);

        if (position == -1) {
            ToastUtils.show(R.string.k_);
            return;
        }
        if (position == currentIndex || position >= playlist.size()) {
            return;
        }
        currentIndex = position;
        PlayListBean track = playlist.get(currentIndex);
        fallbackDuration = track.getDuration();
        player.setSource(track.getPath(), track.getDuration());
        startPlayback();
        for (PlayerListener l : listeners) {
            l.onTrackChanged(playlist.get(position));
        }
    }

    public void seekTo(int position) {
        if (player == null) return;
        player.seekTo(position);
    }

    /**
     * Starts the service, creates the wrapper and sets the callback; onReady starts playback each
     * time the wrapper reports it is ready.
     */
    public void init(Context context) {
        PlayerService.start(context);
        player = new MediaPlayerWrapper(MyApplication.getAppContext());
        player.setCallback(new MediaPlayerWrapper.PlaybackCallback() {
            @Override
            public void onReady() {
                Logs.printInfo(TAG, "player onPrepared");
                startPlayback();
            }

            @Override
            public void onEnded() {
                // Listeners see a pause first, before the code decides whether to play on.
                for (PlayerListener l : listeners) {
                    l.onPause2();
                }
                // A sleep timer set to stop at the end of the track clears its settings and
                // releases the whole player instead of going on.
                if (MyApplication.getInstance().isSleepTimerActive() && MyApplication.getInstance().isStopAtTrackEnd()) {
                    MyApplication.getInstance().setSleepTimerActive(false);
                    MyApplication.getInstance().setStopAtTrackEnd(false);
                    MyApplication.getInstance().setSleepDurationMs(0);
                    release(MyApplication.getInstance());
                    return;
                }

                int size = 0;
                if (playlist != null) {
                    size = playlist.size();
                }
                // Mode 3 stops after the last track, and mode 1 repeats the same track.
                if (3 == playMode) {
                    if (currentIndex == size - 1) {
                        release(MyApplication.getInstance());
                    } else {
                        playNext();
                    }
                } else if (1 == playMode) {
                    replay();
                } else {
                    // In modes 0 and 2, a single track starts over because playNext would refuse
                    // to move, while longer lists advance.
                    if (size == 1) {
                        if (playMode == 0 || 2 == playMode) {
                            replay();
                        } else {
                            seekTo(0);
                        }
                    } else {
                        playNext();
                    }
                }
            }
        });
        // Restores the saved play mode; it is written back by switchPlayMode.
        playMode = Prefs.getInt("q4b0lbRt", 0);
    }

    /**
     * Seeks to the start and plays again; a failed seek is only logged, and playback still starts.
     */
    public void replay() {
        if (player == null) return;
        try {
            player.seekTo(0);
        } catch (IllegalSeekPositionException e) {
            e.printStackTrace();
        }
        startPlayback();
    }

    /**
     * Returns the current track so the caller can show it at once; a null listener clears the
     * binding and returns null.
     */
    public PlayListBean bindTrackSelectListener(TrackSelectListener listener) {
        this.trackSelectListener = listener;
        if (listener != null) {
            return getCurrentTrack();
        } else {
            return null;
        }
    }

    /**
     * Renames only the first entry with a matching path and sets its name to the new file name, so
     * "/a/b/song.mp3" gives "song.mp3". It notifies listeners only when that entry is the current
     * track, and it does not reload the player.
     */
    public void updateTrackPath(String oldPath, String newPath) {
        if (player == null || playlist == null || TextUtils.isEmpty(newPath)) {
            return;
        }
        for (int i = 0; i < playlist.size(); i++) {
            PlayListBean playListBean = playlist.get(i);
            if (playListBean.getPath().equals(oldPath)) {
                playListBean.setPath(newPath);
                File file = new File(newPath);
                playListBean.setName(file.getName());
                if (currentIndex == i) {
                    for (PlayerListener l : listeners) {
                        l.onTrackChanged(playListBean);
                    }
                }
                break;
            }
        }
    }

    /**
     * Removes only the first entry whose path is in the set, and then fixes currentIndex or
     * playback to match.
     */
    public void removeByPaths(Set<String> paths, boolean executeInPlayerThread) {
        if (player == null || playlist == null) {
            return;
        }
        int index = -1;
        boolean equalsCurr = false;
        for (int i = 0; i < playlist.size(); i++) {
            PlayListBean playListBean = playlist.get(i);
            if (paths.contains(playListBean.getPath())) {
                index = i;
                playlist.remove(playListBean);
                if (currentIndex == index) {
                    equalsCurr = true;
                }
                break;
            }
        }
        if (index == -1) {
            return;
        }
        // An empty list after the removal releases the player.
        int size = playlist == null ? 0 : playlist.size();
        if (size == 0) {
            release(MyApplication.getInstance());
            return;
        }
        if (equalsCurr) {
            if (executeInPlayerThread) {
                release(MyApplication.getInstance());
                return;
            }
            // In mode 3 with the last entry removed (index equals the new size), or with one entry
            // left, playback restarts at index 0.
            if ((3 == playMode && index == size) || size == 1) {
                currentIndex = 0;
                PlayListBean track = playlist.get(currentIndex);
                fallbackDuration = track.getDuration();
                player.setSource(track.getPath(), track.getDuration());
                startPlayback();

                for (PlayerListener l : listeners) {
                    l.onTrackChanged(track);
                }

                return;
            }
            // Stepping back one makes playNext land on the entry that slid into the removed slot
            // in modes 1 to 3: with 5 tracks and current 2 removed, currentIndex becomes 1 and
            // next gives 2, which is the former entry 3.
            currentIndex--;
            playNext();
        } else {
            // Removing an earlier entry shifts the current one down: with current 3 and index 1
            // removed, currentIndex becomes 2, so it still points at the same track.
            if (index < currentIndex) {
                int idx = Math.max(currentIndex - 1, 0);
                if (currentIndex != idx) {
                    currentIndex = idx;
                    for (PlayerListener l : listeners) {
                        l.onTrackChanged(playlist.get(currentIndex));
                    }
                }
            }
        }
    }

    /**
     * Returns null for no selection, an empty or missing list, or an index past the end of the
     * list.
     */
    public PlayListBean getCurrentTrack() {
        if (currentIndex == -1) {
            return null;
        }
        if (playlist == null || playlist.size() == 0) {
            return null;
        }
        if (currentIndex >= playlist.size()) {
            return null;
        }
        return playlist.get(currentIndex);
    }

    public MediaPlayerWrapper getPlayer() {
        return player;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * ExoPlayer reports an unset, negative duration until it knows the length, so the track's
     * stored duration fills in.
     */
    public long getDuration() {
        long duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }
        if (duration <= 0) {
            duration = fallbackDuration;
        }
        return duration;
    }

    public ArrayList<PlayListBean> getPlaylist() {
        return playlist;
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getPlayMode() {
        return playMode;
    }

    public float getSpeed() {
        return speed;
    }


    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Records the speed and passes it on only when it changes and a player exists; the wrapper
     * ignores it until the media is prepared.
     */
    public void setSpeed(float speed) {
        if (player == null) return;
        if (this.speed != speed) {
            this.speed = speed;
            player.setSpeed(speed);
        }
    }

    /**
     * Makes a track current; with play set, it loads the source, whose ready event starts
     * playback, and tells the track-select listener rather than the PlayerListeners.
     */
    public void selectIndex(int index, boolean play) {
        if (index < 0 || index >= playlist.size()) {
            return;
        }
        currentIndex = index;
        if (play && player != null) {
            PlayListBean track = playlist.get(index);
            fallbackDuration = track.getDuration();
            player.setSource(track.getPath(), track.getDuration());
            if (trackSelectListener != null) {
                trackSelectListener.onTrackSelected(playlist.get(index));
            }
        }
    }

    /**
     * True only when both lists exist and hold equal elements in the same order.
     */
    public boolean isSamePlaylist(ArrayList<PlayListBean> playlist) {
        if (this.playlist == null || playlist == null) {
            return false;
        }
        if (this.playlist.size() != playlist.size()) {
            return false;
        }
        for (int i = 0; i < this.playlist.size(); i++) {
            if (!this.playlist.get(i).equals(playlist.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first index whose path matches exactly, or -1.
     */
    public int indexOfPath(String path) {
        if (playlist != null && !TextUtils.isEmpty(path)) {
            for (int i = 0; i < playlist.size(); i++) {
                PlayListBean track = playlist.get(i);
                String trackPath = track.getPath();
                if (trackPath.equals(path)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Keeps the given list and loads the track at playPosition, which must be in range. init must
     * have run first, and playback starts when the wrapper reports that it is ready.
     */
    public void setPlaylist(ArrayList<PlayListBean> playlist, int playPosition) {
        this.playlist = playlist;
        this.currentIndex = playPosition;
        PlayListBean track = playlist.get(playPosition);
        fallbackDuration = track.getDuration();
        player.setSource(track.getPath(), track.getDuration());
    }

    /**
     * Ignores null and duplicate listeners, so a listener is notified only once for each event.
     */
    public void addListener(PlayerListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        listeners.remove(listener);
    }

    // Stops the service and schedules it to be started again one second later.
    public void stopPlayerService(Context context) {
        if (player == null) return;

        Intent intent = new Intent(context, PlayerService.class);
        context.stopService(intent);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null != am) {
            Intent delayIntent = new Intent(context, PlayerService.class);
            // The fixed request code with FLAG_CANCEL_CURRENT replaces any earlier pending start
            // of the service that is still waiting.
            PendingIntent pi = PendingIntent.getService(context, 789, delayIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
        }
    }

    /**
     * The wrapper plays only once it is prepared, but the progress loop and onPlay fire either
     * way.
     */
    public void startPlayback() {
        if (player == null) return;
        player.play();
        startProgressUpdates();
        Logs.printInfo(TAG, "start play");
        for (PlayerListener l : listeners) {
            l.onPlay();
        }
    }

    public void pause() {
        pausePlayback();
    }

    /**
     * Stops progress reports along with playback, so listeners stop getting onProgress until the
     * next start.
     */
    public void pausePlayback() {
        if (player == null) return;
        player.pause();
        stopProgressUpdates();
        Logs.printInfo(TAG, "start pause");
        for (PlayerListener l : listeners) {
            l.onPause2();
        }
    }

    /**
     * Cycles 0, 1, 2, 3 and back to 0, and saves the new mode.
     */
    public void switchPlayMode() {
        playMode += 1;
        if (playMode > 3) {
            playMode = 0;
        }
        Prefs.putInt("q4b0lbRt", playMode);
    }

    public void togglePlayPause() {
        if (player == null) return;
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Resets the index, playlist, speed and track-select listener but keeps the play mode.
     * Listeners get onStop2 and are then cleared, so they must register again after the next init.
     */
    public void release(Context context) {
        if (player != null) {
            player.pause();
            player.release();
            player = null;
        }
        currentIndex = -1;
        playlist = null;
        speed = 1.0f;
        trackSelectListener = null;
        stopProgressUpdates();
        PlayerService.stop(context);
        for (PlayerListener l : listeners) {
            l.onStop2();
        }
        listeners.clear();
    }

    public interface TrackSelectListener {
        void onTrackSelected(PlayListBean track);
    }

    public interface PlayerListener {
        void onPlay();

        void onPause2();

        void onStop2();

        void onTrackChanged(PlayListBean track);

        void onProgress(int positionMs);
    }
}
