package unnamed;

import android.view.View;

import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.player.BackgroundPlayer;

/**
 * Keeps the home screen's floating mini player in step with the background player (the number is
 * the build's listener id; 1 = home mini player): shows the playing cover and animation, updates
 * on track changes and hides when playback is released.
 */
public class MiniPlayerListener implements BackgroundPlayer.PlayerListener {

    private final NewMainActivity activity;
    private final int id;

    public MiniPlayerListener(NewMainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onPlay() {
        activity.updateMiniPlayer();
    }

    @Override
    public void onPause2() {
        if (activity.coverMask != null) {
            activity.coverMask.setVisibility(View.GONE);
        }
        if (activity.lottieView != null) {
            activity.lottieView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop2() {
        if (activity.miniPlayer != null) {
            activity.miniPlayer.savePosition();
            activity.miniPlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTrackChanged(PlayListBean track) {
        activity.loadMiniCover(track);
    }

    @Override
    public void onProgress(int positionMs) {
    }
}
