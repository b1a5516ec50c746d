/*
 * Refreshes the ringtone config from a remote host at most once every 24 hours. checkForUpdate
 * checks the stored time and queues downloadConfig on the network executor. downloadConfig checks
 * again, then gives HostRequest.tryHosts a task that downloads the config into "dataV2", keeps it
 * only if it parses, and records the serving host. On success the time is saved and the file
 * executor swaps the new file in, backing up the current config as "oldData" for LoaderUtils to
 * compare against.
 */
package com.torsavia.videotomp3.ringtone;

import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import unnamed.AppExecutors;
import unnamed.FileNameUtils;
import unnamed.HostRequest;
import unnamed.JsonConverter;
import unnamed.Prefs;
import unnamed.StreamUtils;

abstract class UpdateUtil {

    /**
     * Tries a rename first and falls back to copy-then-delete when the rename fails; returns false
     * only when both fail.
     */
    private static boolean moveFile(File src, File dest) {
        boolean renameResult = src.renameTo(dest);
        if (renameResult) {
            return true;
        }
        if (FileNameUtils.copyFile(src, dest)) {
            src.delete();
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the temp file is missing, empty or identical to the current config. The
     * backup must come before the delete so that, if the move fails, the old config can be copied
     * back from oldData.
     */
    private static void applyDownloadedConfig(File tempFile) {
        if (tempFile.exists() && tempFile.length() > 0) {
            File destFile = RingtoneDataManager.getConfigFile();
            if (isSameContent(destFile, tempFile)) {
                Logs.d("UpdateUtil", "ringtone config file download success but not change, ignore it.");
                return;
            }
            //删除旧的文件
            backupOldConfig(destFile);
            if (destFile.exists()) {
                destFile.delete();
            }
            //重命名新数据
            boolean res = moveFile(tempFile, destFile);
            if (res) {
                Logs.d("UpdateUtil", "new ringtone config file update success.");

                RingtoneDataManager.onConfigUpdated();
                return;
            }
            //移动失败时恢复旧的文件
            File oldData = new File(destFile.getParent(), "oldData");
            if (oldData.exists()) {
                FileNameUtils.copyFile(oldData, destFile);
            }
        }
    }

    private static void backupOldConfig(File destFile) {
        File oldData = new File(destFile.getParent(), "oldData");
        if (oldData.exists()) {
            oldData.delete();
        }
        FileNameUtils.copyFile(destFile, oldData);
    }

    /**
     * Differing lengths return false at once; otherwise the files are compared in 10 KB blocks. An
     * IOException also yields false, so the new file is then treated as changed.
     */
    private static boolean isSameContent(File first, File second) {
        if (first.length() != second.length()) {
            return false;
        }
        byte[] d1 = new byte[10 * 1024];
        byte[] d2 = new byte[10 * 1024];

        FileInputStream fi1 = null;
        FileInputStream fi2 = null;

        try {
            fi1 = new FileInputStream(first);
            fi2 = new FileInputStream(second);

            while (fi1.read(d1) > 0 && fi2.read(d2) > 0) {
                if (!Arrays.equals(d1, d2)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(fi1);
            FileNameUtils.closeQuietly(fi2);
        }
        return false;
    }

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The stored time defaults to 0, so the first call always
     * queues a download, and since the time is saved only after a successful download, failed
     * attempts are retried on later calls.
     */
    static void checkForUpdate() {
        //一天只检查一次
        long time = Prefs.getLong("XDiGZHHQ", 0L);
        if (System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
            AppExecutors.networkExecutor.execute(() -> downloadConfig());
        }
    }

    /**
     * A file counts as valid when its text parses as a list of CategoryInfo without throwing; the
     * parsed result is discarded.
     */
    private static boolean isValidConfig(File f) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            String json = StreamUtils.readString(in);
            new JsonConverter().fromJsonString(json, new TypeToken<List<CategoryInfo>>() {
            }.getType());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(in);
        }
        return false;
    }

    private static void downloadConfig() {
        long time = Prefs.getLong("XDiGZHHQ", 0L);
        // Checked again on the network thread so that a second queued run does nothing once an
        // earlier one has saved a new time.
        if (System.currentTimeMillis() - time < 24 * 60 * 60 * 1000) {
            return;
        }

        Logs.d("UpdateUtil", "start update config");

        File downloadDir = FileNameUtils.getDownloadDirectory(MyApplication.getAppContext());
        File tempFile = new File(downloadDir, "dataV2");
        // The url given to run ends with this task's path. Stripping that path leaves the base
        // host that is stored for cover images, e.g. host plus path becomes just the host.
        boolean res = HostRequest.tryHosts(new HostRequest.Task("/website/RingtoneMaker/dataV1") {
            @Override
            public boolean run(String url) {
                boolean success = false;
                InputStream in = null;
                HttpURLConnection conn = null;
                try {
                    Logs.d("UpdateUtil", "download config url=" + url);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    in = conn.getInputStream();
                    FileNameUtils.writeStream(in, tempFile, null);
                    success = true;
                    // The file is only kept as a success when it parses, so a host that returns an
                    // error page or truncated JSON lets the next host be tried.
                    if (!isValidConfig(tempFile)) {
                        success = false;
                        Logs.d("UpdateUtil", "download success, but is a valid config file");
                    } else {
                        // The category covers are read from the host that served the config.
                        Prefs.putString("ringtoneCatalogueHost", url.substring(0, url.length() - getPath().length()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileNameUtils.closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return success;
            }
        });

        // The time is saved only when some host succeeded. onUpdateEnded runs on the file executor
        // after applyDownloadedConfig, so it is signalled after the swap is done; on failure it is
        // signalled at once.
        if (res) {
            Prefs.putLong("XDiGZHHQ", System.currentTimeMillis());
            AppExecutors.fileExecutor.execute(() -> {
                applyDownloadedConfig(tempFile);
                RingtoneDataManager.onUpdateEnded();
            });
        } else {
            Logs.d("UpdateUtil", "download failed");
            RingtoneDataManager.onUpdateEnded();
        }
    }
}
