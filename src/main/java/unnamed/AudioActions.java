package unnamed;

import android.app.Activity;
import android.view.View;

import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.player.PlayerEditTagActivity;

import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Actions of the player screen on the track it plays: the "more" menu (edit tags, delete) and
 * set as ringtone.
 */
public class AudioActions {
    /** Request code of the tag editor; the player reads the edited track back under it. */
    public static final int REQUEST_EDIT_TAG = 1001;

    private static final int ITEM_EDIT_TAG = 1012;
    private static final int ITEM_DELETE = 1009;

    /**
     * Shows the menu under the screen's more button (R.id.lg). Edit tags opens the tag editor for
     * a result; delete is handed to onDelete, which asks for confirmation and deletes.
     */
    public static void showMoreMenu(final Activity activity, final PlayListBean track, final boolean fromSavedPage,
                                    final View.OnClickListener onDelete) {
        if (activity == null || activity.isFinishing() || track == null) {
            return;
        }
        View anchor = activity.findViewById(R.id.lg);
        if (anchor == null) {
            anchor = activity.getWindow().getDecorView();
        }
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(ITEM_EDIT_TAG, R.drawable.player_edit_tag, activity.getString(R.string.player_edit_tags)));
        items.add(new MenuItem2(ITEM_DELETE, R.drawable.pi, activity.getString(R.string.cw)));
        final View menuAnchor = anchor;
        final String source = fromSavedPage ? "_SavedPage" : "";
        ItemPopup popup = new ItemPopup(activity, anchor, items);
        popup.setListener(new ItemPopup.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                if (activity.isFinishing()) {
                    return;
                }
                if (item.getId() == ITEM_EDIT_TAG) {
                    PlayerEditTagActivity.launch(activity, REQUEST_EDIT_TAG, track);
                    AnalyticsLogger.logEvent("AudioPlayerPage", "Click_EditTag" + source);
                } else if (item.getId() == ITEM_DELETE) {
                    if (onDelete != null) {
                        onDelete.onClick(menuAnchor);
                    }
                    AnalyticsLogger.logEvent("AudioPlayerPage", "Click_Delete" + source);
                }
            }
        });
    }

    /** Lets the user choose ringtone, alarm or notification for the file. */
    public static void setAsRingtone(Activity activity, String path) {
        RingtoneUtils.setRingtone(activity, path, -1, "AudioPlayerPage");
    }
}
