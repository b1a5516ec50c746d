package com.torsavia.videotomp3.ringtone;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileNameUtils;
import unnamed.Prefs;

/**
 * The online-ringtone repository: holds the category list built by LoaderUtils from the stored
 * config, and keeps the per-track and per-category flags (new, newly added, unlocked, favorite)
 * in their own preferences file. UpdateUtil refreshes the config at most once a day.
 */
public class RingtoneDataManager {

    /** Posted on EventBus after the category list was reloaded from a new config. */
    public static class CategoryChangeEvent {
    }

    /** Posted on EventBus when a config download has ended, after any new config was loaded. */
    public static class UpdateEndedEvent {
    }

    private static final String FLAGS = "ringtone_flags";
    private static RingtoneDataManager instance;

    private List<CategoryInfo> categories;

    public static synchronized RingtoneDataManager getInstance() {
        if (instance == null) {
            instance = new RingtoneDataManager();
        }
        return instance;
    }

    private static Context context() {
        return MyApplication.getAppContext();
    }

    /**
     * The stored config (files dir "data"). When it is missing, a config bundled in the assets
     * under the same name is copied there first, if the app has one.
     */
    public static File getConfigFile() {
        File file = new File(context().getFilesDir(), "data");
        if (!file.exists()) {
            InputStream in = null;
            try {
                in = context().getAssets().open("data");
                FileNameUtils.writeStream(in, file, null);
            } catch (Exception ignored) {
                // no bundled config
            } finally {
                FileNameUtils.closeQuietly(in);
            }
        }
        return file;
    }

    /** Called by UpdateUtil after a changed config replaced the stored one. */
    static void onConfigUpdated() {
        RingtoneDataManager manager = getInstance();
        synchronized (manager) {
            manager.categories = null;
            manager.load();
        }
        EventBus.getDefault().post(new CategoryChangeEvent());
    }

    /** Called by UpdateUtil when a config download failed, or after its result was applied. */
    static void onUpdateEnded() {
        EventBus.getDefault().post(new UpdateEndedEvent());
    }

    /** The file a downloaded track is stored in (files dir + server file name). */
    public static File getLocalFile(String serverFileName) {
        return LoaderUtils.getLocalFile(serverFileName);
    }

    private SharedPreferences flags() {
        return context().getSharedPreferences(FLAGS, Context.MODE_PRIVATE);
    }

    /**
     * An empty result (no config yet, e.g. the first download failed offline) is not kept, so the
     * next read loads again and asks UpdateUtil again.
     */
    private synchronized List<CategoryInfo> load() {
        if (categories != null && !categories.isEmpty()) {
            return categories;
        }
        List<CategoryInfo> list = LoaderUtils.loadCategories();
        if (list == null) {
            list = new ArrayList<>();
        }
        SharedPreferences sp = flags();
        for (CategoryInfo ci : list) {
            ci.isNew = sp.getBoolean("new_" + ci.id, ci.isNew);
            ci.isNewAdd = sp.getBoolean("newAdd_" + ci.id, ci.isNewAdd);
            ci.isUnlocked = ci.isUnlocked || sp.getBoolean("unlock_" + ci.id, false);
            if (ci.trackInfoList == null) {
                continue;
            }
            for (TrackInfo ti : ci.trackInfoList) {
                ti.categoryId = ci.id;
                ti.isNew = sp.getBoolean("new_" + ti.fileName, ti.isNew);
                ti.isUnlocked = ti.isUnlocked || ci.isUnlocked || sp.getBoolean("unlockTrack_" + ti.fileName, false);
                ti.isFavorite = sp.getBoolean(favoriteKey(ti), false);
            }
        }
        categories = list;
        UpdateUtil.checkForUpdate();
        return categories;
    }

    private static String favoriteKey(TrackInfo ti) {
        return "fav_" + ti.categoryId + "/" + ti.name;
    }

    /** All categories of the config, in config order; never null. */
    public List<CategoryInfo> getCategories() {
        return load();
    }

    /** Category by id, or null. */
    public CategoryInfo getCategory(String id) {
        return LoaderUtils.findCategory(load(), id);
    }

    /** Same as getCategory. */
    public CategoryInfo findCategory(String id) {
        return getCategory(id);
    }

    /** The user's tracks: those downloaded or marked favorite, in category order (a new list). */
    public List<TrackInfo> getTracks() {
        List<TrackInfo> list = new ArrayList<>();
        for (CategoryInfo ci : load()) {
            if (ci.trackInfoList == null) {
                continue;
            }
            for (TrackInfo ti : ci.trackInfoList) {
                if (ti.isDownloaded || ti.isFavorite) {
                    list.add(ti);
                }
            }
        }
        return list;
    }

    /** Stores the favorite flags of the given tracks. */
    public void saveTracks(List<TrackInfo> tracks) {
        if (tracks == null) {
            return;
        }
        SharedPreferences.Editor editor = flags().edit();
        for (TrackInfo ti : tracks) {
            editor.putBoolean(favoriteKey(ti), ti.isFavorite);
        }
        editor.apply();
    }

    public void setFavorite(TrackInfo track, boolean favorite) {
        track.isFavorite = favorite;
        TrackInfo stored = findTrack(track);
        if (stored != null) {
            stored.isFavorite = favorite;
        }
        flags().edit().putBoolean(favoriteKey(track), favorite).apply();
    }

    /** The track's file was deleted: it is no longer downloaded. */
    public void removeTrack(TrackInfo track) {
        updateTrack(track, false);
    }

    /** Sets the downloaded state (and local path) of the matching track of the config. */
    public void updateTrack(TrackInfo track, boolean downloaded) {
        track.isDownloaded = downloaded;
        TrackInfo stored = findTrack(track);
        if (stored != null && stored != track) {
            stored.isDownloaded = downloaded;
            stored.localFilePath = track.localFilePath;
        }
    }

    private TrackInfo findTrack(TrackInfo track) {
        CategoryInfo ci = getCategory(track.categoryId);
        if (ci == null || ci.trackInfoList == null) {
            return null;
        }
        for (TrackInfo ti : ci.trackInfoList) {
            if (ti.equals(track)) {
                return ti;
            }
        }
        return null;
    }

    /** key is a category id or a track file name. */
    public void setNewFlag(String key, boolean isNew) {
        flags().edit().putBoolean("new_" + key, isNew).apply();
    }

    public void setNewAddFlag(String key, boolean isNewAdd) {
        flags().edit().putBoolean("newAdd_" + key, isNewAdd).apply();
    }

    /** The user has seen this track: its new badge goes. */
    public void markTrackSeen(String fileName) {
        setNewFlag(fileName, false);
    }

    public void unlockCategory(CategoryInfo category) {
        category.isUnlocked = true;
        flags().edit().putBoolean("unlock_" + category.id, true).apply();
    }

    public void unlockTracks(List<TrackInfo> tracks) {
        if (tracks == null) {
            return;
        }
        SharedPreferences.Editor editor = flags().edit();
        for (TrackInfo ti : tracks) {
            ti.isUnlocked = true;
            editor.putBoolean("unlockTrack_" + ti.fileName, true);
        }
        editor.apply();
    }

    /** Ads are shown only to users without the premium purchase. */
    public boolean shouldShowAds() {
        return !Prefs.getBoolean("kmgJSgyY", false);
    }
}
