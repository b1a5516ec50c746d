/*
 * Keeps one shared instance that downloads ringtone tracks on the network executor, with a set of
 * names guarding against running the same track twice. download marks the name, the worker fetches
 * the file from the hosts into a temp file and moves it into place, then a main-thread post clears
 * the name, records the local path in RingtoneDataManager and tells the listeners and EventBus.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.torsavia.videotomp3.ringtone.RingtoneDataManager;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads online-ringtone tracks over HTTP into the app's files dir (named by the track's
 * server file name), trying each configured server in turn. Listeners hear about it on the main
 * thread: onTrackAction(DOWNLOADING), onTrackChanged(percent) while data arrives, then
 * onTrackAction(DOWNLOADED or DOWNLOAD_FAILED).
 */
public class DownloadManager {
    private static final String PATH = "/website/RingtoneMaker/";
    private static DownloadManager instance;

    /**
     * Copy-on-write, so listeners may add or remove themselves while a notification loop is
     * running.
     */
    private final List<TrackListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Names of tracks in flight; read and written only under this object's lock, as both the
     * worker thread and the main thread touch it.
     */
    private final Set<String> downloading = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addListener(TrackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TrackListener listener) {
        listeners.remove(listener);
    }

    /** True while a track of this name is being downloaded. */
    public synchronized boolean isDownloading(String name) {
        return name != null && downloading.contains(name);
    }

    /** Starts the download of the track unless it is already running. */
    public void download(final TrackInfo track) {
        if (track == null) {
            return;
        }
        synchronized (this) {
            // A second call for the same name returns here with no callback; only the running
            // download reports.
            if (downloading.contains(track.name)) {
                return;
            }
            downloading.add(track.name);
        }
        notifyAction(track, DownloadState.DOWNLOADING);
        AppExecutors.networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runDownload(track);
            }
        });
    }

    private void runDownload(final TrackInfo track) {
        final File dest = RingtoneDataManager.getLocalFile(track.serverFileName);
        // Data goes to a .tmp sibling first, so the final file never holds a half-written
        // download.
        final File temp = new File(dest.getPath() + ".tmp");
        boolean ok = HostRequest.tryHosts(new HostRequest.Task(PATH + track.serverFileName) {
            @Override
            public boolean run(String url) {
                InputStream in = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    // Any status but 200 counts as failure for this host.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        return false;
                    }
                    // Total size comes from Content-Length when the server sends one, else from
                    // the size stored in the track; with neither, no progress is reported.
                    final long total = conn.getContentLength() > 0 ? conn.getContentLength() : track.fileLength;
                    in = conn.getInputStream();
                    FileNameUtils.writeStream(in, temp, new FileNameUtils.ProgressListener() {
                        int lastPercent = -1;

                        @Override
                        public void onProgress(long written) {
                            if (total <= 0) {
                                return;
                            }
                            // Example: 512000 of 2048000 bytes gives 25. The value is capped at
                            // 100 and posted only when it differs from the last one, so small
                            // writes do not flood the main thread.
                            int percent = (int) Math.min(100, written * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                notifyProgress(track, percent);
                            }
                        }
                    });
                    // An empty body counts as failure too.
                    return temp.length() > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    FileNameUtils.closeQuietly(in);
                }
            }
        });
        if (ok) {
            // The old file is removed first so the rename can take its place; if the rename fails,
            // for example across file systems, the temp file is copied instead.
            if (dest.exists()) {
                dest.delete();
            }
            ok = temp.renameTo(dest) || FileNameUtils.copyFile(temp, dest);
        }
        // The temp file is deleted on every path, success or failure.
        temp.delete();
        final boolean success = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager.this) {
                    // The name is freed before listeners hear the result, so isDownloading is
                    // already false inside their callbacks and a retry after failure can start.
                    downloading.remove(track.name);
                }
                if (success) {
                    track.localFilePath = dest.getPath();
                    RingtoneDataManager.getInstance().updateTrack(track, true);
                    notifyAction(track, DownloadState.DOWNLOADED);
                    EventBus.getDefault().post(new DownloadEvent(1, track.categoryId));
                } else {
                    notifyAction(track, DownloadState.DOWNLOAD_FAILED);
                }
            }
        });
    }

    private void notifyProgress(final TrackInfo track, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TrackListener l : listeners) {
                    l.onTrackChanged(track, percent);
                }
            }
        });
    }

    /**
     * Calls listeners on the thread it is invoked from: the caller's thread from download, the
     * main thread from the result post.
     */
    private void notifyAction(TrackInfo track, DownloadState state) {
        for (TrackListener l : listeners) {
            l.onTrackAction(track, state);
        }
    }
}
