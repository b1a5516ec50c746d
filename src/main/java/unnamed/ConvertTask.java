package unnamed;

import android.app.Activity;

import com.torsavia.videotomp3.application.MyApplication;

/**
 * Applies a cover image to a saved audio file (type 9) off the main thread, then rescans it into
 * the MediaStore. handleResult re-runs the last start after the system granted write access
 * (request 1001).
 */
public class ConvertTask {
    private final String path;
    private final int type;
    private final TaskCallback callback;
    private String coverPath;

    public ConvertTask(String path, int type, TaskCallback callback) {
        this.path = path;
        this.type = type;
        this.callback = callback;
    }

    public void start(final Activity activity, final String coverPath) {
        this.coverPath = coverPath;
        new Thread() {
            @Override
            public void run() {
                final boolean ok = type == 9 && FfmpegAudioHelper.writeTags(path, coverPath, null, null, null, null, null, null);
                if (ok) {
                    RingtoneUtils.scanMediaFile(activity.getApplicationContext(), path);
                }
                MyApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(path, ok);
                        }
                    }
                });
            }
        }.start();
    }

    public void handleResult(Activity activity, int resultCode) {
        if (resultCode == Activity.RESULT_OK && coverPath != null) {
            start(activity, coverPath);
        }
    }
}
