package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Plays one file of the converter's list at a time. Message 0 ticks every 200 ms while playing
 * and puts the row's button back to "play" once the player has stopped.
 */
public class PreviewController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public MediaPlayer mediaPlayer;
    public Handler handler;
    public ImageView playButton;
    public MultiSelectMediaInfo currentItem;

    public PreviewController() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 0 || mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    sendEmptyMessageDelayed(0, 200);
                } else if (playButton != null) {
                    playButton.setImageResource(R.drawable.ic_play);
                }
            }
        };
    }

    /** True when this item is the one loaded and it is playing. */
    public boolean isPlaying(MultiSelectMediaInfo item) {
        return item != null && item == currentItem && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Plays the item from its start, or pauses/resumes it when it is already loaded. */
    public void toggle(MultiSelectMediaInfo item, ImageView button) {
        if (item == currentItem && mediaPlayer != null) {
            playButton = button;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeMessages(0);
                button.setImageResource(R.drawable.ic_play);
            } else {
                mediaPlayer.start();
                button.setImageResource(R.drawable.ic_pause);
                handler.sendEmptyMessageDelayed(0, 200);
            }
            return;
        }
        stop();
        currentItem = item;
        playButton = button;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(item.getFilePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            button.setImageResource(R.drawable.ic_pause);
            handler.sendEmptyMessageDelayed(0, 200);
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            ToastUtils.show(R.string.dn);
        }
    }

    /** Releases the player and shows "play" on the last button. */
    public void stop() {
        handler.removeMessages(0);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_play);
        }
        currentItem = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeMessages(0);
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        return true;
    }
}
