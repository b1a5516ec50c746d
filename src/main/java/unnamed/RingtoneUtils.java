/*
 * Static helpers for applying audio as ringtone, alarm or notification sound, registering new
 * files with the media store, caching thumbnails and classifying files by extension. Setting a
 * sound goes through setRingtone (permission check, optional type dialog) and then SetRingtoneTask
 * on a worker thread. That task calls setRingtoneFromMediaStore, which updates or inserts the
 * MediaStore row and sets the system default, and RingtoneResultTask later calls
 * showSetRingtoneConfirm on the main thread. Thumbnails live under cacheDir/thumb and are named
 * through thumbnailFileName, so saveThumbnail, moveThumbnail and getThumbnailPath agree on paths.
 * refreshCacheStamp and getMediaSource share a Prefs entry under the same hashed key, used as a
 * Glide signature.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsavia.videotomp3.application.MyApplication;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.ObjectKey;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ringtone.maker.mp3.cutter.audio.R;

public class RingtoneUtils {
    /**
     * Lower-case extensions without the dot that isVideoFile accepts. "rm" is also in
     * audioExtensions, so a .rm file passes both checks.
     */
    private static Set<String> videoExtensions = new HashSet<String>();
    static {
        videoExtensions.add("mp4");
        videoExtensions.add("mov");
        videoExtensions.add("qt");
        videoExtensions.add("rmvb");
        videoExtensions.add("rm");
        videoExtensions.add("asf");
        videoExtensions.add("wmv");
        videoExtensions.add("avi");
        videoExtensions.add("swf");
        videoExtensions.add("flv");
        videoExtensions.add("mkv");
        videoExtensions.add("3gp");
        videoExtensions.add("ts");
        videoExtensions.add("mpg");
        videoExtensions.add("mpeg");
        videoExtensions.add("m4v");
        videoExtensions.add("m2v");
        videoExtensions.add("f4v");
        videoExtensions.add("vob");
        videoExtensions.add("ogv");
        videoExtensions.add("3g2");
        videoExtensions.add("h264");
        videoExtensions.add("webm");
        videoExtensions.add("mts");
        videoExtensions.add("m2ts");
    }

    /**
     * Lower-case extensions read by isAudioFile, and so by isInvalidFile. getAudioExtensions
     * returns this same set, so a caller that changes it changes those checks.
     */
    private static Set<String> audioExtensions = new HashSet<String>();
    static {
        audioExtensions.add("mp3");
        audioExtensions.add("mp2");
        audioExtensions.add("m4a");
        audioExtensions.add("aac");
        audioExtensions.add("wav");
        audioExtensions.add("wma");
        audioExtensions.add("flac");
        audioExtensions.add("ogg");
        audioExtensions.add("ac3");
        audioExtensions.add("opus");
        audioExtensions.add("sd2");
        audioExtensions.add("ape");
        audioExtensions.add("m4r");
        audioExtensions.add("snd");
        audioExtensions.add("rm");
        audioExtensions.add("mid");
        audioExtensions.add("aiff");
        audioExtensions.add("au");
        audioExtensions.add("caf");
        audioExtensions.add("wv");
        audioExtensions.add("dts");
        audioExtensions.add("oga");
        audioExtensions.add("ra");
        audioExtensions.add("spx");
        audioExtensions.add("tta");
        audioExtensions.add("voc");
        audioExtensions.add("vox");
    }

    private static Set<String> ringtoneAudioExtensions = new HashSet<String>();
    /**
     * Read only by isRingtoneVideoFile, which makes it a narrower list than videoExtensions.
     */
    private static Set<String> ringtoneVideoExtensions = new HashSet<String>();

    static {
        ringtoneAudioExtensions.add("mp3");
        ringtoneAudioExtensions.add("m4a");
        ringtoneAudioExtensions.add("wav");
        ringtoneAudioExtensions.add("wma");
        ringtoneVideoExtensions.add("mp4");
        ringtoneVideoExtensions.add("mkv");
    }

    /**
     * Writes the bitmap as PNG to cacheDir/thumb under the hashed name of srcFilename, replacing
     * any earlier file so getThumbnailPath finds the new one. A null or zero-width bitmap writes
     * nothing. Any I/O failure is logged and swallowed.
     */
    public static void saveThumbnail(Bitmap bitmap, String srcFilename) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            return;
        }
        try {
            File cacheDir = new File(MyApplication.getAppContext().getCacheDir() + "/thumb");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            srcFilename = thumbnailFileName(srcFilename);
            File file = new File(cacheDir, srcFilename);
            if (file.exists()) {
                file.delete();
            }
            // The finally block closes the stream even when compress throws; the outer catch then
            // logs the error.
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, fOut);
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BitmapDecoder", "save bitmap fail");
        }
    }

    /**
     * Moves an existing file into the thumbnail cache under the hashed destFilename, where
     * getThumbnailPath will find it. It returns silently on empty arguments or a missing source
     * file.
     */
    public static void moveThumbnail(String srcPath, String destFilename) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destFilename)) {
            return;
        }

        try {
            File file = new File(srcPath);
            if (!file.exists()) {
                return;
            }
            File cacheDir = new File(MyApplication.getAppContext().getCacheDir() + "/thumb");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            destFilename = thumbnailFileName(destFilename);
            File destFile = new File(cacheDir, destFilename);
            if (destFile.exists()) {
                destFile.delete();
            }

            file.renameTo(destFile);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BitmapDecoder", "save bitmap fail");
        }
    }

    /**
     * Stores, under the hashed filename, a value that changes on each call (the hash plus current
     * millis). getMediaSource reads it back as a Glide signature, so images loaded after this call
     * get a new cache key.
     */
    public static void refreshCacheStamp(String filename) {
        filename = new KeyHasher().hash(filename);
        Prefs.putString(filename, filename + System.currentTimeMillis());
    }

    /**
     * Makes a written file known to the media store: a MediaScannerConnection scan, a scan
     * broadcast, then on Android Q and later clearing IS_PENDING. A null context does nothing. The
     * scan and the broadcast catch their own exceptions, so a failure in either does not stop the
     * later steps.
     */
    public static void scanMediaFile(Context context, String fileName) {
        if (context == null) {
            return;
        }

        scanWithMediaScanner(context, fileName);
        broadcastMediaScan(context, fileName);

        markMediaNotPending(context, fileName);
    }

    /**
     * Same as the four-argument form with an empty prefix, so no click analytics event is logged
     * and no RingtoneSetEvent is posted.
     */
    public static void setRingtone(final Context context, final String path, final int ringtoneType) {
        setRingtone(context, path, ringtoneType, "");
    }

    /**
     * Entry point for applying path as a system sound. ringtoneType 0, 1 and 2 select ringtone,
     * alarm and notification directly, while -1 shows a dialog to pick one. name becomes the
     * analytics prefix and SetRingtoneTask.eventPrefix. The work runs in SetRingtoneTask, so this
     * returns before the sound is set.
     */
    public static void setRingtone(final Context context, final String path, final int ringtoneType, final String name) {
        final String prefix = name;

        AdManager.getInstance().setListener(null);
        // From API 23, changing system sounds needs the write-settings grant. Without it, this
        // only opens the request and returns; nothing is retried here, so setRingtone has to be
        // called again after the user grants it.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            PermissionUtils.requestWriteSettings(context, false);
            return;
        }

        RingtoneSettings.getInstance().prepare(context);
        if (ringtoneType != -1) {
            setRingtoneAsync(context, path, ringtoneType, prefix);
            return;
        }

        // Dialog path for ringtoneType -1. The three radio buttons are kept mutually exclusive by
        // hand in the listener below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.cc, null);
        final Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context).setView(contentView).setCustomTitle(null).show();
        final RadioButton ringtone = (RadioButton) contentView.findViewById(R.id.u1);
        final RadioButton alarm = (RadioButton) contentView.findViewById(R.id.tw);
        final RadioButton notification = (RadioButton) contentView.findViewById(R.id.tz);

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button being checked unchecks the other two. The unchecked callbacks
                // that follow return here, so the listener does not loop.
                if (!isChecked) {
                    return;
                }
                switch (buttonView.getId()) {
                    case R.id.tw:
                        ringtone.setChecked(false);
                        notification.setChecked(false);
                        break;
                    case R.id.tz:
                        ringtone.setChecked(false);
                        alarm.setChecked(false);
                        break;
                    case R.id.u1:
                        alarm.setChecked(false);
                        notification.setChecked(false);
                        break;
                }
            }
        };
        ringtone.setOnCheckedChangeListener(onCheckedChangeListener);
        alarm.setOnCheckedChangeListener(onCheckedChangeListener);
        notification.setOnCheckedChangeListener(onCheckedChangeListener);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // type stays 0 (ringtone) unless alarm or notification is checked, so with nothing
                // checked the ringtone is set.
                int type = 0;
                switch (v.getId()) {
                    // R.id.db only dismisses the dialog; nothing is set.
                    case R.id.db:
                        dialog.dismiss();
                        break;
                    case R.id.dl:
                        // The event name follows the chosen type. For example, prefix "Output"
                        // with alarm checked logs "Output_Click_Alarm" under "Output".
                        String eventName = prefix + "_Click_Ringtone";
                        if (alarm.isChecked()) {
                            eventName = prefix + "_Click_Alarm";
                            type = 1;
                        } else if (notification.isChecked()) {
                            eventName = prefix + "_Click_Notification";
                            type = 2;
                        }
                        setRingtoneAsync(context, path, type, prefix);
                        dialog.dismiss();
                        // Logged only for a non-empty prefix, so the three-argument setRingtone
                        // never logs this event.
                        if (!TextUtils.isEmpty(prefix)) {
                            AnalyticsLogger.logEvent(prefix, eventName);
                        }
                        break;
                }
            }
        };

        contentView.findViewById(R.id.db).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.dl).setOnClickListener(onClickListener);
    }

    /**
     * Each call starts its own SetRingtoneTask thread and returns at once.
     */
    private static void setRingtoneAsync(final Context context, final String path, final int ringtoneType, final String name) {
        new SetRingtoneTask(ringtoneType, context, path, name).start();
    }

    /**
     * Called from SetRingtoneTask off the main thread. It looks up the MediaStore audio row whose
     * DATA equals path, and hands off to insertRingtoneIntoMediaStore when there is none.
     * Otherwise it flags the row for the type, re-reads it by id and sets its URI as the system
     * default, returning true only when that last call does not throw. An
     * UnsupportedOperationException on the flag update returns false; other exceptions are logged
     * and leave false.
     */
    static boolean setRingtoneFromMediaStore(Context context, String path, int ringtoneType) {
        boolean success = false;
        Uri uri = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            long audioId = -1;
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    audioId = cursor.getLong(0);
                }
                cursor.close();
            }

            // -1 is the not-found marker; both a null cursor and an empty result lead here.
            if (audioId == -1) {
                return insertRingtoneIntoMediaStore(context, path, ringtoneType);
            }

            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);

            try {
                ContentValues values = new ContentValues(2);
                // Only the flag for the chosen type is written, and flags already set for other
                // types stay as they are. A type outside 0..2 sends an empty update.
                switch (ringtoneType) {
                    case 0:
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
                        break;
                    case 1:
                        values.put(MediaStore.Audio.Media.IS_ALARM, "1");
                        break;
                    case 2:
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, "1");
                        break;
                }
                if (uri != null) {
                    resolver.update(uri, values, null, null);
                }
            } catch (UnsupportedOperationException ex) {
                // A provider that rejects the update ends the attempt. A SecurityException instead
                // is ignored, and the default is still set from the existing row.
                return false;
            } catch (SecurityException ignored) {
                // ignored, fall through.
            }

            // Re-reads the row by id. The first cursor was already closed above, and this one is
            // closed in finally.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.TITLE},
                    MediaStore.Audio.Media._ID + "=" + audioId,
                    null,
                    null);
            // Exactly one row must match; otherwise success stays false without any error.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                if (uri != null) {
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(context, toRingtoneManagerType(ringtoneType), uri);
                        success = true;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(cursor);
        }
        return success;
    }

    /**
     * Adds a MediaStore row for a file not yet indexed. It fills DATA and SIZE, then metadata read
     * with MediaMetadataRetriever, then the type flags, and sets the new row's URI as the system
     * default.
     */
    private static boolean insertRingtoneIntoMediaStore(Context context, String path, int ringtoneType) {
        File file = new File(path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // A missing title falls back to the file name, for example "clip.mp3". A missing
            // artist falls back to the string R.string.af.
            if (title == null) {
                title = file.getName();
            }
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = context.getString(R.string.af);
            }
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            // A missing duration makes parseLong throw. The catch then leaves DURATION out, keeps
            // the values put above, and the insert still runs.
            values.put(MediaStore.Audio.Media.DURATION, Long.parseLong(duration));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Exactly one of the three flags is true for types 0..2; any other type sets none of them.
        switch (ringtoneType) {
            case 0:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                break;
            case 1:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                break;
            case 2:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                break;
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            // getContentUriForPath picks the internal or external audio table from the path.
            Uri tempUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            Uri newUri = context.getContentResolver().insert(tempUri, values);
            // A null URI means the provider did not create the row, so no default is changed.
            if (newUri == null) {
                return false;
            }

            // Returns true when the insert gives a URI and the set does not throw.
            RingtoneManager.setActualDefaultRingtoneUri(context, toRingtoneManagerType(ringtoneType), newUri);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Maps the app's type codes to RingtoneManager types: 1 gives alarm and 2 gives notification.
     * 0, -1 and any other value give TYPE_RINGTONE.
     */
    private static int toRingtoneManagerType(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return RingtoneManager.TYPE_ALARM;
            case 2:
                return RingtoneManager.TYPE_NOTIFICATION;
            default:
                return RingtoneManager.TYPE_RINGTONE;
        }
    }

    /**
     * Shown by RingtoneResultTask after a successful set. The dialog is non-cancelable, so only
     * its two buttons close it. The tip text is R.string.ob formatted with the type's name; for a
     * type outside 0..2 the layout's own text stays.
     */
    static void showSetRingtoneConfirm(final Context context, final Uri uri, final int ringtoneType) {
        final Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.f).setView(R.layout.bu).setCancelable(false).show();
        TextView tip = (TextView) dialog.findViewById(R.id.a17);
        if (ringtoneType == 0) {
            tip.setText(context.getString(R.string.ob, context.getString(R.string.nl)));
        } else if (ringtoneType == 1) {
            tip.setText(context.getString(R.string.ob, context.getString(R.string.a9)));
        } else if (ringtoneType == 2) {
            tip.setText(context.getString(R.string.ob, context.getString(R.string.kh)));
        }

        // R.id.eo closes the dialog. Unless ads are off or context is not an Activity, it then
        // shows the loaded interstitial, or asks AnalyticsUtils to show one with placement
        // "Show/SetRingtone" when no loader exists.
        dialog.findViewById(R.id.eo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (!AdThreadUtils.isAdFree() && context instanceof Activity) {
                    InterstitialAdLoader adLoader = AdManager.getInstance().getInterstitialLoader();
                    if (adLoader != null) {
                        adLoader.show((Activity) context);
                    } else {
                        AnalyticsUtils.showAd((Activity) context, "Show/SetRingtone");
                    }
                }
            }
        });
        // R.id.a3w sets uri again in the background, but only after the file behind it passes
        // CacheDirs.isValidFile.
        dialog.findViewById(R.id.a3w).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                if (uri != null) {
                    String sPath = "";
                    try {
                        // getPathFromUri can throw from its query. The catch leaves sPath empty,
                        // so UriPaths.getPath is tried instead.
                        sPath = getPathFromUri(context, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (CacheDirs.isValidFile(TextUtils.isEmpty(sPath) ? UriPaths.getPath(context, uri, true) : sPath)) {
                        applyRingtoneInBackground(context, uri, ringtoneType);
                    } else {
                        ToastUtils.show(R.string.nd);
                    }
                }
            }
        });
    }

    /**
     * Sets uri as the system default on a worker thread, mapping the type through
     * RingtoneSettings.toSystemType rather than toRingtoneManagerType. The message starts as
     * R.string.nd and becomes R.string.nf only if the call returns, so a null uri or any exception
     * shows nd.
     */
    private static void applyRingtoneInBackground(final Context context, final Uri uri, final int ringtoneType) {
        new Thread() {
            @Override
            public void run() {
                int messageId = R.string.nd;
                try {
                    if (uri != null) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneSettings.getInstance().toSystemType(ringtoneType), uri);
                        messageId = R.string.nf;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final int id = messageId;
                // The toast is posted to the main thread. The cast requires context to be an
                // Activity, and a finishing one gets no toast.
                MyApplication.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        ToastUtils.show(id);
                    }
                });
            }
        }.start();
    }

    /**
     * On Android Q and later, pending media stays hidden from other apps until IS_PENDING is 0.
     * Older versions, or a path with no media URI, skip the update.
     */
    private static void markMediaNotPending(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = CacheDirs.getMediaUri(context, path, 0);
            if (uri != null) {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                try {
                    context.getContentResolver().update(uri, values, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies a bundled or stored track into the output directory, registers it with the media
     * store and returns its path. It returns "" for an empty file name or when the parent
     * directory cannot be created. An existing target is returned at once, without copying or
     * scanning again.
     */
    public static String prepareTrackFile(Context context, TrackInfo trackInfo) {
        if (TextUtils.isEmpty(trackInfo.fileName)) {
            return "";
        }
        String targetPath = CacheDirs.getOutputDir() + "/" + trackInfo.fileName;
        if (FileNameUtils.exists(targetPath, false)) {
            return targetPath;
        }
        File targetFile = new File(targetPath);
        File parent = targetFile.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            return "";
        }
        // With isLocal the source is the app asset named fileName; otherwise it is the file at
        // localFilePath.
        if (trackInfo.isLocal) {
            FileNameUtils.copyAsset(context.getAssets(), targetFile, trackInfo.fileName);
        } else {
            FileNameUtils.copyFile(new File(trackInfo.localFilePath), targetFile);
        }
        scanMediaFile(context, targetPath);
        return targetPath;
    }

    /**
     * Builds a fresh list on every call, so a caller may change it without affecting later calls.
     */
    public static ArrayList<String> getFallbackFormats() {
        ArrayList<String> fallback = new ArrayList<String>();
        fallback.add("ac3");
        fallback.add("wma");
        fallback.add("opus");
        fallback.add("avi");
        return fallback;
    }

    /**
     * Assigns each item, in list order, a value from the index array 0..size-1 as reordered by
     * NumberUtils2.shuffle, and returns the value given to the first item. The list must not be
     * empty, because indices[0] is read at the end. For example, three items with a shuffled array
     * [2,0,1] get 2, 0 and 1, and the method returns 2.
     */
    public static int reindexPlayList(ArrayList<PlayListBean> playList) {
        int ringtoneIndex = 0;
        Integer[] indices = new Integer[playList.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        indices = NumberUtils2.shuffle(indices);
        for (PlayListBean item : playList) {
            item.setShuffleIndex(indices[ringtoneIndex++]);
        }
        return indices[0];
    }

    /**
     * Turns a name into KeyHasher's hash plus ".png". Saving, moving and looking up thumbnails all
     * name files through this, which is how they find the same file. Null or empty names come back
     * unchanged.
     */
    private static String thumbnailFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        return new KeyHasher().hash(name) + ".png";
    }

    /**
     * Receives, on the main thread, the long read by fetchRemoteLongAsync; the value is -1 when
     * the entry is missing or not a number.
     */
    public interface ValueCallback {
        void onValueReceived(long value);
    }

    /**
     * Picks a value from a parsed key/value map, starting with the first key's entry. If that
     * entry parses to at most 1000, or fails to parse and defaults to 0, the second key's entry is
     * used when that key is present. For example, "800" switches to the second entry, while "1500"
     * is kept. A null or empty result becomes "".
     */
    public static String pickValidValue(Map<String, String> info) {
        if (info == null || info.size() == 0) {
            return "";
        }
        String value = info.get("wOwYbNVc");
        if (NumberUtils2.parseInt(value, 0) <= 1000) {
            if (info.containsKey("wOw1nNcL")) {
                value = info.get("wOw1nNcL");
            }
        }
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Returns the duration in milliseconds from file metadata. It returns 0 for a null path,
     * missing metadata, or any failure to open or parse. The retriever is released in finally on
     * every path.
     */
    public static long getAudioDuration(String path) {
        if (path == null) {
            return 0;
        }

        MediaMetadataRetriever mediaMetadata = null;
        try {
            mediaMetadata = new MediaMetadataRetriever();
            mediaMetadata.setDataSource(path);
            String duration = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty((duration))) {
                return 0;
            }
            return Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadata != null) {
                try {
                    mediaMetadata.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * On a new thread, reads one long from FfmpegAudioHelper.queryMediaInfo for url and delivers
     * it on the main thread. Nothing is delivered for a null activity, an empty url, a null parse
     * result or a finishing activity. The finishing check runs again on the main thread because
     * the activity may close while the post waits.
     */
    public static void fetchRemoteLongAsync(final Activity activity, final String url, final ValueCallback callback) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        new Thread() {
            public void run() {
                String result = FfmpegAudioHelper.queryMediaInfo(url, true);
                Map<String, String> info = FfmpegAudioHelper.parseKeyValues(result);
                if (info == null) {
                    return;
                }
                final long remoteValue = NumberUtils2.parseLong(info.get("1UgQUfkN"), -1);
                if (activity.isFinishing()) {
                    return;
                }
                MyApplication.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (callback != null) {
                            callback.onValueReceived(remoteValue);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the cached thumbnail that saveThumbnail or moveThumbnail wrote for filename, or null
     * when none exists or filename is empty.
     */
    public static String getThumbnailPath(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        File cacheDir = new File(MyApplication.getAppContext().getCacheDir() + "/thumb");
        File imageFile = new File(cacheDir, thumbnailFileName(filename));
        return imageFile.exists() ? imageFile.toString() : null;
    }

    /**
     * Builds the album-art content URI for the MediaStore row whose DATA equals filePath. With no
     * match or a query error the id stays 0, and the URI is still returned with 0 in it.
     */
    public static String getAlbumArtUri(Context context, String filePath) {
        Cursor cursor = null;
        long audioId = 0;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{filePath},
                    null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // get audio id
                    audioId = cursor.getLong(0);
                }
            }
        } catch (Exception ignored) {
            // ignored.
        } finally {
            FileNameUtils.closeQuietly(cursor);
        }
        return "content://media/external/audio/media/" + audioId + "/albumart";
    }

    /**
     * Returns a Glide signature for key: the stamp refreshCacheStamp stored under the hashed key,
     * or EmptySignature when none was stored. Cached images for the key keep their cache entry
     * until a stamp is stored or changes.
     */
    public static Key getMediaSource(String key) {
        String bean = Prefs.getString(new KeyHasher().hash(key), "");
        if (!TextUtils.isEmpty(bean)) {
            return new ObjectKey(bean);
        }
        return EmptySignature.obtain();
    }

    /**
     * Takes the first non-empty extension among the three strings, tried in parameter order, and
     * maps it through CacheDirs.getMimeType. defValue comes back when no extension is found or the
     * mapping is null or empty. scanWithMediaScanner passes only a path, with null for the rest.
     */
    public static String resolveMetadataValue(String filePath, String mimetype, String duration, String defValue) {
        String value = CacheDirs.getExtension(filePath);
        if (TextUtils.isEmpty(value)) {
            value = CacheDirs.getExtension(mimetype);
            if (TextUtils.isEmpty(value)) {
                value = CacheDirs.getExtension(duration);
                if (TextUtils.isEmpty(value)) {
                    return defValue;
                }
            }
        }
        value = CacheDirs.getMimeType(value);
        return value == null || value.equals("") ? defValue : value;
    }

    /**
     * Returns the content URI of the MediaStore audio row whose DATA equals filePath, or null when
     * there is none or the query throws.
     */
    public static Uri getMediaStoreUri(Context context, String filePath) {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            long audioId = -1;
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{filePath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    audioId = cursor.getLong(0);
                }
                cursor.close();
            }
            if (audioId == -1) {
                // the path-based content uri is computed but not returned
                MediaStore.Audio.Media.getContentUriForPath(new File(filePath).getAbsolutePath());
                return null;
            }
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Converts an integer bitrate in bits per second to whole kilobits. "128000" gives "128kb/s",
     * and "128999" also gives "128kb/s" because of integer division. Non-numeric input gets "b/s"
     * appended, so "vbr" gives "vbrb/s". Null returns null.
     */
    public static String formatBitrate(String bitrate) {
        if (bitrate == null) {
            return null;
        }
        try {
            int rate = Integer.parseInt(bitrate);
            return rate / 1000 + "kb/s";
        } catch (NumberFormatException e) {
            return bitrate + "b/s";
        }
    }

    /**
     * Returns a file-system path for a URI. No scheme or the file scheme gives the URI's path, the
     * content scheme gives the DATA column from a query, and any other scheme gives null. The
     * content query may throw; showSetRingtoneConfirm catches that.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Moves offset steps from the item whose shuffle index equals currentId and returns that
     * item's shuffle index. If the first item has -1 the list is reindexed first, and the list
     * must not be empty. Positions wrap only to the ends: with three items, +1 from position 2
     * gives 3, reset to 0, and -1 from 0 gives 2. A currentId not found leaves the position at
     * size before the offset is added.
     */
    public static int getNextTrackIndex(ArrayList<PlayListBean> playList, int currentId, int offset) {
        if (!playList.isEmpty() && playList.get(0).getShuffleIndex() == -1) {
            reindexPlayList(playList);
        }

        int index = 0;
        for (PlayListBean item : playList) {
            if (item.getShuffleIndex() == currentId) {
                break;
            }
            index++;
        }

        index += offset;
        if (index >= playList.size()) {
            index = 0;
        } else if (index < 0) {
            index = playList.size() - 1;
        }

        int id = playList.get(index).getShuffleIndex();
        // Clamps the result into 0..size-1; for example, index 5 in a three-item list returns 2.
        if (id < 0) {
            return 0;
        }
        if (id >= playList.size()) {
            return playList.size() - 1;
        }
        return id;
    }

    /** Lower-case extensions (without the dot) treated as audio. */
    public static Set<String> getAudioExtensions() {
        return audioExtensions;
    }

    /**
     * Matches the text after the last dot, lower-cased with Locale.ENGLISH so the result does not
     * depend on the device locale. "Song.MP3" is audio, "a.mp3.tmp" is not, and a name without a
     * dot never is.
     */
    public static boolean isAudioFile(String filename) {
        if (filename == null) {
            return false;
        }
        int pos = filename.lastIndexOf('.');
        if (pos >= 0) {
            String extension = filename.substring(pos + 1);
            if (audioExtensions.contains(extension.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same extension rule as isAudioFile, against the two-entry ringtoneVideoExtensions:
     * "clip.MKV" matches and "clip.avi" does not.
     */
    public static boolean isRingtoneVideoFile(String filename) {
        if (filename == null) {
            return false;
        }
        int pos = filename.lastIndexOf('.');
        if (pos >= 0) {
            String extension = filename.substring(pos + 1);
            if (ringtoneVideoExtensions.contains(extension.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same extension rule against the full videoExtensions set.
     */
    public static boolean isVideoFile(String filename) {
        if (filename == null) {
            return false;
        }
        int pos = filename.lastIndexOf('.');
        if (pos >= 0) {
            String extension = filename.substring(pos + 1);
            if (videoExtensions.contains(extension.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the media scanner to index path, passing a MIME type only when one can be derived from
     * the extension; with null the scanner works it out itself. If the scan reports no URI or no
     * path, the completion callback sends the scan broadcast again.
     */
    private static void scanWithMediaScanner(final Context context, final String path) {
        String mimeType = resolveMetadataValue(path, null, null, null);
        try {
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{path},
                    mimeType == null ? null : new String[]{mimeType},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            if (uri == null || TextUtils.isEmpty(scannedPath)) {
                                broadcastMediaScan(context, path);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the MEDIA_SCANNER_SCAN_FILE broadcast for a file URI of fileName; exceptions are
     * logged and dropped.
     */
    private static void broadcastMediaScan(Context context, String fileName) {
        try {
            context.sendBroadcast(
                    new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.fromFile(new File(fileName))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Default round cover shown for an audio file until (or instead of) its own art; fixed per path. */
    public static int getDefaultCover(String path) {
        int[] covers = {R.drawable.es, R.drawable.et, R.drawable.eu, R.drawable.ev};
        int hash = path == null ? 0 : path.hashCode();
        // Masking the sign bit keeps the index non-negative even for a negative hashCode. For
        // example, hash 10 gives 10 % 4 = 2, the third cover, and a null path always gives the
        // first.
        return covers[(hash & 0x7fffffff) % covers.length];
    }

    /** True when the path is not an existing, non-empty audio file the tools can open. */
    public static boolean isInvalidFile(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        // A video such as clip.mp4 counts as invalid even when it exists and is non-empty.
        return !file.isFile() || file.length() <= 0 || !isAudioFile(path);
    }
}
