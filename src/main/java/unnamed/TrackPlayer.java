package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import java.io.FileDescriptor;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Previews one online-ringtone track at a time with a single MediaPlayer. The caller first loads
 * the track's file (load), then hands over the row's play icon, which carries the TrackInfo as its
 * tag and the row's ProgressView under R.id.yc (onClick). A click on the current track toggles
 * play/pause; a click on another track switches to it. Sibling of AudioPreviewController.
 */
public class TrackPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /** Told when the current track changes (previous may be null, current is null after stop). */
    public interface PlayerListener {
        void onTrackChanged(TrackInfo current, TrackInfo previous);
    }

    private final PlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaPlayer pendingPlayer;
    private boolean prepared;
    private TrackInfo current;
    private ImageView playIcon;
    private BarView barView;
    private ProgressView progressView;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 100L);
        }
    };

    public TrackPlayer(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the file part (descriptor, offset, length) that the next onClick on a new track plays.
     */
    public void load(FileDescriptor fd, long offset, long length) {
        releasePending();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(fd, offset, length);
            pendingPlayer = mp;
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
        }
    }

    /** True when the given track is the one loaded in the player. */
    public boolean isCurrent(TrackInfo track) {
        return track != null && current != null && track.equals(current);
    }

    /**
     * Binds a row to the player. The row of the current track takes over the player's views and
     * shows the playing state; other rows show the idle icon.
     */
    public void bind(ImageView icon, BarView bar, TrackInfo track) {
        icon.setTag(track);
        if (isCurrent(track)) {
            playIcon = icon;
            barView = bar;
            progressView = (ProgressView) icon.getTag(R.id.yc);
            showState(player != null && prepared && player.isPlaying());
            updateProgress();
        } else {
            icon.setImageResource(R.drawable.mk);
            if (bar != null) {
                bar.stop();
            }
            // A recycled row that showed the current track no longer does.
            if (icon == playIcon) {
                playIcon = null;
                barView = null;
                progressView = null;
            }
        }
    }

    /**
     * The view's tag is the track. The current track toggles; any other track starts from the file
     * given to the last load call.
     */
    public void onClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof TrackInfo)) {
            return;
        }
        TrackInfo track = (TrackInfo) tag;
        ImageView icon = view instanceof ImageView ? (ImageView) view : null;
        if (isCurrent(track) && player != null) {
            releasePending();
            if (icon != null) {
                playIcon = icon;
                progressView = (ProgressView) icon.getTag(R.id.yc);
            }
            if (!prepared) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
                showState(false);
            } else {
                player.start();
                showState(true);
            }
            return;
        }
        if (pendingPlayer == null) {
            return;
        }
        TrackInfo previous = current;
        releasePlayer();
        current = track;
        playIcon = icon;
        progressView = icon == null ? null : (ProgressView) icon.getTag(R.id.yc);
        player = pendingPlayer;
        pendingPlayer = null;
        prepared = false;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
        if (listener != null) {
            listener.onTrackChanged(current, previous);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        prepared = true;
        mp.start();
        showState(true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        showState(false);
        if (progressView != null) {
            progressView.setCurrentProgress(0f);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            stop();
        }
        return true;
    }

    /** Stops the current track; the loaded file for the next click is kept. */
    public void stop() {
        TrackInfo previous = current;
        releasePlayer();
        if (previous != null && listener != null) {
            listener.onTrackChanged(null, previous);
        }
    }

    /** Same as stop: back to no current track. */
    public void reset() {
        stop();
    }

    /** Frees both players; the object may be dropped afterwards. */
    public void release() {
        releasePlayer();
        releasePending();
    }

    private void showState(boolean playing) {
        if (playing) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else {
            handler.removeCallbacks(progressTask);
        }
        if (playIcon != null && isCurrent((TrackInfo) (playIcon.getTag() instanceof TrackInfo ? playIcon.getTag() : null))) {
            playIcon.setImageResource(playing ? R.drawable.mi : R.drawable.mk);
        }
        if (barView != null) {
            if (playing) {
                barView.start();
            } else {
                barView.stop();
            }
        }
        if (progressView != null) {
            if (playing) {
                progressView.start();
            } else {
                progressView.stop();
            }
        }
    }

    private void updateProgress() {
        if (player == null || !prepared || progressView == null) {
            return;
        }
        int dur = player.getDuration();
        if (dur <= 0) {
            return;
        }
        int pos = Math.max(0, Math.min(player.getCurrentPosition(), dur));
        progressView.setCurrentProgress(pos * 1.0F / dur);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
        prepared = false;
        if (playIcon != null) {
            playIcon.setImageResource(R.drawable.mk);
        }
        if (barView != null) {
            barView.stop();
        }
        if (progressView != null) {
            progressView.stop();
            progressView.setCurrentProgress(0f);
        }
        playIcon = null;
        barView = null;
        progressView = null;
        current = null;
    }

    private void releasePending() {
        if (pendingPlayer != null) {
            pendingPlayer.release();
            pendingPlayer = null;
        }
    }
}
