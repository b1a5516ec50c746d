package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.ringtone.RingtoneDataManager;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Lets the user narrow an online-ringtone list to one category: a single-choice list of category
 * names with their track counts, the current choice checked.
 */
public class CategoryDialog {

    /** Used with a list of tracks: gets the picked category's name, id and its tracks. */
    public interface Listener {
        void onCategorySelected(String categoryName, String categoryId, List<TrackInfo> tracks);
    }

    /** Used with the category list: gets its index, display name and tracks. */
    public interface CategorySelectListener {
        void onCategorySelected(int position, String tag, List<TrackInfo> tracks);
    }

    private AlertDialog dialog;

    /**
     * Groups the tracks by category (in list order) and offers those categories; selectedName is
     * the display name checked at first, if any.
     */
    public void show(Context context, String selectedName, List<TrackInfo> tracks, final Listener listener) {
        final Map<String, List<TrackInfo>> groups = new LinkedHashMap<>();
        for (TrackInfo track : tracks) {
            List<TrackInfo> group = groups.get(track.categoryId);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(track.categoryId, group);
            }
            group.add(track);
        }
        final List<String> ids = new ArrayList<>(groups.keySet());
        final List<String> names = new ArrayList<>();
        String[] labels = new String[ids.size()];
        int checked = -1;
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            CategoryInfo category = RingtoneDataManager.getInstance().getCategory(id);
            String name = category != null && !TextUtils.isEmpty(category.displayName) ? category.displayName : id;
            names.add(name);
            labels[i] = name + "(" + groups.get(id).size() + ")";
            if (!TextUtils.isEmpty(selectedName) && selectedName.equals(name)) {
                checked = i;
            }
        }
        showChoices(context, labels, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (listener != null) {
                    String id = ids.get(which);
                    listener.onCategorySelected(names.get(which), id, groups.get(id));
                }
            }
        });
    }

    /**
     * Offers the given categories; selectedIndex is checked at first (-1 for none). tag names the
     * calling page for analytics.
     */
    public void show(Context context, final List<CategoryInfo> categories, int selectedIndex, final String tag,
                     final CategorySelectListener listener) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        String[] labels = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            CategoryInfo category = categories.get(i);
            String name = TextUtils.isEmpty(category.displayName) ? category.id : category.displayName;
            int count = category.trackInfoList == null ? 0 : category.trackInfoList.size();
            labels[i] = name + "(" + count + ")";
        }
        showChoices(context, labels, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                CategoryInfo category = categories.get(which);
                AnalyticsLogger.logEvent("OnlineRingtoneCategory", tag + "_" + category.id);
                if (listener != null) {
                    String name = TextUtils.isEmpty(category.displayName) ? category.id : category.displayName;
                    List<TrackInfo> tracks = category.trackInfoList == null
                            ? new ArrayList<TrackInfo>() : category.trackInfoList;
                    listener.onCategorySelected(which, name, tracks);
                }
            }
        });
    }

    private void showChoices(Context context, String[] labels, int checked, DialogInterface.OnClickListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.b7)
                .setSingleChoiceItems(labels, checked, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
