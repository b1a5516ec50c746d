package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsavia.videotomp3.VideoLib;
import com.torsavia.videotomp3.split.AudioSplitSaveActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists the split parts of the output folder (folder is relative to CacheDirs.getOutputDir()):
 * the page's own paths when it has them, in their order, otherwise every audio file of the
 * folder by name. Parts whose file is not written yet are marked waiting. The list is handed to
 * the page on the main thread.
 */
public class SplitLoadTask implements Runnable {
    private final Context context;
    private final String folder;
    /** Extensions (lower case, no dot) to list from the folder; null lists every audio file. */
    private final String[] extensions;
    private final SplitLoadRequest request;
    /** Output type the parts are listed as (4 = audio). */
    private final int type;

    public SplitLoadTask(Context context, String folder, String[] extensions, SplitLoadRequest request, int type) {
        this.context = context.getApplicationContext();
        this.folder = folder;
        this.extensions = extensions;
        this.request = request;
        this.type = type;
    }

    private boolean accepts(String name) {
        String ext = CacheDirs.getExtension(name);
        if (extensions != null) {
            return Arrays.asList(extensions).contains(ext);
        }
        String mime = CacheDirs.getMimeType(ext);
        return mime != null && mime.startsWith("audio");
    }

    @Override
    public void run() {
        AudioSplitSaveActivity page = request.activityRef == null ? null : request.activityRef.get();
        if (page == null) {
            return;
        }
        ArrayList<String> paths = page.filePaths;
        final ArrayList<AudioSegment> segments = new ArrayList<>();
        if (paths == null) {
            paths = new ArrayList<>();
            File[] files = new File(CacheDirs.getOutputDir() + folder).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && accepts(f.getName())) {
                        paths.add(f.getAbsolutePath());
                    }
                }
            }
            Collections.sort(paths);
        }
        for (String path : paths) {
            AudioSegment segment = new AudioSegment();
            File file = new File(path);
            segment.path = path;
            segment.name = file.getName();
            segment.title = FileNameUtils.stripExtension(file.getName());
            segment.waiting = !CacheDirs.isValidFile(path) || SplitCutTask.isPending(path);
            if (!segment.waiting) {
                segment.size = file.length();
                String info = VideoLib.nativeGetAudioInfo(path);
                if (info != null) {
                    for (String pair : info.split(",")) {
                        if (pair.startsWith("1UgQUfkN=")) {
                            try {
                                segment.duration = Long.parseLong(pair.substring(9));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }
            segments.add(segment);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            AudioSplitSaveActivity activity = request.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.splitItems = segments;
            activity.adapter.refresh();
        });
    }
}
