package unnamed;

import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Player callbacks of the editor screens, chosen by number: 4 is the voice changer's preview
 * player (play button icon, seek bar and position text).
 */
public class SpeedDismissCallback implements VoicePlayer.Listener {
    private final Object host;
    private final int which;

    public SpeedDismissCallback(AudioChangerActivity host, int which) {
        this.host = host;
        this.which = which;
    }

    /** Cutter: 5 is the speed panel's result. */
    public SpeedDismissCallback(com.torsavia.videotomp3.AudioCutterNewActivity host, int which) {
        this.host = host;
        this.which = which;
    }

    /**
     * Cutter speed panel confirmed with speed: applied at once when speed is unlocked or normal
     * (1), else kept as pending and the reward ad is offered; the speed applies only once the
     * reward is earned.
     */
    public void onSpeedSelected(float speed, boolean unlocked) {
        if (which != 5 || !(host instanceof com.torsavia.videotomp3.AudioCutterNewActivity)) {
            return;
        }
        com.torsavia.videotomp3.AudioCutterNewActivity a = (com.torsavia.videotomp3.AudioCutterNewActivity) host;
        if (unlocked || a.speedPending || speed == 1f) {
            a.setSpeedText(speed);
        } else {
            a.pendingSpeed = speed;
            CutCompleteListener.requestReward(a, 1);
        }
    }

    @Override
    public void onProgress(long positionMs) {
        if (which == 4 && host instanceof AudioChangerActivity) {
            AudioChangerActivity a = (AudioChangerActivity) host;
            if (a.playSeekBar != null) {
                a.playSeekBar.setProgress((int) positionMs);
            }
            if (a.playProgressText != null) {
                a.playProgressText.setText(FormatUtils.formatTime(positionMs, false));
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (which == 4 && host instanceof AudioChangerActivity) {
            AudioChangerActivity a = (AudioChangerActivity) host;
            a.playButton.setImageResource(playing ? R.drawable.ic_split_pause : R.drawable.ic_split_play);
        }
    }
}
