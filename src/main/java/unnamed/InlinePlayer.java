package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * One MediaPlayer shared by a list: it plays the row it was last bound to, with that row's play
 * button, seek bar and time text, and is re-bound when another row opens its player.
 */
public class InlinePlayer<T extends OutputFileBean> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface Callback<T> {
        /** Playback stopped (by stop(), the end of the file or an error). */
        void onStop();

        /** The player moved from oldItem (may be null) to newItem. */
        void onItemChanged(T oldItem, T newItem);
    }

    private final Callback<T> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private T item;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeText;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                updateProgress();
                handler.postDelayed(this, 200);
            }
        }
    };

    public InlinePlayer(Callback<T> callback) {
        this.callback = callback;
    }

    /** Binds the views of a row to item; play starts playback at once. */
    public void bind(ImageView playButton, SeekBar seekBar, TextView timeText, T item, boolean play) {
        if (this.item != item) {
            T old = this.item;
            release();
            this.item = item;
            if (callback != null) {
                callback.onItemChanged(old, item);
            }
        }
        this.playButton = playButton;
        this.seekBar = seekBar;
        this.timeText = timeText;
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        updateProgress();
        if (play) {
            start();
        }
    }

    private void start() {
        if (item == null) {
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(item.getPath());
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stop();
                    }
                });
                player.prepare();
            }
            player.start();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
            updateButton();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    @Override
    public void onClick(View v) {
        if (player != null && player.isPlaying()) {
            player.pause();
            updateButton();
        } else {
            start();
        }
    }

    private void updateButton() {
        if (playButton != null) {
            playButton.setImageResource(player != null && player.isPlaying() ? R.drawable.inline_pause : R.drawable.inline_play);
        }
    }

    private void updateProgress() {
        int position = 0;
        int duration = item == null ? 0 : (int) item.getDuration();
        if (player != null) {
            try {
                position = player.getCurrentPosition();
                duration = player.getDuration();
            } catch (Exception ignored) {
                // the player is not prepared
            }
        }
        if (seekBar != null) {
            seekBar.setMax(Math.max(duration, 1));
            seekBar.setProgress(position);
        }
        if (timeText != null) {
            timeText.setText(FormatUtils.formatDuration(position) + "/" + FormatUtils.formatDuration(duration));
        }
        updateButton();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player != null) {
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
    }

    /** True when item is the row the player is bound to. */
    public boolean isCurrent(T item) {
        return item != null && this.item == item;
    }

    /** Stops playback and forgets the row. */
    public void stop() {
        boolean wasActive = player != null || item != null;
        release();
        updateProgress();
        item = null;
        if (wasActive && callback != null) {
            callback.onStop();
        }
    }

    /** Stops playback when it plays the file at path (before that file is deleted or renamed). */
    public void stopPath(String path) {
        if (item != null && path != null && path.equals(item.getPath())) {
            stop();
        }
    }

    /** Stops playback for good. */
    public void destroy() {
        release();
        item = null;
        playButton = null;
        seekBar = null;
        timeText = null;
    }
}
