package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills in the media info (info string, audio codec, duration, size text) of list items that
 * don't have it yet, off the main thread, and hands the list back on the main thread.
 */
public class MediaInfoLoader {

    /**
     * callback gets the list and the items that were probed; nothing is called back when the
     * list is null or the activity is finishing.
     */
    public static void load(final Activity activity, final ArrayList<MultiSelectMediaInfo> list, final Callback callback) {
        if (list == null || activity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MultiSelectMediaInfo> loaded = new ArrayList<>();
                for (MultiSelectMediaInfo info : list) {
                    if (info == null || TextUtils.isEmpty(info.getFilePath())) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(info.getSourcePath()) && info.getDuration() > 0) {
                        continue;
                    }
                    String path = info.getFilePath();
                    String mediaInfo = FfmpegAudioHelper.queryMediaInfo(path, true);
                    info.setSourcePath(mediaInfo);
                    Map<String, String> map = FfmpegAudioHelper.parseKeyValues(mediaInfo);
                    if (map != null) {
                        info.setTargetPath(map.get("wszr2sAQ"));
                        info.setDuration(NumberUtils2.parseLong(map.get("1UgQUfkN"), 0L));
                        info.setOutputName(Formatter.formatFileSize(activity, new File(path).length()));
                    }
                    if (TextUtils.isEmpty(info.getFileName())) {
                        info.setFileName(new File(path).getName());
                    }
                    loaded.add(info);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing() && callback != null) {
                            callback.onLoaded(list, loaded);
                        }
                    }
                });
            }
        }, "merge-info").start();
    }

    public interface Callback {
        /** list is the whole list, infoList the items whose info was loaded now. */
        void onLoaded(ArrayList<MultiSelectMediaInfo> list, List<MultiSelectMediaInfo> infoList);
    }
}
