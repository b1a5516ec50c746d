package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.edit.widget.AudioCutSeekBarNew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Main controller of the cutter screen: ties the range seek bar (thumbs, playhead, zoom levels)
 * to the preview player and the bean, loads the waveform in the background and keeps the time
 * labels up to date. Times are in ms.
 */
public class AudioCutController implements OnSeekBarChangeListener, PreviewPlayer.SeekListener, PreviewPlayer.PlayerCallback {
    private static final int SKIP_MS = 5000;

    public final AudioCutterNewActivity activity;
    public final AudioCutterBean bean;
    public final AudioCutSeekBarNew waveView;
    public final AudioCutSeekBarNew seekBar;
    public final AudioCutterWrapper player;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final EditText startTimeText;
    private final EditText endTimeText;
    private final TextView progressTimeText;
    public boolean released;
    /** Called once when the player is prepared. */
    public Runnable readyCallback;
    /** Zoom levels, finest first; the last one shows the whole file. */
    public List<TimeScaleLevel> scaleLevels;
    public int scaleIndex;
    /** Pixels per ms now, at the finest level's base (fullWidth) and with the whole file shown. */
    public float scale;
    public float fullWidth;
    public float viewWidth;
    public float minScale;
    public int cutType;
    public int playPosition;

    public AudioCutController(AudioCutterNewActivity activity, AudioCutterBean bean, AudioCutSeekBarNew seekBar, AudioCutterWrapper player,
                              EditText startTimeText, EditText endTimeText, TextView progressTimeText, View startArrow, View endArrow) {
        this.activity = activity;
        this.bean = bean;
        this.waveView = seekBar;
        this.seekBar = seekBar;
        this.player = player;
        this.startTimeText = startTimeText;
        this.endTimeText = endTimeText;
        this.progressTimeText = progressTimeText;
        this.cutType = bean.cutType;
        player.setSeekListener(this);
        player.setPlayerCallback(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnPlayerDragListener(new DragListenerHolder(this, player));
        seekBar.setCutType(cutType);
        long duration = Math.max(1, bean.getDuration());
        if (bean.endTime <= 0 || bean.endTime > duration) {
            bean.endTime = (int) duration;
        }
        seekBar.setMinProgressGap(Math.min(0.5f, 500f / duration));
        seekBar.setLeftProgress(bean.startTime / (float) duration);
        seekBar.setRightProgress(bean.endTime / (float) duration);
        seekBar.setPlayheadTime(0, FormatUtils.formatTime(0, true), 0);
        showTimes();
        startArrow.setOnClickListener(v -> seekTo(bean.startTime));
        endArrow.setOnClickListener(v -> seekTo(Math.max(bean.startTime, bean.endTime - 3000)));
        EventBus.getDefault().register(this);
        loadWaveform(bean.getFilePath(), duration);
        if (seekBar.getWidth() > 0) {
            initScales();
        } else {
            seekBar.post(this::initScales);
        }
    }

    /** Decodes the waveform off the main thread and tells the seek bar when it is cached. */
    private void loadWaveform(final String path, long duration) {
        if (path == null || WaveformCache.getInstance().getWaveform(path) != null) {
            return;
        }
        // About 50 samples a second, at least 2000 and at most 200000.
        final int length = (int) Math.max(2000, Math.min(200000, duration / 20));
        BackgroundExecutor.executor.execute(() -> {
            byte[] data = WaveformCache.getInstance().load(path, length);
            if (data != null) {
                EventBus.getDefault().post(new WaveDataLoadedEvent(path));
            }
        });
    }

    /** Builds the zoom levels once the seek bar has its size; starts fully zoomed out. */
    private void initScales() {
        if (released) {
            return;
        }
        long duration = Math.max(1, bean.getDuration());
        fullWidth = seekBar.getMeasuredWidth();
        viewWidth = Math.max(1, seekBar.getMeasuredWidth() - seekBar.getLeftMargin() * 2);
        minScale = viewWidth / duration;
        scaleLevels = new ArrayList<>();
        for (TimeScaleLevel level : TimeScaleLevel.levels) {
            float ms = level.seconds * 1000f;
            // Levels from 5 s up to the file length, at most 60 times the full view.
            if (level.seconds >= 5 && ms < duration && duration / ms <= 60) {
                scaleLevels.add(level);
            }
        }
        scaleLevels.add(new TimeScaleLevel(duration / 1000f));
        scaleIndex = scaleLevels.size() - 1;
        scale = minScale;
        // A bar reused after an in-editor cut may still be zoomed: show the whole file again.
        seekBar.setZoomScale(1f);
        seekBar.offset = 0;
        seekBar.controlWidth = seekBar.getMeasuredWidth();
        seekBar.onRangeChanged();
        seekBar.invalidate();
        seekBar.initialized = true;
        activity.updateZoomButtons();
    }

    private void showTimes() {
        startTimeText.setText(FormatUtils.formatTime(bean.startTime, true));
        endTimeText.setText(FormatUtils.formatTime(bean.endTime, true));
        long length = cutType == 1 ? bean.startTime + (bean.getDuration() - bean.endTime) : bean.endTime - bean.startTime;
        progressTimeText.setText(FormatUtils.formatTime(length, true));
    }

    /** Progress ratio (0..1) of a time on the seek bar. */
    public float getOffset(int time) {
        long duration = bean.getDuration();
        return duration > 0 ? Math.max(0f, Math.min(1f, time / (float) duration)) : 0f;
    }

    public int progressToMs(float progress) {
        return Math.round(Math.max(0f, Math.min(1f, progress)) * bean.getDuration());
    }

    /** Moves playback and the playhead to time. */
    public void seekTo(long time) {
        time = Math.max(0, Math.min(bean.getDuration(), time));
        playPosition = (int) time;
        waveView.setPlayheadTime(time, FormatUtils.formatTime(time, true), getOffset((int) time));
        player.seekTo((int) time, true);
    }

    /** Skips 5 s back or forward. */
    public void skip(boolean back) {
        int position = player.getCurrentPosition();
        seekTo(back ? position - SKIP_MS : position + SKIP_MS);
    }

    /** The start (isStart) or end of the selection moved to time: redraw the thumb and labels. */
    public void onTrimChanged(int time, boolean isStart) {
        long duration = Math.max(1, bean.getDuration());
        if (isStart) {
            seekBar.setLeftProgress(time / (float) duration);
        } else {
            seekBar.setRightProgress(time / (float) duration);
        }
        showTimes();
        AudioCutterNewActivity.seekPlayerIfOutside(activity, isStart, time);
    }

    /** Sets the whole selection, e.g. the range chosen earlier in the merger. */
    public void setRange(int start, int end) {
        long duration = bean.getDuration();
        start = (int) Math.max(0, Math.min(start, duration));
        end = (int) Math.max(start, Math.min(end, duration));
        activity.updateTrimTime(start, end, true);
        activity.updateTrimTime(start, end, false);
        seekTo(start);
    }

    /** Stops callbacks and events; the seek bar stays usable for a new controller. */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCutTypeChanged(CutTypeEvent event) {
        cutType = event.cutType;
        showTimes();
    }

    // ---- seek bar

    @Override
    public void onProgressChanged(float progress, int handle) {
        int time = progressToMs(progress);
        if (handle == 1) {
            activity.adjustTrimBound(time, true);
            seekBar.setLeftProgress(getOffset(bean.startTime));
        } else if (handle == 2) {
            activity.adjustTrimBound(time, false);
            seekBar.setRightProgress(getOffset(bean.endTime));
        }
    }

    @Override
    public void onStartTrackingTouch(int handle) {
        if (handle == 1 || handle == 2) {
            player.setStopped(handle == 1);
        }
    }

    @Override
    public void onStopTrackingTouch(int handle) {
        player.checkPlaybackRange();
        if (cutType == 0 && handle == 1) {
            seekTo(bean.startTime);
        } else if (cutType == 0 && handle == 2) {
            seekTo(Math.max(bean.startTime, bean.endTime - 3000));
        }
    }

    @Override
    public void onHandleTouched() {
    }

    // ---- player

    @Override
    public void onPosition(long position) {
        if (released) {
            return;
        }
        playPosition = (int) position;
        if (player.callback != null) {
            player.callback.onProgressChanged(position);
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        if (released) {
            return;
        }
        seekBar.setPlayerState(playing);
        if (player.callback != null) {
            player.callback.onPlaybackChanged(playing);
        }
    }

    @Override
    public void onReady() {
        if (!released && readyCallback != null) {
            handler.post(readyCallback);
        }
    }
}
