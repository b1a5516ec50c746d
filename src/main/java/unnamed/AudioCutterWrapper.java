/*
 * Adapts a PreviewPlayer for cut type 1, in which the span between startTime and endTime is
 * skipped and only the audio outside it plays. Every other cut type defers to the superclass in
 * each overridden method. startTime and endTime are cached locally and kept current by the offset
 * callbacks. During playback, updateProgress and checkPlaybackRange move the player out of the
 * skipped span, computeFadeVolume shapes volume at the edges of the audible parts, and
 * onSeekComplete pushes forward a seek that settles exactly on endTime. The constructor registers
 * with the default EventBus, and release unregisters it.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Build;
import android.widget.ImageView;

import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.utils.Logs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

public class AudioCutterWrapper extends PreviewPlayer {
    /**
     * Set by setStopped when it pauses a playing track; checkPlaybackRange restarts playback and
     * clears it.
     */
    private boolean resumeAfterTouch;
    /**
     * Position where a seek last settled on endTime while playing, or -1 when no retry is pending;
     * togglePlayback and playFromStart reset it together with seekCount.
     */
    private int seekPosition = -1;
    /**
     * Starts at -1, so the first time the player settles on endTime nothing is retried; later
     * repeats seek 100, 500 and then 1000 ms past seekPosition.
     */
    private int seekCount = -1;
    /**
     * Set by a CutTypeEvent and consumed by seekTo, which then rewinds to 1 instead of 0 when
     * startTime is positive.
     */
    private boolean cutTypeChanged;
    /**
     * Local copies of the selection bounds in milliseconds, taken from the bean and updated by
     * onStartOffsetChanged and onEndOffsetChanged.
     */
    private int startTime;
    private int endTime;


    public AudioCutterWrapper(AudioCutterBean bean, ImageView play, ImageView stop) {
        super(bean, play, stop);
        startTime = bean.getStartTime();
        endTime = bean.getEndTime();
        Logs.printWarning("AudioCutterWrapper", "endTime = " + endTime + ",duration = " + bean.getDuration());
        // The object keeps receiving CutTypeEvent on the main thread until release unregisters it.
        EventBus.getDefault().register(this);
    }


    @Override
    public void setStopped(boolean was) {
        if (player == null)
            return;
        int cutType = cutterBean.getCutType();
        int currentPosition = player.getCurrentPosition();
        // When was is true, pausing is allowed only before startTime; otherwise only past both
        // bounds, e.g. start 2000, end 5000 and position 6000 allow it.
        boolean canPause = was ? currentPosition < startTime : currentPosition > startTime && currentPosition > endTime;
        Logs.printInfo("AudioCutterWrapper", "startTouch, canPause =" + canPause);
        if (cutType == 1) {
            if (player != null && player.isPlaying() && canPause) {
                pausePlayback();
                // Remembered so checkPlaybackRange resumes what was paused here.
                resumeAfterTouch = true;
            }
        }
        super.setStopped(was);
    }

    @Override
    public void seekTo(int n, boolean b) {
        int cutType = cutterBean.getCutType();
        if (player != null && cutType == 1) {
            int currentPosition = player.getCurrentPosition();
            // Targets outside [startTime, endTime) are used as given; e.g. with start 2000 and end
            // 5000, a request for 6000 seeks straight there.
            if (n < startTime || n >= endTime) {
                player.seekTo(n);
            } else {
                // For a target inside the skipped span, the player rewinds when it sits at or
                // after the target and not past endTime, and otherwise stays put; e.g. position
                // 4000 with target 3000 rewinds.
                if (currentPosition >= n && currentPosition <= endTime) {
                    // The flag is cleared here, so only the first such rewind after a CutTypeEvent
                    // uses position 1.
                    if (cutTypeChanged && startTime > 0) {
                        cutTypeChanged = false;
                        player.seekTo(1);
                    } else
                        player.seekTo(0);
                } else
                    player.seekTo(currentPosition);
            }
        } else
            super.seekTo(n, b);
    }

    @Override
    public void onStartOffsetChanged(int val) {
        // Cached so the cut-type-1 checks in this class use the new bound.
        startTime = val;
        super.onStartOffsetChanged(val);
    }

    @Override
    public void onEndOffsetChanged(int val) {
        endTime = val;
        super.onEndOffsetChanged(val);
    }

    @Override
    public void checkPlaybackRange() {
        if (player == null) {
            return;
        }
        int cutType = cutterBean.getCutType();
        long duration = cutterBean.getDuration();
        if (cutType == 1) {
            Logs.printInfo("AudioCutterWrapper", "stopTouch, currentPosition = " + player.getCurrentPosition() + ", startTime=" + startTime + ", endTime=" + endTime);
            // The stopped state is cleared on every cut-type-1 call, whether or not a jump
            // follows.
            stopped = false;
            if (prepared && player != null) {
                int currentPosition = player.getCurrentPosition();
                // Only a position strictly inside the skipped span is moved, and playback is
                // paused before the seek.
                if (currentPosition > startTime && currentPosition < endTime) {
                    pausePlayback();
                    // With the span at the track start, the audible part begins at endTime.
                    // SEEK_CLOSEST, available from API 26, targets that exact position; older
                    // platforms seek 100 ms past it.
                    if (startTime == 0 && endTime < duration) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            player.seekTo(endTime, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            player.seekTo(endTime + 100);
                        }
                    } else {
                        // If the span runs to the track end and startTime is positive, only the
                        // opening is audible, so the player rewinds to 0; otherwise it goes back
                        // to startTime.
                        if (endTime / 1000.0F == duration / 1000.0F && startTime > 0) {
                            player.seekTo(0);
                        } else {
                            player.seekTo(startTime);
                        }
                    }
                }
            }
            // Restarts playback that setStopped paused, and clears the flag so this happens once.
            if (resumeAfterTouch) {
                startPlayback();
                resumeAfterTouch = false;
            }
        } else {
            super.checkPlaybackRange();
        }
    }

    @Override
    protected float computeFadeVolume(int currentPosition) {
        int cutType = cutterBean.getCutType();
        long duration = cutterBean.getDuration();
        long fadeInTime = cutterBean.getFadeInDuration();
        long fadeOutTime = cutterBean.getFadeOutDuration();
        float volume = getVolume();
        if (cutType == 1) {
            // The span runs to the track end, so the audible part is [0, startTime]; it fades in
            // from 0 and fades out approaching startTime.
            if (startTime > 0 && endTime / 1000.0F == duration / 1000.0F) {
                boolean fadeStart = fadeOutTime >= 1000 && startTime - currentPosition <= fadeOutTime;
                //渐入
                boolean fadeEnd = fadeInTime >= 1000 && currentPosition <= fadeInTime;
                if (fadeEnd) {
                    // E.g. volume 1.0, fadeInTime 2000 and position 500 give 0.25.
                    return Math.min(volume, (float) volume * Math.max(0, (int) (currentPosition)) / fadeInTime);
                } else if (fadeStart) {
                    return Math.min(volume, (float) volume * Math.max(0, (int) (startTime - currentPosition)) / fadeOutTime);
                }
            } else {
                // The span starts at 0, so the audible part is [endTime, duration]. E.g. with
                // endTime 5000, fadeInTime 2000 and position 6000, the fade-in check passes first
                // and the result is 1000/2000, half volume.
                if (startTime == 0 && endTime < duration) {
                    //fade in
                    boolean fadeOut = fadeOutTime >= 1000 && duration - currentPosition <= fadeOutTime;
                    boolean fadeIn = fadeInTime >= 1000 && currentPosition - endTime <= fadeInTime;
                    if (fadeIn) {
                        return Math.min(volume, (float) volume * Math.max(0, (int) (currentPosition - endTime)) / (fadeInTime));
                    } else if (fadeOut) {
                        return Math.min(volume, (float) volume * Math.max(0, (int) (duration - currentPosition)) / fadeOutTime);
                    }
                } else {
                    // A span in the middle leaves audio at both ends, so the track fades in from 0
                    // and fades out before duration.
                    boolean fadeOut = fadeOutTime >= 1000 && duration - currentPosition <= fadeOutTime;
                    //渐入
                    boolean fadeEnd = fadeInTime >= 1000 && currentPosition <= fadeInTime;
                    if (fadeEnd) {
                        return Math.min(volume, (float) volume * Math.max(0, (int) (currentPosition)) / (fadeInTime));
                    } else if (fadeOut) {
                        return Math.min(volume, (float) volume * Math.max(0, (int) (duration - currentPosition)) / fadeOutTime);
                    }
                }
            }
            return volume;
        } else {
            return super.computeFadeVolume(currentPosition);
        }
    }

    @Override
    protected void togglePlayback() {
        if (player == null) {
            return;
        }
        int cutType = cutterBean.getCutType();
        int currentPosition = player.getCurrentPosition();
        Logs.printInfo("AudioCutterWrapper", "playerToggle, currentPosition =" + currentPosition + ", startTime=" + startTime + ", endTime=" + endTime);
        if (cutType == 1) {
            if (prepared && player != null) {
                // A manual toggle drops any pending retry for a seek stuck on endTime.
                seekCount = -1;
                seekPosition = -1;
                if (player.isPlaying()) {
                    // Pausing inside the skipped span also rewinds to 0, so the next start begins
                    // at the beginning.
                    if (currentPosition > startTime && currentPosition < endTime) {
                        pausePlayback();
                        player.seekTo(0);
                    } else {
                        pausePlayback();
                    }
                } else {
                    // Starting from inside the skipped span rewinds to 0 before playback starts.
                    if (currentPosition > startTime && currentPosition < endTime) {
                        pausePlayback();
                        player.seekTo(0);
                    }
                    startPlayback();
                }
            }
        } else {
            super.togglePlayback();
        }

    }

    @Override
    public void release() {
        super.release();
        // Undoes the constructor's registration; the EventBus keeps a reference to this object
        // until this runs.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (this.player == null)
            return;
        int cutType = cutterBean.getCutType();
        int currentPosition = this.player.getCurrentPosition();
        long duration = cutterBean.getDuration();
        Logs.printInfo("AudioCutterWrapper", "onCompletion =" + currentPosition + ", startTime=" + startTime + ", endTime=" + endTime);
        if (cutType == 1) {
            if (this.player != null) {
                // Stops progress updates, then parks the player at the start of the audible audio:
                // endTime when the span is at the track start, otherwise 0.
                cancelProgress();
                if (prepared) {
                    if (startTime == 0 && endTime < duration) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            this.player.seekTo(endTime, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            this.player.seekTo(endTime + 100);
                        }
                    } else {
                        this.player.seekTo(0);
                    }
                }
                playButton.setImageResource(R.drawable.jz);
            }
        } else {
            super.onCompletion(player);
        }
        // The callback fires after either branch, for every cut type.
        if (playerCallback != null)
            playerCallback.onPlayingChanged(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutTypeEvent event) {
        Logs.printInfo("AudioCutterWrapper", "receiveCutTypeChange");
        // Ignored until the player is prepared.
        if (prepared && player != null) {
            cancelProgress();
            if (!cutTypeChanged)
                cutTypeChanged = true;
            // Routes through this class's seekTo, so the cut-type-1 rules decide where the player
            // lands: a playing track targets 0, a paused one its own position.
            if (player.isPlaying()) {
                seekTo(0, true);
            } else
                seekTo(player.getCurrentPosition(), true);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        if (cutterBean.getCutType() == 1) {
            if (this.player != null) {
                cancelProgress();
                // Acts only when a seek settles exactly on endTime while the track is playing.
                if (this.player.isPlaying() && this.player.getCurrentPosition() == endTime) {
                    // The first time, this records the position and moves seekCount to 0 without
                    // seeking. Each later repeat at the same place seeks 100, then 500, then 1000
                    // ms further.
                    if (seekPosition == -1) {
                        seekPosition = this.player.getCurrentPosition();
                    }
                    if (seekPosition > -1 && player.getCurrentPosition() == seekPosition) {
                        Logs.printInfo("AudioCutterWrapper", "onSeekComplete, current =" + this.player.getCurrentPosition() + ",mTimes = " + seekCount);
                        seekCount++;
                        if (seekCount == 1) {
                            Logs.printInfo("AudioCutterWrapper", "onSeekComplete, time 1 : current =" + this.player.getCurrentPosition());
                            this.player.seekTo(seekPosition + 100);
                        } else if (seekCount == 2) {
                            Logs.printInfo("AudioCutterWrapper", "onSeekComplete, time 2 :current =" + this.player.getCurrentPosition());
                            this.player.seekTo(seekPosition + 500);
                        } else if (seekCount > 2) {
                            Logs.printInfo("AudioCutterWrapper", "onSeekComplete, time > 2 :current =" + this.player.getCurrentPosition());
                            this.player.seekTo(seekPosition + 1000);
                        }
                    } else {
                        // Settling on endTime at a different recorded position, for example after
                        // endTime changed, resets the retry state.
                        seekCount = -1;
                        seekPosition = -1;
                    }
                }
                // Progress is refreshed after every seek, and periodic updates resume only while
                // playing.
                updateProgress();
                if (this.player.isPlaying()) {
                    scheduleProgress();
                }
            }
        } else {
            super.onSeekComplete(player);
        }
    }

    @Override
    public void playFromStart() {
        int cutType = cutterBean.getCutType();
        if (prepared && player != null) {
            if (cutType == 1) {
                seekCount = -1;
                seekPosition = -1;
                int currentPosition = player.getCurrentPosition();
                // Before the span, playback restarts from position 1.
                if (currentPosition <= startTime) {
                    pausePlayback();
                    player.seekTo(1);
                    startPlayback();
                } else if (currentPosition >= endTime && currentPosition <= cutterBean.getDuration()) {
                    pausePlayback();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        player.seekTo(endTime, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        player.seekTo(endTime + 100);
                    }
                    startPlayback();
                } else {
                    // Inside the span, the player is moved to 1 but left paused.
                    pausePlayback();
                    player.seekTo(1);
                }
            } else {
                super.playFromStart();
            }
        }
    }

    @Override
    protected void updateProgress() {
        if (player == null) {
            return;
        }
        int cutType = cutterBean.getCutType();
        int currentPosition = player.getCurrentPosition();
        long duration = cutterBean.getDuration();
        if (cutType == 1) {
            if (prepared && player != null) {
                // Negative positions are clamped to 0.
                if (currentPosition < 0)
                    currentPosition = 0;
                // A span covering the whole track leaves nothing to play, so playback pauses and
                // no position is reported.
                if (startTime == 0 && endTime / 1000.0F == duration / 1000.0F) {
                    pausePlayback();
                    return;
                }
                // Entering the skipped span jumps past it and keeps playing: to endTime when the
                // span is at the start or in the middle, and to 0 when it runs to the track end.
                if (currentPosition / 1000.0F > startTime / 1000.0F && currentPosition / 1000.0F < endTime / 1000.0F) {
                    pausePlayback();
                    if (startTime == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            player.seekTo(endTime, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            player.seekTo(endTime + 100);
                        }
                    } else if (endTime == duration) {
                        player.seekTo(0);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            player.seekTo(endTime, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            player.seekTo(endTime + 100);
                        }
                    }
                    startPlayback();
                    return;
                } else if (currentPosition == duration) {
                    pausePlayback();
                    player.seekTo(0);
                    return;
                } else {
                    // In every other case, the fade volume goes to both channels before the
                    // position is reported.
                    float computeVolume = computeFadeVolume(currentPosition);
                    player.setVolume(computeVolume, computeVolume);
                }
                seekListener.onPosition(currentPosition);
            }
        } else {
            super.updateProgress();
        }
    }
}
