/*
 * Loads the device's video, image or audio files from MediaStore on a background thread and hands
 * them back grouped by folder. queryMedia turns cursor rows into MediaFileInfo objects, skipping
 * paths that are empty, missing, directories or zero-length, and for audio any file isNotAc3
 * rejects. groupByFolder then builds the folder list: first an entry holding the whole list, then
 * the folder CacheDirs reports for the type, then the rest sorted by modification time. loadMedia
 * chains the two and passes the result to a WeakResultDispatcher built around the caller's
 * callback.
 */
package com.torsavia.videotomp3.picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.MediaFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.CacheDirs;
import unnamed.FileNameUtils;
import unnamed.OnlineRingtoneInfo;
import unnamed.SortComparators;

public class MediaLoader {
    /**
     * Column order is relied on by index in queryMedia: 0 is always the file path, then
     * width/height and/or duration.
     */
    private static final String[] VIDEO_PROJECTION =
            {MediaStore.Video.Media.DATA, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION};
    private static final String[] IMAGE_PROJECTION =
            {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
    private static final String[] AUDIO_PROJECTION =
            {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};

    /**
     * Returns false for a null extension or one longer than five characters, so such files count
     * as ac3 and are dropped. Example: "a.AC3" lowercases to "ac3" and returns false; "a.flac"
     * returns true.
     */
    private static boolean isNotAc3(String path) {
        String ext = FileNameUtils.getExtension(path);
        if (ext == null || ext.length() > 5) {
            return false;
        }
        return !"ac3".equals(ext.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The first entry always carries the full, ungrouped list under the R.string.o1 label; its
     * count field is not set here.
     */
    private static List<OnlineRingtoneInfo> groupByFolder(ArrayList<MediaFileInfo> list, int type) {
        OnlineRingtoneInfo folderDefault = new OnlineRingtoneInfo();
        folderDefault.name = MyApplication.getInstance().getString(R.string.o1);
        folderDefault.mediaList = list;

        // A null list comes from an unknown type, a null cursor or an exception in queryMedia; the
        // caller still gets one entry, whose mediaList is null.
        if (list == null) {//没有音频和视频
            List<OnlineRingtoneInfo> infoList = new ArrayList<>();
            infoList.add(folderDefault);
            return infoList;
        }
        HashMap<String, List<MediaFileInfo>> folders = new HashMap<>();
        for (MediaFileInfo info : list) {
            String folderPath = FileNameUtils.getParentPath(info.getFilePath());
            List<MediaFileInfo> folderList = folders.get(folderPath);
            if (folderList == null) {
                folderList = new ArrayList<>();
                folders.put(folderPath, folderList);
            }
            folderList.add(info);
        }
        // An empty but non-null list ends here, so the caller gets no entries at all, not even the
        // full-list one.
        if (folders.isEmpty()) {
            return new ArrayList<>();
        }
        String currentFolder;
        // Type 3 is audio; every other type is matched against the video folder.
        if (type == 3) {
            currentFolder = CacheDirs.getAudioFolder();
        } else {
            currentFolder = CacheDirs.getVideoFolder();
        }

        OnlineRingtoneInfo selectedFolder = null;
        List<OnlineRingtoneInfo> typeFolders;
        // One extra slot is reserved because entries are later inserted at the front.
        typeFolders = new ArrayList<>(folders.size() + 1);//多加1，来装配已选文件夹为第一个

        for (Map.Entry<String, List<MediaFileInfo>> entry : folders.entrySet()) {
            OnlineRingtoneInfo folderItem = new OnlineRingtoneInfo();
            String path = entry.getKey();
            List<MediaFileInfo> folderList = entry.getValue();
            String name;
            long folderTime;
            // HashMap allows a null key, so files with no parent path form an entry with an empty
            // name and time 0.
            if (path != null) {
                File folderFile = new File(path);
                name = folderFile.getName();
                folderTime = folderFile.lastModified();
            } else {
                name = "";
                folderTime = 0L;
            }
            folderItem.lastModified = folderTime;
            folderItem.name = name;
            folderItem.mediaList = folderList;
            folderItem.count = folderList == null ? 0 : folderList.size();

            // The folder matching currentFolder is kept out of the sort so it can be placed at a
            // fixed position afterwards.
            if (TextUtils.equals(currentFolder, path)) {//选中的
                selectedFolder = folderItem;
            } else {
                typeFolders.add(folderItem);
            }
        }
        //根据时间排序
        Collections.sort(typeFolders, new Comparator<OnlineRingtoneInfo>() {
            @Override
            public int compare(OnlineRingtoneInfo o1, OnlineRingtoneInfo o2) {
                return SortComparators.compareNumberDesc(o1.lastModified, o2.lastModified);
            }
        });
        // Both inserts go at index 0, so the default entry is added last to end up first. Example:
        // folders A (time 5), B (time 9) and current C give [default, C, B, A] when the comparator
        // orders by descending time.
        if (selectedFolder != null) {
            typeFolders.add(0, selectedFolder);
        }
        typeFolders.add(0, folderDefault);
        return typeFolders;
    }

    /**
     * Query and grouping both run on a new thread. The dispatcher is called from that thread; any
     * hand-off to another thread happens inside WeakResultDispatcher.
     */
    public static void loadMedia(final Context context, final int type, MediaListCallback listener) {
        final MediaListCallback dispatcher = new WeakResultDispatcher(listener);
        new Thread() {
            @Override
            public void run() {
                List<OnlineRingtoneInfo> folders = groupByFolder(queryMedia(context, type), type);
                dispatcher.onMediaListLoaded(folders);
            }
        }.start();
    }

    public interface MediaListCallback {
        void onMediaListLoaded(List<OnlineRingtoneInfo> mediaList);
    }

    /**
     * Types 1, 2 and 3 select video, image and audio. Any other value returns null before a query
     * is made.
     */
    private static ArrayList<MediaFileInfo> queryMedia(Context context, int type) {
        Uri contentUri;
        String[] projection;
        if (type == 1) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = VIDEO_PROJECTION;
        } else if (type == 2) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = IMAGE_PROJECTION;
        } else if (type == 3) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = AUDIO_PROJECTION;
        } else {
            return null;
        }
        ArrayList<MediaFileInfo> mediaList = null;
        Cursor cursor = null;
        try {
            // The Video constant names the shared date_modified column, so the same order works
            // for the image and audio URIs.
            String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
            cursor = context.getContentResolver().query(
                    contentUri,
                    projection,
                    null,
                    null,
                    sortOrder);

            if (cursor == null) {
                return mediaList;
            }
            mediaList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(0);
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                File file = new File(filePath);
                // MediaStore rows can point at files that were deleted or are empty; these rows
                // are skipped.
                if (!file.exists() || file.isDirectory() || file.length() <= 0) {
                    continue;
                }
                // The date and size come from the file on disk, not from the cursor.
                long dateModified = file.lastModified();
                MediaFileInfo mediaFileInfo = new MediaFileInfo();
                mediaFileInfo.setDateModified(dateModified);
                mediaFileInfo.setFilePath(filePath);
                mediaFileInfo.fileSize = file.length();
                mediaFileInfo.setBitrate(type);
                // For audio, column 1 is duration. The metadata is set before the ac3 check, and
                // the item is discarded afterwards if the check fails.
                if (type == 3) {
                    long duration = cursor.getLong(1);
                    mediaFileInfo.setMetadata(new MetadataInfo(duration));
                    if (!isNotAc3(mediaFileInfo.getFileName())) {
                        continue;
                    }
                } else {
                    // For video and images, columns 1 and 2 are width and height. Only video has a
                    // duration, in column 3.
                    int width = cursor.getInt(1);
                    int height = cursor.getInt(2);
                    if (type == 1) {
                        long duration = cursor.getLong(3);
                        mediaFileInfo.setMetadata(new MetadataInfo(width, height, duration));
                    } else {
                        mediaFileInfo.setMetadata(new MetadataInfo(width, height));
                    }
                }
                mediaList.add(mediaFileInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(cursor);
        }
        return mediaList;
    }
}
