package unnamed;

import android.text.TextUtils;

import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.output.AudioInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the rows of the output list: the files in an output folder (type 3 MP3, 4 AAC, 5 WAV,
 * 7 TikTok, 8 Instagram, 6 the output root) and the conversion tasks of the queue that write there.
 * (DownloadAudioActivity knows it as AudioLoader.)
 */
public class ItemLoader {

    /** Receives a finished load on the loader thread. */
    public interface Callback {
        void onLoaded(List<OutputFileBean> items, byte type);
    }

    /** Tasks: running first, then by id (queue order). */
    public static final Comparator<OutputFileBean> TASK_COMPARATOR = new Comparator<OutputFileBean>() {
        @Override
        public int compare(OutputFileBean a, OutputFileBean b) {
            if (a.isConverting() != b.isConverting()) {
                return a.isConverting() ? -1 : 1;
            }
            return Long.compare(a.getId(), b.getId());
        }
    };

    /** Files: newest first. */
    public static final Comparator<OutputFileBean> FILE_COMPARATOR = new Comparator<OutputFileBean>() {
        @Override
        public int compare(OutputFileBean a, OutputFileBean b) {
            return Long.compare(b.getDate(), a.getDate());
        }
    };

    /**
     * Loads the files of an output type on the disk executor. Rows already shown (current) are
     * reused for unchanged files (same size and date) so their flags stay; paths in newPaths are
     * marked new. id names the task that just finished (-1 for none); its output is a changed
     * file, so it is read fresh. loadFlag 1 lists
     * video files instead of audio ones.
     */
    public static void load(final Callback callback, final List<OutputFileBean> current, final long id, final byte type,
                            final int loadFlag, final Set<String> newPaths) {
        final boolean video = loadFlag == 1;
        final Map<String, OutputFileBean> known = new HashMap<>();
        if (current != null) {
            for (OutputFileBean item : new ArrayList<>(current)) {
                if (!item.isTask() && item.getPath() != null) {
                    known.put(item.getPath(), item);
                }
            }
        }
        AppExecutors.diskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<OutputFileBean> items = new ArrayList<>();
                // Type 6 reads the output root itself (folder name ""), where outputs without a
                // folder of their own (flac, ogg, mixes) go; OutputActivity adds the typed
                // folders' rows to the All tab from their own tabs (collectItems), so scanning
                // them here too listed every file twice.
                scanFolder(type, video, known, items);
                for (OutputFileBean item : items) {
                    item.setNew(newPaths != null && newPaths.contains(item.getPath()));
                }
                Collections.sort(items, FILE_COMPARATOR);
                if (callback != null) {
                    callback.onLoaded(items, type);
                }
            }
        });
    }

    private static void scanFolder(byte type, boolean video, Map<String, OutputFileBean> known, List<OutputFileBean> out) {
        File dir = new File(CacheDirs.getOutputDir(), CacheDirs.getFolderName(type));
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A file that a task still writes is shown by the task's row only.
            if (!file.isFile() || file.length() == 0 || TaskManager.getInstance().isTaskOutput(file.getAbsolutePath())) {
                continue;
            }
            String name = file.getName();
            if (video ? !RingtoneUtils.isVideoFile(name) : !RingtoneUtils.isAudioFile(name)) {
                continue;
            }
            OutputFileBean old = known.get(file.getAbsolutePath());
            if (old != null && old.getSize() == file.length() && old.getDate() == file.lastModified()) {
                out.add(old);
            } else {
                out.add(createItem(file));
            }
        }
    }

    /** The type of the output folder the path lies in (3, 4, 5, 7, 8), 6 for the root or any other. */
    public static byte getFolderType(String path) {
        String parent = path == null ? null : new File(path).getParent();
        for (byte type = 3; type <= 8; type++) {
            if (new File(CacheDirs.getOutputDir(), CacheDirs.getFolderName(type)).getAbsolutePath().equals(parent)) {
                return type;
            }
        }
        return 6;
    }

    /**
     * A row for one file, with its tags and stream facts from FFmpeg (cached by AudioInfoCache).
     */
    @SuppressWarnings("unchecked")
    public static OutputFileBean createItem(File file) {
        OutputFileBean item = new OutputFileBean();
        item.setPath(file.getAbsolutePath());
        item.setName(file.getName());
        item.setSize(file.length());
        item.setDate(file.lastModified());

        Map<String, String> info = AudioInfoCache.getCachedInfo(file);
        if (info == null) {
            info = FfmpegAudioHelper.getAudioInfo(file.getAbsolutePath());
            if (info != null) {
                AudioInfoCache.putCachedInfo(file, info);
            }
        }
        if (info != null) {
            item.setDuration(NumberUtils2.parseLong(info.get("1UgQUfkN"), 0L));
            item.setFormatDetail(info.get("wszr2sAQ"));
            item.setTitle(info.get("JwX2n3bF"));
            item.setArtist(info.get("aGR1Bsgw"));
            item.setAlbum(info.get("xyQ0hlM0"));
            item.setGenre(info.get("n8jOmT4r"));
            item.setTrack(info.get("nb0OmT4N"));
            item.setYear(info.get("bh4OmT5C"));
            item.setChannelMode(NumberUtils2.parseInt(info.get("taUcSkao"), 2));
            String bitrate = RingtoneUtils.pickValidValue(info);
            item.setBitrate(NumberUtils2.parseInt(bitrate, 0));
            String frequency = info.get("BPvnLrNG");
            StringBuilder quality = new StringBuilder();
            if (!TextUtils.isEmpty(frequency)) {
                quality.append(frequency).append("Hz");
            }
            if (!TextUtils.isEmpty(bitrate)) {
                if (quality.length() > 0) {
                    quality.append(' ');
                }
                quality.append(RingtoneUtils.formatBitrate(bitrate));
            }
            item.setQualityInfo(quality.length() > 0 ? quality.toString() : null);
        } else {
            item.setDuration(RingtoneUtils.getAudioDuration(file.getAbsolutePath()));
        }
        return item;
    }

    /**
     * Rows for the conversion tasks of the queue writing into the folder of type (the output root
     * for 6): the running one first, then the waiting ones in queue order. capacity only sizes the list.
     */
    public static ArrayList<OutputFileBean> getTasks(int capacity, byte type) {
        ArrayList<OutputFileBean> tasks = new ArrayList<>(Math.max(capacity, 0) + 8);
        TaskManager manager = TaskManager.getInstance();
        List<BaseMediaBean> beans = new ArrayList<>();
        BaseMediaBean running;
        synchronized (manager) {
            running = manager.current;
            if (running != null) {
                beans.add(running);
            }
            beans.addAll(manager.queue);
        }
        String folder = new File(CacheDirs.getOutputDir(), CacheDirs.getFolderName(type)).getAbsolutePath();
        for (BaseMediaBean bean : beans) {
            // A task belongs to the tab of the folder its output goes to.
            String out = bean.getOutPath();
            if (out == null || !folder.equals(new File(out).getParent())) {
                continue;
            }
            OutputFileBean item = new OutputFileBean();
            // The queue names a task by its id (Task.getId, cancel, onTaskDeleted), so the row does too.
            item.setId(bean.id);
            item.setPath(bean.getOutPath());
            item.setName(bean.getOutPath() == null ? "" : new File(bean.getOutPath()).getName());
            item.setState(bean == running ? OutputFileBean.STATE_CONVERTING : OutputFileBean.STATE_WAITING);
            tasks.add(item);
        }
        Collections.sort(tasks, TASK_COMPARATOR);
        return tasks;
    }
}
