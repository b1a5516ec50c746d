package unnamed;

import android.view.View;

import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.player.AudioPlayerActivity;
import com.torsavia.videotomp3.player.BackgroundPlayer;

/**
 * Home-screen click actions, by number: 0 mini player tapped (opens the player on the current
 * playlist), 1 mini player closed (stops playback, hides it), 2 exit-ad backdrop tapped (hides the
 * exit ad), 3 exit button of the exit ad (leaves the app).
 */
public class ClickHandler implements View.OnClickListener {

    private final NewMainActivity activity;
    private final int action;

    public ClickHandler(NewMainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                BackgroundPlayer player = BackgroundPlayer.getInstance();
                PlayListBean current = player.getCurrentTrack();
                if (current != null) {
                    AudioPlayerActivity.startWithPlaylist(activity, current, player.getCurrentIndex(), player.getPlaylist());
                }
                break;
            }
            case 1:
                BackgroundPlayer.getInstance().release(activity);
                if (activity.miniPlayer != null) {
                    activity.miniPlayer.savePosition();
                    activity.miniPlayer.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (activity.adBackground != null) {
                    activity.adBackground.setVisibility(View.GONE);
                }
                if (activity.adContainer != null) {
                    activity.adContainer.setVisibility(View.GONE);
                }
                break;
            case 3:
                TaskManager.getInstance().tasks.clear();
                activity.finish();
                break;
            default:
                break;
        }
    }
}
