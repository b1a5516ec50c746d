/*
 * Loads the ringtone category list from the current config file, then reconciles it with what is
 * already on disk and with earlier config files. loadCategories reads and parses the JSON and
 * renames legacy folders and files. It then merges the "dataV1" config with per-folder "info"
 * files, resolves display names for the current locale, marks tracks whose files already exist,
 * and compares against the "oldData" copy to flag new categories and tracks. New, new-add and
 * unlock state is recorded through RingtoneDataManager, and the two legacy files are deleted only
 * at the end of a completed comparison.
 */
package com.torsavia.videotomp3.ringtone;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.FileNameUtils;
import unnamed.JsonConverter;
import unnamed.Prefs;
import unnamed.StreamUtils;

public abstract class LoaderUtils {

    /**
     * Rename is tried first because it is cheap, but it fails across file systems; the fallback
     * copies and then deletes the source. Returns false only when both the rename and the copy
     * fail.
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
     * Depth-first walk: a child holding an "info" file is collected and not descended into
     * further; any other child is recursed into. listFiles gives null for plain files and
     * unreadable directories, which ends that branch.
     */
    private static void collectInfoDirs(File parent, List<File> outDir) {
        if(parent == null){
            return;
        }
        File[] files = parent.listFiles();
        if(files == null){
            return;
        }
        for (File f : files) {
            File infoFile = new File(f, "info");
            if(infoFile.exists()){
                outDir.add(f);
                continue;
            }
            collectInfoDirs(f, outDir);
        }
    }

    /**
     * Carries state from the v1 layout into categoryInfoList. Each info folder becomes a
     * downloaded category keyed by folder name, and dataV1 records fill the remaining ids with
     * their tracks cleared. For example, if folder "Classic" lists names A and B and the current
     * Classic category has A, B and C, then only C and the category are flagged new.
     */
    private static void migrateV1Config(List<CategoryInfo> categoryInfoList) {
        Logs.d("LoaderUtils", "read v1 config");

        File data= new File(MyApplication.getAppContext().getFilesDir(), "dataV1");
        if (!data.exists()) {
            return;
        }
        // readConfig gives null for a missing, empty or unparsable file, and the check below then
        // returns without deleting dataV1.
        List<CategoryInfo> records = LoaderUtils.readConfig(data);

        File parent = MyApplication.getAppContext().getFilesDir();
        if (!parent.exists() || records == null) {
            return;
        }
        List<File> filterDirs = new ArrayList<>();

        // The whole files directory is scanned, so any nested folder holding an info file counts
        // as a downloaded category named after that folder.
        collectInfoDirs(parent, filterDirs);

        Map<String, CategoryInfo> mapCategory = new HashMap<>();

        Map<String, List<String>> newSongs = new HashMap<>();
        for (File f : filterDirs) {
            Logs.d("LoaderUtils", "dir has info=" + f);
            File infoFile = new File(f, "info");
            if (!infoFile.exists()) {
                continue;
            }
            // If the info file cannot be opened or parsed, trackList stays null and the folder is
            // skipped.
            List<TrackInfo> trackList = null;
            try {
                trackList = new JsonConverter().fromJsonReader(new FileReader(infoFile), new TypeToken<List<TrackInfo>>() {
                }.getType());

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (trackList != null) {
                String id = f.getName();
                List<String> temp = new ArrayList<>();
                for (TrackInfo ti : trackList) {
                    ti.isDownloaded = true;
                    // Local paths are rebuilt from the folder where the info file was found, not
                    // taken from the JSON.
                    ti.localFilePath = f.getPath() + File.separator + ti.fileName;

                    temp.add(ti.name);
                }
                newSongs.put(id, temp);

                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = id;
                categoryInfo.isDownloaded = true;
                categoryInfo.count = temp.size();
                categoryInfo.trackInfoList = trackList;


                mapCategory.put(categoryInfo.id, categoryInfo);
            }
        }

        // Old records only fill ids that have no info folder. Their cleared track list is what the
        // loop below reads as "known but not downloaded". The renamed top-20 id matches the folder
        // rename done in migrateOldConfig.
        for (CategoryInfo ri : records) {
            //这里匹配一下老名称
            String key = ri.id;
            if ("Top 20 Ringtones 2021".equals(ri.id)) {
                key = "Top 20 Ringtones 2022";
            }
            CategoryInfo categoryInfo = mapCategory.get(key);
            if (categoryInfo == null) {
                ri.trackInfoList = null;
                mapCategory.put(key, ri);
            }

        }
        Logs.d("LoaderUtils", "mapCategory size=" + mapCategory.size());
        // With nothing to compare against, this returns before dataV1 is deleted, so the file is
        // read again on the next load.
        if (mapCategory.size() <= 0) {
            return;
        }
        // An id absent from both sources is a brand-new category, an id known only from dataV1 is
        // marked not new, and a downloaded one is unlocked and compared track by track.
        for (CategoryInfo ri : categoryInfoList) {
            CategoryInfo newCategoryInfo = mapCategory.get(ri.id);
            if (newCategoryInfo == null) {
                Logs.d("LoaderUtils", "new category id=" + ri.id);
                ri.isNew = true;
                ri.isNewAdd = true;
                RingtoneDataManager.getInstance().setNewFlag(ri.id, true);
                RingtoneDataManager.getInstance().setNewAddFlag(ri.id, true);
                continue;
            }

            if (newCategoryInfo.trackInfoList == null) {
                RingtoneDataManager.getInstance().setNewFlag(ri.id, false);
                continue;
            }
            // Only entries built from info folders still hold a track list here, so this branch is
            // always taken.
            if (newCategoryInfo.isDownloaded) {
                Logs.d("LoaderUtils", "unlocked category id=" + ri.id);
                RingtoneDataManager.getInstance().unlockCategory(ri);
            }

            boolean hasNewSong = false;
            // Tracks are matched by name, but their flags are stored under fileName.
            for (TrackInfo track : ri.trackInfoList == null ? new ArrayList<TrackInfo>() : ri.trackInfoList) {

                List<String> exits_name = newSongs.get(ri.id);
                if (exits_name == null) {
                    continue;
                }
                if (exits_name.contains(track.name)) {
                    //存在了
                    RingtoneDataManager.getInstance().setNewFlag(track.fileName, false);
                } else {
                    hasNewSong = true;
                    track.isNew = true;
                    Logs.d("LoaderUtils", "new songs=" + track.fileName);
                    RingtoneDataManager.getInstance().setNewFlag(track.fileName, true);
                }

            }
            if (hasNewSong) {
                ri.isNew = true;
                Logs.d("LoaderUtils", "unlocked new category id=" + ri.id);
                RingtoneDataManager.getInstance().setNewFlag(ri.id, true);
            }
        }
        // Deleted only after a full pass, so the v1 comparison runs at most once after it
        // succeeds.
        data.delete();
    }

    /**
     * Compares against a file named oldData in the files directory (UpdateUtil writes a file of
     * that name beside the config before replacing it). Categories already flagged by the v1 pass
     * are skipped, categories missing from the old data become new, and tracks whose names are
     * absent from the old list become new, which also flags their category.
     */
    private static void markNewFromOldData(List<CategoryInfo> categoryInfoList) {
        File oldData = new File(MyApplication.getAppContext().getFilesDir(), "oldData");
        if (!oldData.exists()) {
            Logs.d("LoaderUtils", "old config file not exists");
            return;
        }
        List<CategoryInfo> oldCategoryInfoList = LoaderUtils.readConfig(oldData);
        if (oldCategoryInfoList == null) {
            return;
        }
        Map<String, List<String>> oldData1 = new HashMap<>();
        for (CategoryInfo ci : oldCategoryInfoList) {
            if (ci.trackInfoList == null) {
                continue;
            }
            List<String> newList = new ArrayList<>();
            for (TrackInfo ti : ci.trackInfoList) {
                newList.add(ti.name);
            }
            oldData1.put(ci.id, newList);
        }

        Prefs.getBoolean("kmgJSgyY", false);
        for (CategoryInfo ci : categoryInfoList) {
            if (ci.isNew) {
                continue;
            }
            List<String> local = oldData1.get(ci.id);
            if (local == null) {
                ci.isNew = true;
                RingtoneDataManager.getInstance().setNewFlag(ci.id, true);
                continue;
            }
            // An old entry with an empty name list, or a current category without tracks, is left
            // with no per-track flags.
            if (local.size() <= 0 || ci.trackInfoList == null) {
                continue;
            }
            boolean hasNew = false;
            for (TrackInfo ti : ci.trackInfoList) {
                if (ti.isNew) {
                    continue;
                }
                if (local.contains(ti.name)) {
                    RingtoneDataManager.getInstance().setNewFlag(ti.fileName, false);
                } else {
                    hasNew = true;
                    RingtoneDataManager.getInstance().setNewFlag(ti.fileName, true);
                }
            }
            if (hasNew) {
                ci.isNew = true;
                RingtoneDataManager.getInstance().setNewFlag(ci.id, true);
            }
        }
        // Removed after the comparison so that later loads do not flag the same entries again.
        oldData.delete();
    }

    /**
     * The lookup order is "language_COUNTRY", then the bare language, then "en", then the id; for
     * a fr_CA locale that is "fr_CA", "fr", "en". languageMap is cleared afterwards, so a second
     * call on the same list falls back to the id.
     */
    private static void applyLocalizedNames(List<CategoryInfo> categoryInfoList) {
        Locale locale = MyApplication.getInstance().getLocale();
        if (locale == null) {
            return;
        }
        String language = locale.getLanguage();
        String search = language + "_" + locale.getCountry();
        for (CategoryInfo ci : categoryInfoList) {
            String name = null;
            if (ci.languageMap != null) {
                name = ci.languageMap.get(search);
                if (name == null) {
                    name = ci.languageMap.get(language);
                }
                if (name == null) {
                    name = ci.languageMap.get("en");
                }
            }
            if (name == null) {
                name = ci.id;
            }
            ci.displayName = name;

            ci.languageMap = null;
        }
    }

    /**
     * Returns null only when the current config cannot be read. The order matters: folders are
     * renamed before the v1 pass scans them, and markNewFromOldData skips categories the v1 pass
     * already marked new.
     */
    static List<CategoryInfo> loadCategories() {
        //读取配置文件
        List<CategoryInfo> list = LoaderUtils.readConfig(RingtoneDataManager.getConfigFile());
        if (list == null) {
            return null;
        }
        migrateOldConfig();
        migrateV1Config(list);
        //设置国际化名称
        applyLocalizedNames(list);
        markDownloadedTracks(list);
        //和老数据比较，老数据在的名字则不是新的，老数据不在的名字就表示新的
        markNewFromOldData(list);
        return list;
    }

    /**
     * Tracks already marked local or downloaded are left alone; any other track counts as
     * downloaded when a file named by its serverFileName exists under the files directory.
     */
    private static void markDownloadedTracks(List<CategoryInfo> categoryInfoList) {
        for (CategoryInfo ci : categoryInfoList) {
            List<TrackInfo> trackInfoList = ci.trackInfoList;
            if (trackInfoList == null) {
                continue;
            }
            for (TrackInfo ti : trackInfoList) {
                if (ti.isLocal || ti.isDownloaded) {
                    continue;
                }
                File f = getLocalFile(ti.serverFileName);
                if (f.exists()) {
                    ti.isDownloaded = true;
                    ti.localFilePath = f.getPath();
                }
            }
        }
    }

    /**
     * Renames legacy on-disk names to their current forms: the old top-20 folder, and the Classic
     * wav whose name contained '#'. Each step does nothing once the old name is gone, so repeated
     * calls are harmless.
     */
    private static void migrateOldConfig() {
        Logs.d("LoaderUtils", "change old config structure");
        //change "Top 20 Ringtones 2021" to "Top 20 Ringtones 2022"
        File top = new File(MyApplication.getAppContext().getFilesDir(), "Top 20 Ringtones 2021");
        if (top.exists()) {
            boolean res = top.renameTo(new File(MyApplication.getAppContext().getFilesDir(), "Top 20 Ringtones 2022"));
            Logs.d("LoaderUtils", "rename local Top 20 Ringtones 2021 to 2022 result=" + res);
        }
        //Classic/AT&T_model_#210_desk_phone.wav的#号转成下划线
        File classicFile = new File(MyApplication.getAppContext().getFilesDir(), "Classic");
        if (classicFile.exists()) {
            File oldFile = new File(classicFile, "AT&T_model_#210_desk_phone.wav");
            if (oldFile.exists()) {
                moveFile(oldFile, new File(classicFile, "AT&T_model_210_desk_phone.wav"));
            }
        }
    }

    static File getLocalFile(String serverFileName) {
        return new File(MyApplication.getAppContext().getFilesDir(), serverFileName);
    }

    /**
     * Linear search by exact id; returns the first match, or null when none matches.
     */
    static CategoryInfo findCategory(List<CategoryInfo> list, String id) {
        for (CategoryInfo ci : list) {
            if (ci.id.equals(id)) {
                return ci;
            }
        }
        return null;
    }

    /**
     * Returns null when the file cannot be opened or read, is empty, or does not parse. Exceptions
     * are only printed and never rethrown.
     */
    public static List<CategoryInfo> readConfig(File config) {
        String json = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(config);
            json = StreamUtils.readString(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(in);
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<CategoryInfo> list = null;
        try {
            list = new JsonConverter().fromJsonString(json, new TypeToken<List<CategoryInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
