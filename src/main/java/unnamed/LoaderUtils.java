/*
 * Builds the in-memory ringtone category list from the saved JSON config and reconciles it with
 * files already on disk. loadConfig parses the config, then in a fixed order renames legacy files,
 * merges a one-time v1 snapshot, picks localized display names, marks tracks whose files exist,
 * and flags new categories and tracks against an older snapshot. New flags are set on the beans
 * and also persisted through RingtoneRepository. Each snapshot file is deleted once its merge
 * reaches the end, so that merge does not repeat.
 */
package unnamed;

import android.text.TextUtils;

import com.torsavia.videotomp3.application.AppContext;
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

public class LoaderUtils {

    private static String TAG = "LoaderUtils";

    /**
     * Renames one legacy category directory under the app files dir to its current name, and
     * inside the Classic directory moves one file to the same name without its '#' character,
     * using moveFile.
     */
    private static void migrateLegacyFiles() {
        Logs.d(TAG, "change old config structure");
        File dir = new File(AppContext.getAppContext().getFilesDir(), "Top 20 Ringtones 2021");
        if (dir.exists()) {
            //更换目录名
            File dir2 = new File(AppContext.getAppContext().getFilesDir(), "Top 20 Ringtones 2022");
            // If the rename fails the old directory stays where it is; the outcome is only logged.
            boolean b = dir.renameTo(dir2);
            Logs.d(TAG, "rename local Top 20 Ringtones 2021 to 2022 result=" + b);
        }
        File dir2 = new File(AppContext.getAppContext().getFilesDir(), "Classic");
        if (dir2.exists()) {
            File fileTemp0 = new File(dir2, "AT&T_model_#210_desk_phone.wav");
            if (fileTemp0.exists()) {
                File fileTemp1 = new File(dir2, "AT&T_model_210_desk_phone.wav");
                moveFile(fileTemp0, fileTemp1);
            }
        }
    }

    /**
     * Tracks already local or downloaded are left alone; any other track is marked downloaded,
     * with its path, when a file named by serverFileName exists under the files dir. Categories
     * with no track list are skipped.
     */
    private static void markDownloadedTracks(List<CategoryInfo> data) {
        for (CategoryInfo category : data) {
            List<TrackInfo> trackInfoList = category.trackInfoList;
            if (trackInfoList == null) {
                continue;
            }
            for (TrackInfo track : trackInfoList) {
                if (track.isLocal || track.isDownloaded) continue;
                File local = localFile(track.serverFileName);
                if (local.exists()) {
                    track.isDownloaded = true;
                    track.localFilePath = local.getPath();
                }
            }
        }
    }

    static List<CategoryInfo> loadConfig() {
        // A missing, empty or unparseable config yields null, and then none of the later steps
        // run.
        List<CategoryInfo> data = readConfig(RingtoneRepository.getConfigFile());
        if (data == null) {
            return null;
        }
        // mergeV1Config must run before markNewFromOldData, whose loop skips categories the v1
        // merge already flagged as new.
        migrateLegacyFiles();
        mergeV1Config(data);
        applyLocalizedNames(data);
        markDownloadedTracks(data);
        markNewFromOldData(data);
        return data;
    }

    /**
     * Reads the whole file as one string and parses it as a JSON list of categories. A read error,
     * an empty file or a parse error each give null, with errors printed; the stream is closed in
     * every case.
     */
    public static List<CategoryInfo> readConfig(File file) {
        String config = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            config = StreamUtils.readString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(inputStream);
        }
        if (TextUtils.isEmpty(config)) return null;
        List<CategoryInfo> result = null;
        try {
            JsonConverter gson = new JsonConverter();
            // The anonymous TypeHolder subclass carries the generic List<CategoryInfo> type to the
            // converter.
            result = (List<CategoryInfo>) gson.fromJson(config, new TypeHolder<List<CategoryInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Local categories come from directories holding an info file, each track marked downloaded
     * with its path inside that directory; v1 categories with no such directory are added with a
     * null track list. Each current category is then flagged: unknown ones as new and newly added,
     * known ones without local tracks as not new, and known ones with local tracks are unlocked
     * and compared by track name, so local names A,B against current A,B,C flag C and the category
     * as new.
     */
    private static void mergeV1Config(List<CategoryInfo> list) {
        Logs.d(TAG, "read v1 config");
        File file = new File(AppContext.getAppContext().getFilesDir(), "dataV1");
        if (!file.exists()) {
            return;
        }
        List<CategoryInfo> data = readConfig(file);
        File root = AppContext.getAppContext().getFilesDir();
        if (!root.exists() || data == null) {
            return;
        }
        List<File> dirList = new ArrayList<>();
        collectInfoDirs(root, dirList);

        Map<String, CategoryInfo> mapCategory = new HashMap<>();
        Map<String, List<String>> mapTrack = new HashMap<>();
        // 先构造所有本地有数据的category
        for (File dir : dirList) {
            Logs.d(TAG, "dir has info=" + dir);
            File infoFile = new File(dir, "info");
            if (!infoFile.exists()) continue;
            List<TrackInfo> trackInfoList = null;
            try (FileReader fileReader = new FileReader(infoFile)) {
                JsonConverter gson = new JsonConverter();
                trackInfoList = (List<TrackInfo>) gson.fromJsonReader(fileReader,
                        new TypeHolder<List<TrackInfo>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (trackInfoList == null) continue;
            String id = dir.getName();
            // The legacy directory name is mapped to the current category id so both spellings
            // merge under one key.
            if ("Top 20 Ringtones 2021".equals(id)) {
                id = "Top 20 Ringtones 2022";
            }
            List<String> names = new ArrayList<>();
            for (TrackInfo track : trackInfoList) {
                track.isDownloaded = true;
                track.localFilePath = dir.getPath() + File.separator + track.fileName;
                names.add(track.name);
            }
            mapTrack.put(id, names);
            CategoryInfo category = new CategoryInfo();
            category.id = id;
            category.isDownloaded = true;
            category.count = names.size();
            category.trackInfoList = trackInfoList;
            mapCategory.put(category.id, category);
        }
        for (CategoryInfo category : data) {
            String id = category.id;
            if ("Top 20 Ringtones 2021".equals(id)) {
                id = "Top 20 Ringtones 2022";
            }
            CategoryInfo temp = mapCategory.get(id);
            if (temp == null) {
                // A null track list marks a category that v1 knew but has nothing on disk; an
                // entry already built from a directory is kept instead.
                category.trackInfoList = null;
                mapCategory.put(id, category);
            }
        }

        Logs.d(TAG, "mapCategory size=" + mapCategory.size());
        // With nothing to compare, return early; dataV1 is then kept and read again on the next
        // load, as it is when its parse fails.
        if (mapCategory.size() <= 0) return;

        for (CategoryInfo category : list) {
            CategoryInfo local = mapCategory.get(category.id);
            if (local == null) {
                //全都标记为新的
                Logs.d(TAG, "new category id=" + category.id);
                category.isNew = true;
                category.isNewAdd = true;
                RingtoneRepository.getInstance().setNewFlag(category.id, true);

                RingtoneRepository.getInstance().setNewAddFlag(category.id, true);
            } else {
                if (local.trackInfoList == null) {
                    RingtoneRepository.getInstance().setNewFlag(category.id, false);
                } else {
                    if (local.isDownloaded) {
                        Logs.d(TAG, "unlocked category id=" + category.id);
                        RingtoneRepository.getInstance().unlock(category);
                    }
                    boolean newTrackFlag = false;
                    //逐个标记track状态
                    for (TrackInfo track : category.trackInfoList == null
                            ? new ArrayList<TrackInfo>() : category.trackInfoList) {
                        // Names are looked up by the category's own id; with no list for it, every
                        // track keeps its current flags.
                        List<String> names = mapTrack.get(category.id);
                        if (names == null) {
                            continue;
                        }
                        if (names.contains(track.name)) {
                            RingtoneRepository.getInstance().setNewFlag(track.fileName, false);
                        } else {
                            track.isNew = true;
                            newTrackFlag = true;
                            Logs.d(TAG, "new songs=" + track.fileName);
                            RingtoneRepository.getInstance().setNewFlag(track.fileName, true);
                        }
                    }
                    if (newTrackFlag) {
                        category.isNew = true;
                        Logs.d(TAG, "unlocked new category id=" + category.id);
                        RingtoneRepository.getInstance().setNewFlag(category.id, true);
                    }
                }
            }
        }
        // Reached only after a complete merge, so the v1 merge does not repeat.
        file.delete();
    }

    /**
     * Tries a rename first and, if that fails, copies and then deletes the source. Returns false
     * only when both fail, leaving the source in place.
     */
    private static boolean moveFile(File source, File dest) {
        boolean rename = source.renameTo(dest);
        if (rename) {
            return true;
        }
        if (FileNameUtils.copyFile(source, dest)) {
            source.delete();
            return true;
        }
        return false;
    }

    /**
     * Current categories absent from the oldData snapshot become new; in categories present with a
     * non-empty name list, each track not already new gets its persisted new flag set or cleared
     * by whether its name was listed, and any new track marks its category new too. Categories
     * already flagged new are skipped.
     */
    private static void markNewFromOldData(List<CategoryInfo> data) {
        File file = new File(AppContext.getAppContext().getFilesDir(), "oldData");
        if (!file.exists()) {
            Logs.d(TAG, "old config file not exists");
            return;
        }
        List<CategoryInfo> oldData = readConfig(file);
        if (oldData == null) return;

        Map<String, List<String>> cache = new HashMap<>();
        // Snapshot categories without a track list are left out of the cache, so their current
        // counterparts count as new.
        for (CategoryInfo category : oldData) {
            if (category.trackInfoList == null) {
                continue;
            }
            List<String> nameList = new ArrayList<>();
            for (TrackInfo track : category.trackInfoList) {
                nameList.add(track.name);
            }
            cache.put(category.id, nameList);
        }
        PrefStore.getBoolean("kmgJSgyY", false);
        for (CategoryInfo category : data) {
            if (category.isNew) continue;
            List<String> names = cache.get(category.id);
            if (names == null) {
                category.isNew = true;
                //全都标记为新的
                RingtoneRepository.getInstance().setNewFlag(category.id, true);
            } else {
                // An empty name list or a current category without tracks leaves nothing to
                // compare, so the category is left unchanged.
                if (names.size() <= 0 || category.trackInfoList == null) {
                    continue;
                }
                //逐个标记track状态
                boolean newTrackFlag = false;
                for (TrackInfo track : category.trackInfoList) {
                    if (track.isNew) continue;
                    if (names.contains(track.name)) {
                        RingtoneRepository.getInstance().setNewFlag(track.fileName, false);
                    } else {
                        RingtoneRepository.getInstance().setNewFlag(track.fileName, true);
                        newTrackFlag = true;
                    }
                }
                if (newTrackFlag) {
                    category.isNew = true;
                    RingtoneRepository.getInstance().setNewFlag(category.id, true);
                }
            }
        }
        file.delete();
    }

    /**
     * Picks displayName from languageMap by language_COUNTRY, then language, then en, and falls
     * back to the id; locale pt_BR tries pt_BR, then pt. The map is cleared afterwards, so a
     * second run would set every name to its id. With no locale, no names are assigned.
     */
    private static void applyLocalizedNames(List<CategoryInfo> data) {
        Locale currentLocale = AppContext.getInstance().getLocale();
        if (currentLocale == null) return;
        String lang = currentLocale.getLanguage();
        String langCountry = lang + "_" + currentLocale.getCountry();
        for (CategoryInfo categoryInfo : data) {
            String displayName = null;
            Map<String, String> languageMap = categoryInfo.languageMap;
            if (languageMap != null) {
                displayName = languageMap.get(langCountry);
                if (displayName == null) {
                    displayName = categoryInfo.languageMap.get(lang);
                }
                if (displayName == null) {
                    displayName = categoryInfo.languageMap.get("en");
                }
            }
            if (displayName == null) {
                displayName = categoryInfo.id;
            }
            //载入本地名字
            categoryInfo.displayName = displayName;
            categoryInfo.languageMap = null;
        }
    }

    /**
     * Depth-first walk under root: a directory holding an info file is collected and not descended
     * into, and plain files end the recursion because listFiles returns null for them.
     */
    private static void collectInfoDirs(File root, List<File> result) {
        if (root == null) return;
        File[] files = root.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (new File(file, "info").exists()) {
                result.add(file);
            } else {
                collectInfoDirs(file, result);
            }
        }
    }

    /**
     * Linear search returning the first category with the given id, or null when none matches;
     * every category id must be non-null.
     */
    static CategoryInfo findCategory(List<CategoryInfo> infoList, String catId) {
        for (CategoryInfo categoryInfo : infoList) {
            if (categoryInfo.id.equals(catId)) {
                return categoryInfo;
            }
        }
        return null;
    }

    /**
     * Resolves a server file name against the app files dir without checking that the file exists.
     */
    static File localFile(String serverPath) {
        return new File(AppContext.getAppContext().getFilesDir(), serverPath);
    }
}
