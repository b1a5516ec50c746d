package unnamed;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torsavia.videotomp3.VideoLib;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.AudioFormatBean;
import com.torsavia.videotomp3.bean.AudioMergerBean;
import com.torsavia.videotomp3.bean.AudioMixBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.MultiCommandBean;
import com.torsavia.videotomp3.bean.V2MBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one task queue (the code also calls it TaskQueue and ConvertManager). Beans added
 * here run one after another on a background thread through FfmpegAudioHelper; listeners hear
 * about progress and results on the main thread. The running task can be cancelled.
 */
public class TaskManager {

    /** Listener of the output page (the ConvertManager form). */
    public interface Listener {
        void onTasksChanged(Item item);

        void onTaskFinished(Item item, boolean success, int result);

        void onTaskProgress(Item item);

        /** A task was cancelled and dropped (id, output path). */
        default void onTaskDeleted(long id, String path) {
        }
    }

    /** A queued or finished task as the output page sees it. */
    public interface Item {
        byte getType();

        String getOutputPath();

        long getId();

        int getLoadFlag();
    }

    /** The running task's progress. */
    public interface Task {
        long getId();

        int getProgress();

        int getTotal();
    }

    private static final TaskManager INSTANCE = new TaskManager();

    /** Waiting beans, oldest first (also known as pending and tasks). */
    public final LinkedList<BaseMediaBean> queue = new LinkedList<>();
    public final LinkedList<BaseMediaBean> pending = queue;
    public final LinkedList<BaseMediaBean> tasks = queue;
    /** The running bean, null while idle. */
    public volatile BaseMediaBean current;

    private final List<Object> listeners = new ArrayList<>();
    private final Set<String> pendingIds = new LinkedHashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TaskManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int progress;
    private volatile boolean cancelled;
    /**
     * Progress of multi-command tasks (set by FfmpegAudioHelper.runBatch before each command):
     * the command's expected output length in ms, its share of the task and the share done before.
     */
    private volatile int timeout;
    private volatile float ratio = 1f;
    private volatile float offset;

    private long lastId;

    /** A new task id: the current time, kept above the last one given. */
    private synchronized long nextId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return lastId;
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /** Queues a bean; it starts at once when nothing runs. */
    public void addTask(BaseMediaBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getDateAdded() < 0) {
            bean.setDateAdded(System.currentTimeMillis());
        }
        if (bean.id == 0) {
            bean.id = nextId();
        }
        synchronized (this) {
            queue.add(bean);
        }
        notifyTasksChanged(bean);
        scheduleNext();
    }

    /** Same as addTask. */
    public void enqueue(BaseMediaBean bean) {
        addTask(bean);
    }

    public synchronized void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /** True while a task runs or waits. */
    public synchronized boolean isBusy() {
        return current != null || !queue.isEmpty();
    }

    /** True when the running task or a waiting one writes to this path. */
    public synchronized boolean isTaskOutput(String path) {
        if (current != null && path.equals(current.getOutPath())) {
            return true;
        }
        for (BaseMediaBean bean : queue) {
            if (path.equals(bean.getOutPath())) {
                return true;
            }
        }
        return false;
    }

    /** Output paths of tasks finished since the output page last closed. */
    public synchronized Set<String> getPendingIds() {
        return new LinkedHashSet<>(pendingIds);
    }

    public synchronized void onOutputPageClosed() {
        pendingIds.clear();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Cancels the task with this id: a waiting one is dropped, the running one is stopped through
     * FfmpegAudioHelper.cancelTask.
     */
    public void cancel(long id, String path) {
        BaseMediaBean removed = null;
        boolean running = false;
        synchronized (this) {
            for (BaseMediaBean bean : queue) {
                if (bean.id == id) {
                    removed = bean;
                    break;
                }
            }
            if (removed != null) {
                queue.remove(removed);
            } else if (current != null && current.id == id) {
                running = true;
                cancelled = true;
            }
        }
        if (running) {
            FfmpegAudioHelper.cancelTask();
        }
        if (removed != null || running) {
            final long audioId = id;
            final String audioPath = path;
            post(() -> {
                for (Object l : snapshot()) {
                    if (l instanceof ConvertStateListener) {
                        ((ConvertStateListener) l).onAudioRemoved(audioId, audioPath);
                    }
                    if (l instanceof Listener) {
                        ((Listener) l).onTaskDeleted(audioId, audioPath);
                    }
                }
            });
        }
    }

    /** Cancels the running task, if any. */
    public void cancelCurrent() {
        BaseMediaBean bean = current;
        if (bean != null) {
            cancel(bean.id, bean.getOutPath());
        }
    }

    /**
     * Title and message for a failed task's result code (0 = none). The codes are those of
     * VideoLib (834049 library missing, 834050 empty output, 834051 no folder, 834053 bad input,
     * 9527 cancelled).
     */
    public String[] getErrorMessages(int code) {
        String title;
        String message;
        switch (code) {
            case 9527:
                title = "Cancelled";
                message = "The task was cancelled.";
                break;
            case 834049:
                title = "Processing failed";
                message = "The audio engine is not available.";
                break;
            case 834050:
                title = "Processing failed";
                message = "The output file is empty. Try another format or bitrate.";
                break;
            case 834051:
                title = "Processing failed";
                message = "The output folder could not be created.";
                break;
            case 834053:
                title = "Processing failed";
                message = "The source file cannot be read.";
                break;
            default:
                title = "Processing failed";
                message = "Error code " + code;
                break;
        }
        return new String[]{title, message};
    }

    /** Percent done of the running task. */
    public int getProgress() {
        return progress;
    }

    private synchronized List<Object> snapshot() {
        return new ArrayList<>(listeners);
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void scheduleNext() {
        final BaseMediaBean next;
        synchronized (this) {
            if (current != null || queue.isEmpty()) {
                return;
            }
            next = queue.poll();
            current = next;
            progress = 0;
            cancelled = false;
        }
        notifyState(1);
        executor.execute(() -> run(next));
    }

    private void run(BaseMediaBean bean) {
        final long total = expectedLength(bean);
        timeout = 0;
        ratio = 1f;
        offset = 0f;
        VideoLib.progressListener = outTimeMs -> {
            float done;
            if (timeout > 0) {
                done = offset + ratio * Math.min(1f, outTimeMs / (float) timeout);
            } else {
                done = total > 0 ? outTimeMs / (float) total : 0f;
            }
            int p = (int) Math.min(99, Math.max(0, done * 100));
            if (p != progress) {
                progress = p;
                notifyProgress(bean, p);
            }
        };
        int result;
        try {
            FfmpegAudioHelper.clearCancel();
            result = execute(bean);
        } catch (Throwable t) {
            t.printStackTrace();
            result = -1;
        } finally {
            VideoLib.progressListener = null;
        }
        if (cancelled && result == 0) {
            result = 9527;
        }
        final int code = result;
        final boolean success = code == 0;
        if (success && !TextUtils.isEmpty(bean.getOutPath())) {
            scanFile(bean.getOutPath());
        } else if (!success && !TextUtils.isEmpty(bean.getOutPath())) {
            // A cancelled or failed task leaves no unfinished file behind.
            new File(bean.getOutPath()).delete();
        }
        post(() -> {
            synchronized (TaskManager.this) {
                current = null;
                if (success && bean.getOutPath() != null) {
                    pendingIds.add(bean.getOutPath());
                }
            }
            progress = success ? 100 : progress;
            ConvertEvent event = eventOf(bean, progress);
            Item item = itemOf(bean);
            for (Object l : snapshot()) {
                if (l instanceof ConvertProgressListener) {
                    if (success) {
                        ((ConvertProgressListener) l).onItemConverted(event);
                    }
                    ((ConvertProgressListener) l).onConvertResult(event, success, code);
                }
                if (l instanceof Listener) {
                    ((Listener) l).onTaskFinished(item, success, code);
                }
            }
            boolean idle;
            synchronized (TaskManager.this) {
                idle = queue.isEmpty();
            }
            if (idle) {
                notifyState(0);
            }
            scheduleNext();
        });
    }

    /** Runs one bean through the helper call of its kind; returns 0 on success. */
    private int execute(BaseMediaBean bean) {
        if (bean instanceof AudioCutterBean) {
            AudioCutterBean cut = (AudioCutterBean) bean;
            prepareCut(cut);
            return cut.getCutType() == 1 ? FfmpegAudioHelper.cutAudioRange(cut) : FfmpegAudioHelper.cutAudioClip(cut);
        }
        if (bean instanceof AudioMergerBean) {
            return FfmpegAudioHelper.mergeAudio((AudioMergerBean) bean);
        }
        if (bean instanceof AudioMixBean) {
            return FfmpegAudioHelper.mixAudio((AudioMixBean) bean);
        }
        if (bean instanceof MultiCommandBean) {
            return FfmpegAudioHelper.runBatch((MultiCommandBean) bean);
        }
        if (bean instanceof V2MBean) {
            return FfmpegAudioHelper.videoToMp3((V2MBean) bean);
        }
        if (bean instanceof AudioFormatBean) {
            return FfmpegAudioHelper.convertFormat((AudioFormatBean) bean);
        }
        if (bean instanceof SplitCutTask) {
            return ((SplitCutTask) bean).execute();
        }
        return 834053;
    }

    /**
     * The newer cutter screen fills the bean's public fields; the helper reads the older getters.
     * Values the helper would find unset are taken from the newer fields.
     */
    private static void prepareCut(AudioCutterBean bean) {
        if (bean.getAudioCodec() == null) {
            bean.setAudioCodec(bean.format);
        }
        if (bean.getOriginalBitrate() == null) {
            bean.setOriginalBitrate(bean.bitrate);
        }
        if (bean.getFrequency() == null) {
            bean.setFrequency(bean.codec);
        }
        if (bean.getOutputFormat() == 2 && bean.sampleRate > 0) {
            bean.setOutputFormat(bean.sampleRate);
        }
        // The helper reads the extension as the output's (mp3: sample-rate cap and cover).
        bean.setExtension(CutterOptions.formatExtensions[bean.getFormatIndex()]);
        // cutAudioRange places the fade-out by the removed span (kept as lastModified).
        if (bean.getCutType() == 1) {
            bean.setLastModified(bean.getEndTime() - bean.getStartTime());
        }
        // The older save screen leaves the output path to the queue.
        if (TextUtils.isEmpty(bean.getOutPath())) {
            String title = !TextUtils.isEmpty(bean.getOutputName()) ? bean.getOutputName() : bean.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = "AudioCutter_" + System.currentTimeMillis();
            }
            bean.setOutPath(CacheDirs.getOutputPath(bean.getOutputFolder(), title, bean.getFormatLabel()));
        }
    }

    /** Length in ms the output is expected to reach, for the progress percent. */
    private static long expectedLength(BaseMediaBean bean) {
        if (bean instanceof AudioCutterBean) {
            AudioCutterBean cut = (AudioCutterBean) bean;
            long length = cut.cutDuration > 0 ? cut.cutDuration : cut.getEndTime() - cut.getStartTime();
            if (cut.cutDuration <= 0 && cut.getCutType() == 1) {
                length = cut.getDuration() - length;
            }
            if (length > 0) {
                return length;
            }
        }
        return bean.getDuration();
    }

    private static void scanFile(String path) {
        try {
            if (MyApplication.getInstance() != null && new File(path).exists()) {
                MediaScannerConnection.scanFile(MyApplication.getAppContext(), new String[]{path}, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyTasksChanged(BaseMediaBean bean) {
        post(() -> {
            Item item = itemOf(bean);
            for (Object l : snapshot()) {
                if (l instanceof Listener) {
                    ((Listener) l).onTasksChanged(item);
                }
            }
        });
    }

    private void notifyProgress(BaseMediaBean bean, int p) {
        post(() -> {
            ConvertEvent event = eventOf(bean, p);
            Item item = itemOf(bean);
            for (Object l : snapshot()) {
                if (l instanceof ConvertProgressListener) {
                    ((ConvertProgressListener) l).onConvertUpdate(event);
                }
                if (l instanceof Listener) {
                    ((Listener) l).onTaskProgress(item);
                }
            }
        });
    }

    private int lastState = -1;

    private void notifyState(int state) {
        post(() -> {
            boolean changed = state != lastState;
            lastState = state;
            for (Object l : snapshot()) {
                if (l instanceof ConvertStateListener) {
                    ((ConvertStateListener) l).onConvertStateChangedOnUI(state, changed);
                }
            }
        });
    }

    private static ConvertEvent eventOf(BaseMediaBean bean, int progress) {
        return new ConvertEvent(bean.id, bean.getFilePath(), bean.getOutPath(), progress);
    }

    private Item itemOf(BaseMediaBean bean) {
        return new Item() {
            @Override
            public byte getType() {
                // The output page's tab: that of the folder the output goes to.
                return ItemLoader.getFolderType(bean.getOutPath());
            }

            @Override
            public String getOutputPath() {
                return bean.getOutPath();
            }

            @Override
            public long getId() {
                return bean.id;
            }

            @Override
            public int getLoadFlag() {
                return 0;
            }
        };
    }

    /** The running task's progress, or null while idle. */
    public Task getCurrentTask() {
        final BaseMediaBean bean = current;
        if (bean == null) {
            return null;
        }
        return new Task() {
            @Override
            public long getId() {
                return bean.id;
            }

            @Override
            public int getProgress() {
                return progress;
            }

            @Override
            public int getTotal() {
                return 100;
            }
        };
    }
}
