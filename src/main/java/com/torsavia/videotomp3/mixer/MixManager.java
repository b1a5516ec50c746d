/*
 * Coordinates playback of several mix tracks through one shared singleton. Registered MixListener
 * objects receive stop, restart and seek broadcasts, and each player reports back through
 * updatePlayState and seekPlayerIfCurrent. Only the entry whose path equals currentPath drives the
 * shared play icon, the playing flag and the AudioMixSeekBar. Dragging the seek view turns a
 * fraction of the media duration into units of 100 ms and forwards it to every listener.
 * pauseOtherPlayers lets the current entry rewind itself while resetting the rest.
 */
package com.torsavia.videotomp3.mixer;

import android.view.View;
import android.widget.ImageView;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.utils.widget.AudioMixSeekBar;

import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

public class MixManager implements View.OnClickListener, AudioMixDragView.SeekDragListener {

    private boolean playing;
    private String currentPath = ""; //当前播放条目的路径
    /**
     * addListener keeps null and duplicate entries out of this list, and every broadcast walks it
     * by index in registration order.
     */
    private List<MixListener> listeners = new ArrayList<>();
    private MultiSelectMediaInfo mediaInfo;

    public static MixManager getInstance() {
        return MixManager.Holder.instance;
    }

    private MixManager(){};

    /**
     * Holder idiom: the JVM creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static class Holder {
        private static MixManager instance = new MixManager();
    }

    private ImageView playIcon;
    AudioMixSeekBar seekBar;

    private void notifyListenersStop() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                MixListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragMove(float progress) {
        // With no media there is no duration to scale against, so the drag is ignored.
        if (mediaInfo == null) {
            return;
        }
        // For example, progress 0.5 of a 12345 ms item rounds to 6173 and truncates to 6100.
        // Listeners then get 61, which MixPlayer.onSeekTo multiplies back by 100.
        int playerCurrentTime = progressToTime(progress);
        seekBar.setPlayerCurrentTime(playerCurrentTime);

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                MixListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onSeekTo(playerCurrentTime / 100, playing);
                }
            }
        }
    }

    private int progressToTime(float progress) {
        int duration = Math.round(progress * mediaInfo.getDuration());
        return duration / 100 * 100;
    }

    @Override
    public void onDragEnd(float progress) {

    }

    public void updatePlayState(boolean playing, String path) {
        // Any path but the current one is ignored, so background players cannot flip the shared
        // icon or the playing flag.
        if (playIcon != null && isCurrentPath(path)) {
            playIcon.setImageResource(playing ? R.drawable.mi : R.drawable.mk);
            this.playing = playing;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isCurrentPath(String path) {
        return currentPath.equals(path);
    }

    public void pauseOtherPlayers(String currentPath) {
        // Does nothing unless called with the current path. Every registered listener is cast to
        // MixPlayer here, so only MixPlayer listeners may be registered when this runs.
        if (isCurrentPath(currentPath) && listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                MixListener listener = listeners.get(i);
                if (listener != null) {
                    MixPlayer player = (MixPlayer) listener;
                    // resetPlayback on a non-current player calls back into this method with that
                    // player's path. That path fails the isCurrentPath check, so the recursion
                    // stops after one level.
                    if (!isCurrentPath(player.getMediaInfo().getFilePath())) {
                        player.resetPlayback(null);
                        player.pauseIfPlaying();
                    } else {
                        // The current player only has its position rewound, and its playback is
                        // left as it is.
                        player.setPlayPosition(0);
                    }
                }
            }
        }
    }

    public void addListener(MixListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyListenersPlaying(boolean playing) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                MixListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onActiveChanged(playing);
                }
            }
        }
    }

    public void seekPlayerIfCurrent(int totalDuration, int position, String path) {
        // Position is clamped to 0..totalDuration, so 15000 with a total of 12000 becomes 12000. A
        // total of zero or less skips the update.
        if (seekBar != null && isCurrentPath(path)) {
            if (totalDuration <= 0) {
                return;
            }
            if (position < 0) {
                position = 0;
            }
            position = position <= totalDuration ? position : totalDuration;
            seekBar.setPlayerCurrentTime(position);
        }
    }


    public interface MixListener {
        void onActiveChanged(boolean playing);
        void onStop();
        void onSeekTo(int progress, boolean playing);
    }

    @Override
    public void onClick(View view) {
        // The play/pause button maps to onStop, which MixPlayer treats as a toggle. The restart
        // button makes every listener rewind to zero and play.
        switch (view.getId()) {
            case R.id.t0: 	//播放或暂停
                notifyListenersStop();
                break;
            case R.id.uc: //从头播放
                notifyListenersPlaying(true);
                break;
        }
    }
}
