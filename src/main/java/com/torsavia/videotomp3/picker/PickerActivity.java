/*
 * Runs the media picker screen: it reads its modes from the launch extras, builds a tabbed pager
 * of two media lists, plus a track list outside single mode, and sends the picked items to the
 * next screen. The pick type, edit type and multi-select flag combine into the merge, mix,
 * convert, online-mix and single modes tested by the is...Mode helpers, and those modes decide
 * which bars, buttons and exit path are used. Picks are held in selectedFiles (merge and convert),
 * selectedPaths (mix) or selectedMedia (single); fragments read them through public getters and
 * report changes through onSelectionChanged. File probing through FfmpegAudioHelper runs on one
 * ProgressTaskRunner at a time, and a non-null taskRunner blocks new runs until the result is
 * handed off or the field is cleared. MediaLoader delivers the list through onMediaListLoaded,
 * which stops the delayed spinner and enables the search and folder buttons.
 */
package com.torsavia.videotomp3.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.BaseBannerAdActivity;
import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.MultiConvertActivity;
import com.torsavia.videotomp3.MultiMixerActivity;
import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.MediaFileInfo;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.faq.FAQActivity;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.utils.widget.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.ClickGuard;
import unnamed.ContactsPickerUtils;
import unnamed.DisplayUtils;
import unnamed.FfmpegAudioHelper;
import unnamed.FileNameUtils;
import unnamed.IntentUtils;
import unnamed.MediaPickerFragment;
import unnamed.NumberUtils2;
import unnamed.OnlineRingtoneInfo;
import unnamed.PageSourceUtils;
import unnamed.PermissionUtils;
import unnamed.Prefs;
import unnamed.RingtoneUtils;
import unnamed.SelectedFileInfo;
import unnamed.StoragePrefsUtils;
import unnamed.ToastUtils;
import unnamed.TrackListFragment;
import unnamed.UnlockAdDialog;
import unnamed.UnsupportedFormatDialog;
import unnamed.UriPaths;
import unnamed.AnalyticsLogger;
import unnamed.AnalyticsUtils;
import unnamed.StringUtils;

/**
 * The activity is its own listener for media-load results, header clicks, search text edits and
 * pager page changes, so each of those callbacks below works directly on the fields declared here.
 */
public class PickerActivity extends BaseBannerAdActivity
        implements MediaLoader.MediaListCallback, View.OnClickListener, TextWatcher, ViewPager.OnPageChangeListener {
    private View titleView;
    private EditText searchInput;
    private ImageView leftIcon;
    private View searchButton;
    private ImageView folderIcon;
    private View nextBar;
    private View countBar;
    private TextView nextButton;
    private TextView countText;
    private View selectedButton;
    private View emptyHint;
    private View faqHint;

    /**
     * The launch modes are read once in onCreate before any view setup, because initViews,
     * initTabs and initUnlockDialog all branch on them.
     */
    private boolean multiSelect;
    private int editType;
    private int pickType;
    private Context context;
    /**
     * Passed through unchanged to the cutter as the currentSelectPosition extra.
     */
    private int selectPosition;
    /**
     * Appended after the number in the count label, so a count of 3 shows as "3" plus this text;
     * it stays empty unless mix mode or a multi-select pick with pick type 3 sets it.
     */
    private String countSuffix = "";
    /**
     * Never null after onCreate: an empty string means no return target was given, and the editor
     * launches and onStart test for exactly that.
     */
    private String returnTarget;
    /**
     * Index of the shown page: 0 for allFragment, 1 for folderFragment, 2 for trackFragment.
     * onPageSelected keeps it in step, and currentFragment and pauseCurrentTab read it.
     */
    private int currentTab;
    /**
     * True while a non-empty query has filtered the current fragment, so that clearing the query
     * or closing search calls refresh only once.
     */
    private boolean searching;
    private MediaPickerFragment allFragment;
    private MediaPickerFragment folderFragment;
    private TrackListFragment trackFragment;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Entries for files added through the system picker that the all-media list did not already
     * hold; the selection dialog receives them.
     */
    private List<MediaFileInfo> mediaInfos;
    private TabLayout tabLayout;
    private MyViewPager pager;
    /**
     * Holds -1 when nothing waits; ensurePermission stores the caller's code here when it starts a
     * request, and the storage result checks it before opening contacts.
     */
    private int pendingPermission = -1;
    /**
     * Set to 2 in single mode and to 3 otherwise; the adapter's getCount and the offscreen page
     * limit both read it.
     */
    private int pageCount;
    private String pageSource;
    /**
     * Non-null while a background probe runs or its result is being handed on; the build and
     * process methods return early while it is set, so repeated taps do not start a second run.
     */
    private ProgressTaskRunner taskRunner = null;
    /**
     * Ordered list returned by the merge editor; buildMergeList reuses these entries, matched by
     * their date-added value, so files that were already probed are not probed again.
     */
    private ArrayList<MultiSelectMediaInfo> selectedInfos;
    /**
     * Position values that the merge editor returns and gets back on its next launch; -1 stands
     * for none, and both are reset to -1 when the selection dialog reports an empty path set.
     */
    private int mergeIndex;
    private float mergeOffset = -1.0F;
    /**
     * Sent to the mix editor; a merge editor result replaces it, with a different default there
     * when the extra is missing.
     */
    private int mixerId = R.id.ih;
    /**
     * Online tracks chosen in the track tab; in merge mode their count, not the file count,
     * decides whether an unlock is asked for.
     */
    private List<TrackInfo> selectedTracks;
    /**
     * Track path waiting on an unlock; resumeAfterUnlock opens it once the ad succeeds.
     */
    private String pendingRingtonePath;
    /**
     * Tag for the contacts screen, kept while the permission requests are pending.
     */
    private String pendingContacts = "";
    /**
     * Written by collectInvalidNames and read right after each call to build the toast text.
     */
    private String invalidNames = "";
    private TextView doneButton;
    private MediaFileInfo selectedMedia;
    private List<SelectedFileInfo> selectedFiles;
    /**
     * Created as a LinkedHashSet when editType is 11, which keeps the order of picking and holds
     * each path once; the selection dialog may swap in another set.
     */
    private Set<String> selectedPaths;
    private UnlockAdDialog unlockDialog;
    /**
     * Set once the media list arrives; until then the folder and search buttons do nothing, and
     * refreshTask shows the spinner only while it is still false.
     */
    private boolean dataLoaded;
    private boolean unlockPending = false;
    /**
     * Posted 500 ms after setup; it shows the spinner only if loading has not finished by then, so
     * a fast load never flashes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!dataLoaded) {
                refreshLayout.setRefreshing(true);
            }
        }
    };
    /**
     * Applies edits made in the selection dialog: type 12 replaces the file list, type 11 replaces
     * the path set, and the track list is replaced for every type; then the bar, the tab lists and
     * the counter are redrawn.
     */
    private final MediaPickerDialog.SelectionListener selectionListener = new MediaPickerDialog.SelectionListener() {
        @Override
        public void onConfirm(int type, Set<String> paths, List<SelectedFileInfo> files, List<TrackInfo> tracks) {
            selectedTracks = tracks;
            if (type == 12) {
                selectedFiles = files;
            } else if (type == 11) {
                selectedPaths = paths;
                // An emptied path set also clears the stored merge index and offset back to -1.
                if (paths.size() == 0) {
                    mergeIndex = -1;
                    mergeOffset = -1.0F;
                }
            }
            updateNextBar();
            refreshAllTabs();
        }
    };

    static {
        // Allows vector drawables to be inflated from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts a request or
     * the settings dialog and returns false, and onRequestPermissionsResult resumes the flow. The
     * request is shown on the first try (preference not yet 1) or when the system asks for a
     * rationale; after a refusal with no rationale, the settings dialog is shown instead.
     */
    private boolean ensurePermission(int pendingCode, String permission, int requestCode, String permissionPrefKey) {
        // Cleared on every call, so a code left from an earlier request is not reused.
        pendingPermission = -1;
        boolean granted = PermissionUtils.isGranted(MyApplication.getContext(), permission);
        if (!granted) {
            boolean firstRequest = Prefs.getInt(permissionPrefKey, 0) != 1;
            if (firstRequest || shouldShowRequestPermissionRationale(permission)) {
                pendingPermission = pendingCode;
                PermissionUtils.request(this, requestCode, true);
            } else {
                PermissionUtils.openSettingsDialog(this, null, true, requestCode);
            }
        }
        return granted;
    }

    /**
     * Runs after a successful ad. Merge and mix modes go straight to building their lists and keep
     * unlockPending true, so updateNextBar keeps the bar hidden and Next does not ask for a second
     * ad. Other modes unlock the track category, open the waiting path and then drop the flag.
     */
    private void resumeAfterUnlock() {
        unlockPending = true;
        if (isMergeMode()) {
            buildMergeList();
        } else if (isMixMode()) {
            buildMixList();
        } else {
            TrackListFragment fragment = trackFragment;
            if (fragment != null) {
                fragment.unlockSelectedCategory();
            }
            // Only set when requestRingtoneUnlock started the unlock; other unlock paths skip
            // opening a file.
            if (!TextUtils.isEmpty(pendingRingtonePath)) {
                openSelectedPath(pendingRingtonePath);
            }
            unlockPending = false;
            unlockDialog.setProUnlocked(false);
        }
        // The next bar is hidden in every branch once the unlock has finished.
        nextBar.setVisibility(View.GONE);
    }

    private void openContacts() {
        ContactsActivity.start(this, pendingContacts);
    }

    /**
     * Switches clickability and swaps the background and text colour between the enabled and
     * disabled resources; the button stays visible in both states.
     */
    private void setNextEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        if (enabled) {
            nextButton.setBackground(getResources().getDrawable(R.drawable.g4));
            nextButton.setTextColor(getResources().getColor(R.color.j_));
        } else {
            nextButton.setBackground(getResources().getDrawable(R.drawable.g5));
            nextButton.setTextColor(getResources().getColor(R.color.br));
        }
    }

    /**
     * Same pattern as setNextEnabled, but the colour change goes to the count text inside the
     * button.
     */
    private void setSelectedEnabled(boolean enabled) {
        selectedButton.setClickable(enabled);
        if (enabled) {
            selectedButton.setBackground(getResources().getDrawable(R.drawable.g6));
            countText.setTextColor(getResources().getColor(R.color.j_));
        } else {
            selectedButton.setBackground(getResources().getDrawable(R.drawable.g7));
            countText.setTextColor(getResources().getColor(R.color.br));
        }
    }

    /**
     * Swaps the title for the search field and raises the keyboard; onClick then locks paging and
     * tab touches, so the filter stays on a single fragment.
     */
    private void showSearchField() {
        leftIcon.setImageResource(R.drawable.hd);
        titleView.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        DisplayUtils.setSoftInputVisible(searchInput, true);
    }

    /**
     * Returns true when the list is null or when any entry has no target path or a duration of
     * zero or less, and stores the non-empty names of those entries in invalidNames, joined by " ,
     * ". With A valid, B without a target and C with duration 0, it returns true and invalidNames
     * becomes "B , C"; an empty list returns false and leaves an empty string.
     */
    private boolean collectInvalidNames(List<MultiSelectMediaInfo> infos) {
        StringBuilder names = new StringBuilder();
        boolean invalid = true;
        boolean hasDuration = false;
        if (infos != null) {
            invalid = false;
            for (MultiSelectMediaInfo info : infos) {
                if (info.getTargetPath() == null || info.getDuration() <= 0) {
                    invalid = true;
                    if (!TextUtils.isEmpty(info.getFileName())) {
                        // This flag only records that a name was already written, so the separator
                        // goes between names and never before the first one.
                        if (hasDuration) {
                            names.append(" , ");
                        }
                        names.append(info.getFileName());
                        hasDuration = true;
                    }
                }
            }
        }
        invalidNames = names.toString();
        return invalid;
    }

    /**
     * Returns true when search was open and is now closed, which lets back handling stop there;
     * false means nothing changed. It undoes showSearchField and the paging lock, and refreshes
     * the current fragment only if a filter had been applied.
     */
    private boolean closeSearch() {
        if (searchInput.getVisibility() == View.VISIBLE) {
            if (pager != null) {
                pager.setSlideEnable(true);
            }
            if (tabLayout != null) {
                DisplayUtils.setTouchEnabled(tabLayout, true);
            }
            leftIcon.setImageResource(R.drawable.pd);
            DisplayUtils.setSoftInputVisible(searchInput, false);
            searchInput.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // Clearing the text fires afterTextChanged, but the field is already hidden, so that
            // callback returns early and the refresh below does the reset instead.
            searchInput.setText(null);
            if (searching) {
                searching = false;
                MediaPickerFragment fragment = currentFragment();
                if (fragment != null) {
                    fragment.refresh();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only the two media tabs can be searched; the track tab gives null, and every caller checks
     * for it.
     */
    private MediaPickerFragment currentFragment() {
        switch (currentTab) {
            case 0:
                return allFragment;
            case 1:
                return folderFragment;
            default:
                return null;
        }
    }

    /**
     * Picks the analytics name from the mode, checking merge first, then mix, then online mix;
     * every other mode gets the cutter name.
     */
    private String unlockEventName() {
        if (isMergeMode()) {
            return "Merger_UnlockOnlineRingtone";
        }
        if (isMixMode()) {
            return "MixSelectPageUnlockAd";
        }
        if (isMixOnline()) {
            return "Mix_UnlockOnlineRingtone";
        }
        return "Cutter_UnlockOnlineRingtone";
    }

    /**
     * Adds an entry for a file from the system picker unless the all-media list already has one
     * with the same path, so the selection dialog can show it. The duration comes from
     * RingtoneUtils, and the size and date come from the file itself. Only the all-media list is
     * searched for the path, not mediaInfos.
     */
    private void addMediaInfo(File file, String path) {
        List<MediaFileInfo> list;
        MediaFileInfo existing;
        if (mediaInfos == null) {
            mediaInfos = new ArrayList<>();
        }
        if (allFragment != null) {
            list = allFragment.getMediaFiles();
        } else {
            list = null;
        }
        existing = null;
        if (list != null) {
            for (MediaFileInfo info : list) {
                if (info.getFilePath().equals(path)) {
                    existing = info;
                    break;
                }
            }
        }
        if (existing == null) {
            MediaFileInfo info = new MediaFileInfo();
            info.setFilePath(path);
            info.setMetadata(new MetadataInfo(RingtoneUtils.getAudioDuration(path)));
            info.setBitrate(3);
            info.fileSize = file.length();
            info.setDateModified(file.lastModified());
            mediaInfos.add(info);
        }
    }

    /**
     * Single-mode exit: puts the path into the result extra, sets RESULT_OK and closes the picker.
     */
    private void returnPath(String path) {
        Intent result = new Intent();
        result.putExtra("fo5gj90P", path);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Starts the class named in the caller's extra, or the audio cutter when no class is named,
     * and passes the uri, the probed info string from processUri as the display name, the position
     * and the pick type. Request code 22331 ties the editor's result to this screen, and
     * taskRunner is cleared afterwards so that a later pick can start a new probe.
     */
    private void openCutter(Uri uri, String displayName) {
        Intent intent = new Intent();
        intent.putExtra("pWkNRbys", uri);
        String target = null;
        if (getIntent() != null) {
            target = getIntent().getStringExtra("r6hXyxYb");
        }
        if (target == null) {
            target = AudioCutterNewActivity.class.getName();
        }
        intent.setClassName(this, target);
        intent.putExtra("2dbpsxys", displayName);
        intent.putExtra("currentSelectPosition", selectPosition);
        intent.putExtra("YilIilI", pickType);
        // The converter (editType 16) reads the picked file's path.
        if (editType == 16) {
            intent.putExtra("1g0zL3Fo", uri.getPath());
        }
        // Sent only when a return target exists: returnTarget followed by a fixed suffix naming
        // the editor page.
        if (!TextUtils.isEmpty(returnTarget)) {
            intent.putExtra("g3bYrLro", returnTarget + "SavedPage_to_CutterEdit");
        }
        startActivityForResult(intent, 22331);
        taskRunner = null;
    }

    /**
     * Turns selectedFiles into MultiSelectMediaInfo entries off the main thread, then opens the
     * converter or the merge editor. It does nothing when the selection is empty or another run is
     * active.
     */
    private void buildMergeList() {
        if (selectedFiles == null || selectedFiles.isEmpty() || taskRunner != null) {
            return;
        }
        taskRunner = new ProgressTaskRunner(this);
        taskRunner.runInBackground(new ProgressTaskRunner.Task<ArrayList<MultiSelectMediaInfo>>() {
            @Override
            public ArrayList<MultiSelectMediaInfo> run() {
                ArrayList<MultiSelectMediaInfo> result = new ArrayList<>(selectedFiles.size());
                // Index of the last merge editor result, keyed by date added; a selected file
                // whose id matches a key is reused as it is, without a new probe.
                Map<Long, MultiSelectMediaInfo> oldInfos = null;
                if (selectedInfos != null && selectedInfos.size() > 0) {
                    oldInfos = new HashMap<>();
                    for (MultiSelectMediaInfo old : selectedInfos) {
                        oldInfos.put(old.getDateAdded(), old);
                    }
                }
                // New entries get the current time plus their index plus one as their id, so with
                // a base of 1000 they become 1001, 1002 and so on; the ids are distinct within a
                // run and match again when the editor sends back its ordered list.
                long baseId = System.currentTimeMillis();
                for (int i = 0; i < selectedFiles.size(); i++) {
                    SelectedFileInfo selected = selectedFiles.get(i);
                    MultiSelectMediaInfo info = null;
                    // Only a positive id can match a stored entry; every other file is probed
                    // afresh below.
                    if (selected.getId() > 0 && oldInfos != null && oldInfos.size() > 0) {
                        info = oldInfos.get(selected.getId());
                    }
                    if (info == null) {
                        info = new MultiSelectMediaInfo();
                        info.setDateAdded(baseId + i + 1);
                        info.setFilePath(selected.getPath());
                        info.setFileName(FileNameUtils.getFileName(selected.getPath()));
                        // queryMediaInfo gives a key-value string that parseKeyValues splits; when
                        // that gives null, the entry keeps no target path and no duration, which
                        // collectInvalidNames treats as invalid.
                        info.setSourcePath(FfmpegAudioHelper.queryMediaInfo(selected.getPath(), pickType == 3));
                        Map<String, String> map = FfmpegAudioHelper.parseKeyValues(info.getSourcePath());
                        if (map != null) {
                            info.setTargetPath(map.get("wszr2sAQ"));
                            info.setDuration(NumberUtils2.parseLong(map.get("1UgQUfkN"), 0L));
                            // In these entries the output-name field holds the file size formatted
                            // by StringUtils.
                            info.setOutputName(StringUtils.formatSize(new File(selected.getPath()).length()));
                        }
                    }
                    result.add(info);
                }
                return result;
            }
        }, new ProgressTaskRunner.TaskCallback<ArrayList<MultiSelectMediaInfo>>() {
            @Override
            public void onResult(ArrayList<MultiSelectMediaInfo> infos) {
                // Convert mode uses the same builder and differs only in where the finished list
                // goes.
                if (isConvertMode()) {
                    openConverter(infos);
                    return;
                }
                openMergeEditor(infos);
            }
        });
    }

    /**
     * Sends the list with the stored merge index and offset; request code 22332 brings back the
     * reordered list and new values, which onActivityResult stores. The picker stays open
     * underneath, so its selection survives the trip.
     */
    private void openMergeEditor(ArrayList<MultiSelectMediaInfo> infos) {
        Intent intent = new Intent(this, MultiConvertActivity.class);
        intent.putParcelableArrayListExtra("WQEMbJwu", infos);
        intent.putExtra("b4waIQ5v", mergeIndex);
        intent.putExtra("b4w1IQ0v", mergeOffset);
        if (!TextUtils.isEmpty(returnTarget)) {
            intent.putExtra("g3bYrLro", returnTarget + "SavedPage_to_MergerEdit");
        }
        startActivityForResult(intent, 22332);
        taskRunner = null;
    }

    /**
     * The converter (editType 16, multi-select) gets the picked files as one list, as the merge
     * editor does; files that cannot be read stop it with the same toast as the mixer.
     */
    private void openConverter(ArrayList<MultiSelectMediaInfo> infos) {
        // Cleared before the check, so an invalid selection does not block later runs.
        taskRunner = null;
        if (collectInvalidNames(infos)) {
            ToastUtils.show(getResources().getString(R.string.dn) + " " + invalidNames);
            return;
        }
        Intent intent = new Intent();
        // The target class comes only from the caller's extra, with no fallback like the one in
        // openCutter, and it is started without a request code.
        intent.setClassName(this, getIntent().getStringExtra("r6hXyxYb"));
        intent.putParcelableArrayListExtra("WQ1EM9bJwu", infos);
        startActivity(intent);
    }

    /**
     * Mix counterpart of buildMergeList: it probes every path in selectedPaths in the set's order,
     * reuses no earlier results, and opens the mix editor only when every entry has a target path
     * and a positive duration.
     */
    private void buildMixList() {
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            return;
        }
        // The set is copied before the run, so the background loop walks a fixed snapshot that
        // later edits to the set cannot change.
        final ArrayList<String> selected = new ArrayList<>(selectedPaths);
        if (taskRunner != null) {
            return;
        }
        taskRunner = new ProgressTaskRunner(this);
        taskRunner.runInBackground(new ProgressTaskRunner.Task<ArrayList<MultiSelectMediaInfo>>() {
            @Override
            public ArrayList<MultiSelectMediaInfo> run() {
                ArrayList<MultiSelectMediaInfo> result = new ArrayList<>(selected.size());
                for (String path : selected) {
                    MultiSelectMediaInfo info = new MultiSelectMediaInfo();
                    info.setFilePath(path);
                    info.setFileName(FileNameUtils.getFileName(path));
                    info.setSourcePath(FfmpegAudioHelper.queryMediaInfo(path, pickType == 3));
                    Map<String, String> map = FfmpegAudioHelper.parseKeyValues(info.getSourcePath());
                    if (map != null) {
                        info.setTargetPath(map.get("wszr2sAQ"));
                        info.setDuration(NumberUtils2.parseLong(map.get("1UgQUfkN"), 0L));
                        info.setOutputName(StringUtils.formatSize(new File(path).length()));
                    }
                    result.add(info);
                }
                return result;
            }
        }, new ProgressTaskRunner.TaskCallback<ArrayList<MultiSelectMediaInfo>>() {
            @Override
            public void onResult(ArrayList<MultiSelectMediaInfo> infos) {
                // When any file is invalid, the toast lists the names and taskRunner is cleared so
                // that Next can be pressed again.
                if (collectInvalidNames(infos)) {
                    ToastUtils.show(getResources().getString(R.string.dn) + " " + invalidNames);
                    taskRunner = null;
                    return;
                }
                openMixEditor(infos);
            }
        });
    }

    /**
     * Unlike the merge path, this sends no stored position, only mixerId and the list.
     */
    private void openMixEditor(ArrayList<MultiSelectMediaInfo> infos) {
        Intent intent = new Intent(this, MultiMixerActivity.class);
        intent.putParcelableArrayListExtra("WQEMbJwu", infos);
        intent.putExtra("Ma42x3jD", mixerId);
        if (!TextUtils.isEmpty(returnTarget)) {
            intent.putExtra("g3bYrLro", returnTarget + "SavedPage_to_MixEdit");
        }
        startActivityForResult(intent, 22333);
        // The picker finishes straight after the launch, so its selection does not survive a
        // return.
        finish();
    }

    /**
     * Loads the saved unlock flag into unlockPending, then creates the ad dialog, whose callback
     * reaches onAdUnlockResult with the event name fixed at this moment. It has to run after the
     * mode fields are set, because unlockEventName reads them.
     */
    private void initUnlockDialog() {
        final String eventName = unlockEventName();
        unlockPending = Prefs.getBoolean("kmgJSgyY", false);
        unlockDialog = new UnlockAdDialog(this, (error, watched, cancelled) -> onAdUnlockResult(eventName, error, watched, cancelled), eventName);
        unlockDialog.register();
    }

    /**
     * Connects the tab strip to the pager and builds the page fragments: single mode gets two
     * pages on a scrollable, left-padded strip, and other modes get three fixed tabs including the
     * track list.
     */
    private void initTabs() {
        pager = findViewById(R.id.a4w);
        tabLayout = findViewById(R.id.xz);
        tabLayout.setupWithViewPager(pager);
        if (isSingleMode()) {
            tabLayout.setPadding(DisplayUtils.dpToPx(this, 10.0F), 0, 0, 0);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Custom tab views are created on first use, so the first select or unselect of
                // each tab inflates the layout before its text style is set.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.gv);
                }
                TextView title = tab.getCustomView().findViewById(android.R.id.text1);
                title.setTextAppearance(context, R.style.hp);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.gv);
                }
                TextView title = tab.getCustomView().findViewById(android.R.id.text1);
                title.setTextAppearance(context, R.style.hr);
            }
        });

        allFragment = MediaPickerFragment.newInstance(1, multiSelect, pickType, editType, pageSource);
        folderFragment = MediaPickerFragment.newInstance(2, multiSelect, pickType, editType, pageSource);
        if (isSingleMode()) {
            pageCount = 2;
        } else {
            pageCount = 3;
            trackFragment = TrackListFragment.newInstance(multiSelect, pickType, editType, pageSource);
        }
        // The limit equals the page count, so all pages stay attached while the user switches tabs
        // and the fragment references held here stay valid.
        pager.setOffscreenPageLimit(pageCount);
        pager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return allFragment;
                    case 1:
                        return folderFragment;
                    case 2:
                        return trackFragment;
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.aa);
                    case 1:
                        return getString(R.string.g8);
                    case 2:
                        return getString(R.string.kv);
                    default:
                        return "";
                }
            }

            // POSITION_NONE makes the pager treat every page as changed whenever the adapter
            // reports a data change.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        currentTab = 0;
        pager.addOnPageChangeListener(this);
    }

    /**
     * The layout serves only as a spinner: pull-to-refresh is turned off, and refreshTask shows it
     * after 500 ms if loading is still running. It runs once, because later calls stop at the null
     * check.
     */
    private void initRefresh() {
        if (refreshLayout != null) {
            return;
        }
        refreshLayout = findViewById(R.id.xv);
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.i8, R.color.i9, R.color.i_);
        MyApplication.getHandler().postDelayed(refreshTask, 500L);
    }

    /**
     * Binds the header and bottom-bar views, then sets them up by edit type: 10 shows the FAQ
     * button, 11 shows the counter and creates the path set, 14 swaps search for a Done button, 13
     * shows search and hides the folder icon, and other multi-select modes create the file list.
     */
    private void initViews() {
        titleView = findViewById(R.id.uk);
        searchInput = findViewById(R.id.vr);
        searchInput.addTextChangedListener(this);
        leftIcon = findViewById(R.id.cl);
        leftIcon.setOnClickListener(this);
        searchButton = findViewById(R.id.dn);
        searchButton.setOnClickListener(this);
        folderIcon = findViewById(R.id.dj);
        folderIcon.setOnClickListener(this);
        nextBar = findViewById(R.id.lw);
        countBar = findViewById(R.id.ut);
        countBar.setVisibility(View.GONE);
        nextButton = findViewById(R.id.rp);
        nextButton.setOnClickListener(this);
        countText = findViewById(R.id.a1j);
        selectedButton = findViewById(R.id.oc);
        selectedButton.setOnClickListener(this);
        emptyHint = findViewById(R.id.lm);
        View faqButton = findViewById(R.id.dg);
        faqHint = findViewById(R.id.ho);
        if (editType == 10) {
            faqButton.setVisibility(View.VISIBLE);
            faqButton.setOnClickListener(this);
            // The FAQ hint stays hidden once the FAQ has been opened, because onClick stores this
            // flag at that point.
            if (Prefs.getBoolean("7ujki4", false)) {
                faqHint.setVisibility(View.GONE);
            }
        }
        if (editType == 11) {
            countSuffix = " " + getString(R.string.o3);
            countBar.setVisibility(View.VISIBLE);
            countText.setText(String.format("0%s", countSuffix));
            selectedPaths = new LinkedHashSet<>();
            // Next starts disabled; updateCount enables it only once enough items are picked.
            setNextEnabled(false);
            setSelectedEnabled(true);
        } else if (editType == 14) {
            findViewById(R.id.bc).setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            doneButton = findViewById(R.id.a0u);
            folderIcon.setImageResource(R.drawable.pk);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(this);
            setDoneEnabled(false);
        } else if (isMixOnline()) {
            searchButton.setVisibility(View.VISIBLE);
            folderIcon.setVisibility(View.GONE);
        } else if (multiSelect) {
            if (pickType == 3) {
                countSuffix = " " + getString(R.string.o3);
                countBar.setVisibility(View.VISIBLE);
                countText.setText(String.format("0%s", countSuffix));
            }
            selectedFiles = new ArrayList<>();
            setNextEnabled(false);
            setSelectedEnabled(true);
        }
    }

    /**
     * Merge mode needs all three conditions: pick type 3, multi-select, and edit type 12.
     */
    private boolean isMergeMode() {
        return pickType == 3 && multiSelect && editType == 12;
    }

    /**
     * Mix mode ignores the multi-select flag; pick type 3 and edit type 11 are enough.
     */
    private boolean isMixMode() {
        return pickType == 3 && editType == 11;
    }

    /**
     * Convert mode ignores the pick type; initViews then treats it like the other multi-select
     * modes and creates selectedFiles.
     */
    private boolean isConvertMode() {
        return multiSelect && editType == 16;
    }

    private boolean isMixOnline() {
        return editType == 13;
    }

    private boolean isSingleMode() {
        return editType == 14;
    }

    /**
     * Called by the ad dialog; on an error nothing changes, so the user has to try again. The
     * watched and cancelled flags are not read here.
     */
    private void onAdUnlockResult(String eventName, boolean error, boolean watched, boolean cancelled) {
        if (isFinishing()) {
            return;
        }
        if (!error) {
            resumeAfterUnlock();
            AnalyticsLogger.logEvent(eventName, isMixMode() ? "MixSelectPage_Unlocked_ByAd" : "SuccessfullyUnlocked_ByAd");
        }
    }

    /**
     * Stops preview playback in the media tab being left, or clears the track adapter on the track
     * tab; it runs before a page change and before the selection dialog opens.
     */
    private void pauseCurrentTab() {
        switch (currentTab) {
            case 0:
                if (allFragment != null) {
                    allFragment.stopPreview();
                }
                break;
            case 1:
                if (folderFragment != null) {
                    folderFragment.stopPreview();
                }
                break;
            case 2:
                if (trackFragment != null) {
                    trackFragment.clearAdapter();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the selection marks in all tabs after the selection changed elsewhere, then updates
     * the counter.
     */
    private void refreshAllTabs() {
        if (allFragment != null) {
            allFragment.refreshSelection();
        }
        if (folderFragment != null) {
            folderFragment.refreshSelection();
        }
        if (trackFragment != null) {
            trackFragment.refreshTracks();
        }
        updateCount();
    }

    /**
     * Counts selectedFiles in merge and convert modes and selectedPaths otherwise. Convert mode
     * needs one item to enable Next and the other modes need two: with one file picked, convert
     * enables Next but merge does not.
     */
    private void updateCount() {
        int count = isMergeMode() || isConvertMode() ? selectedFiles.size() : selectedPaths.size();
        countText.setText(String.format(Locale.US, "%d%s", count, countSuffix));
        setSelectedEnabled(count > 0);
        setNextEnabled(isConvertMode() ? count >= 1 : count >= 2);
    }

    /**
     * Removes the pending refreshTask first, so the spinner cannot appear after loading ends or
     * the screen is destroyed.
     */
    private void stopRefreshing() {
        MyApplication.getHandler().removeCallbacks(refreshTask);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hands the loaded list to both media tabs and marks the data as loaded; it is ignored once
     * the activity is finishing.
     */
    @Override
    public void onMediaListLoaded(List<OnlineRingtoneInfo> list) {
        if (isFinishing()) {
            return;
        }
        stopRefreshing();
        dataLoaded = true;
        if (allFragment != null) {
            allFragment.setFolderFiles(list);
        }
        if (folderFragment != null) {
            folderFragment.onFoldersLoaded(list);
        }
    }

    /**
     * Stores the path so resumeAfterUnlock can open it when the ad succeeds; the cutter event name
     * is used in every mode.
     */
    public void requestRingtoneUnlock(String path) {
        pendingRingtonePath = path;
        requestUnlock("Cutter_UnlockOnlineRingtone");
    }

    /**
     * Needs the contacts permission and then the storage permission; the && stops at the first one
     * not yet granted, and that request's result continues the flow in onRequestPermissionsResult.
     */
    public void openContactsPicker(String tag) {
        pendingContacts = tag;
        if (ensurePermission(1, "android.permission.READ_CONTACTS", 2, "firstRequestReadContactsPermission")
                && ensurePermission(1, PermissionUtils.getStoragePermission(), 1, "firstRequestStoragePermission")) {
            openContacts();
        }
    }

    /**
     * Both pickers use request code 22330, so the chosen file always reaches the same branch of
     * onActivityResult.
     */
    public void openSystemPicker() {
        if (pickType == 3) {
            ContactsPickerUtils.openPicker(this, 22330);
        } else {
            pickSystemVideo(22330);
        }
    }

    /**
     * Called when a fragment toggles an item: it updates the counter, redraws the other media tab
     * and the next bar, and hides the empty hint once nothing is selected.
     */
    public void onSelectionChanged() {
        updateCount();
        refreshCurrentTab();
        updateNextBar();
        int count = isMergeMode() || isConvertMode() ? selectedFiles.size() : selectedPaths.size();
        if (count == 0 && emptyHint.getVisibility() == View.VISIBLE) {
            emptyHint.setVisibility(View.GONE);
        }
    }

    /**
     * Tries up to three pickers in turn, each only if the one before could not be started: the
     * document picker when the preference allows it, the plain pick intent, then
     * ACTION_GET_CONTENT.
     */
    private void pickSystemVideo(int requestCode) {
        boolean tried = false;
        boolean allowExtraVideo = StoragePrefsUtils.isDocumentPickerEnabled(this);
        if (allowExtraVideo) {
            try {
                startActivityForResult(IntentUtils.createPickIntent(this, "video/*", allowExtraVideo), requestCode);
                tried = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!tried) {
            try {
                startActivityForResult(IntentUtils.createPickIntent(this, "video/*", false), requestCode);
                tried = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!tried) {
            try {
                pickWithGetContent(requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The document-picker preference is reset after every call, even when every attempt
        // failed, so it applies to one call only.
        StoragePrefsUtils.setDocumentPickerEnabled(this, false);
    }

    private void pickWithGetContent(int requestCode) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("video/*");
        // Starts the picker only when an app can handle the intent; otherwise nothing opens and no
        // message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Online-mix exit: returns the probed entry with the slot index the caller passed in, or -1
     * when it passed none.
     */
    private void finishWithInfo(MultiSelectMediaInfo info) {
        int index = getIntent().getIntExtra("adxB9xHs", -1);
        Intent result = new Intent();
        result.putExtra("8dbBsx1s", info);
        result.putExtra("adxB9xHs", index);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Updates the view only on a real change, so repeated calls with the same value do nothing.
     */
    private void setDoneEnabled(boolean enabled) {
        if (doneButton.isEnabled() != enabled) {
            doneButton.setEnabled(enabled);
            doneButton.setBackgroundResource(enabled ? R.drawable.g4 : R.drawable.d3);
        }
    }

    /**
     * The bar is hidden first and shown only when no unlock is active and more than two items are
     * chosen: online tracks in merge mode, paths in mix mode. With three tracks and no unlock it
     * appears; with two it stays hidden.
     */
    private void updateNextBar() {
        nextBar.setVisibility(View.GONE);
        if (isUnlockedOrPending()) {
            return;
        }
        if (isMergeMode()) {
            int count = selectedTracks == null ? 0 : selectedTracks.size();
            if (count > 2) {
                nextBar.setVisibility(View.VISIBLE);
            }
        } else if (isMixMode()) {
            int count = selectedPaths == null ? 0 : selectedPaths.size();
            if (count > 2) {
                nextBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When a return target extra was given, backToHome is called before the picker finishes.
     */
    private void closePicker() {
        String target = getIntent() != null ? getIntent().getStringExtra("a4Ubt9lp") : null;
        if (!TextUtils.isEmpty(target)) {
            DisplayUtils.backToHome(this, false, true);
        }
        finish();
    }

    /**
     * Online mix probes the path and returns it to the caller; other modes probe it through its
     * file uri and open the cutter.
     */
    public void openSelectedPath(String path) {
        if (isMixOnline()) {
            processFilePath(path);
        } else {
            processUri(Uri.fromFile(new File(path)));
        }
    }

    /**
     * Asks the dialog for an ad; the outcome comes back through onAdUnlockResult.
     */
    public void requestUnlock(String eventName) {
        unlockDialog.requestAd(eventName);
    }

    /**
     * These getters return the live fields, so fragments and the dialog change the same objects
     * this activity counts.
     */
    public MediaFileInfo getSelectedMedia() {
        return selectedMedia;
    }

    public List<SelectedFileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    public Set<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Opens the audio cutter directly for a local file with pick type fixed at 3, ignoring the
     * caller's class-name extra that openCutter uses.
     */
    public void openCutterForFile(String path) {
        Intent intent = new Intent(this, AudioCutterNewActivity.class)
                .putExtra("pWkNRbys", Uri.fromFile(new File(path)))
                .putExtra("YilIilI", 3)
                .putExtra("tduDNDCH", false)
                .putExtra("currentSelectPosition", selectPosition);
        startActivityForResult(intent, 22331);
        taskRunner = null;
    }

    /**
     * Resolves the uri to a path and probes it in the background, then opens the cutter with the
     * result; a call made while another run is active is dropped.
     */
    public void processUri(final Uri uri) {
        if (taskRunner != null) {
            return;
        }
        taskRunner = new ProgressTaskRunner(this);
        taskRunner.runInBackground(new ProgressTaskRunner.Task<String>() {
            @Override
            public String run() {
                String path = UriPaths.getPath(
                        MyApplication.getContext(),
                        uri,
                        pickType == 3
                );
                return FfmpegAudioHelper.queryMediaInfo(path, pickType == 3);
            }
        }, new ProgressTaskRunner.TaskCallback<String>() {
            @Override
            public void onResult(String info) {
                if (isFinishing()) {
                    return;
                }
                openCutter(uri, info);
            }
        });
    }

    /**
     * Probes one path in the same way as buildMixList and returns it to the caller only if it has
     * a target path and a positive duration; otherwise it shows the same toast and clears
     * taskRunner so another pick can be tried.
     */
    public void processFilePath(final String path) {
        if (taskRunner != null) {
            return;
        }
        taskRunner = new ProgressTaskRunner(this);
        taskRunner.runInBackground(new ProgressTaskRunner.Task<MultiSelectMediaInfo>() {
            @Override
            public MultiSelectMediaInfo run() {
                MultiSelectMediaInfo info = new MultiSelectMediaInfo();
                info.setFilePath(path);
                info.setFileName(FileNameUtils.getFileName(path));
                info.setSourcePath(FfmpegAudioHelper.queryMediaInfo(path, pickType == 3));
                Map<String, String> map = FfmpegAudioHelper.parseKeyValues(info.getSourcePath());
                if (map != null) {
                    info.setTargetPath(map.get("wszr2sAQ"));
                    info.setDuration(NumberUtils2.parseLong(map.get("1UgQUfkN"), 0L));
                    info.setOutputName(StringUtils.formatSize(new File(path).length()));
                }
                return info;
            }
        }, new ProgressTaskRunner.TaskCallback<MultiSelectMediaInfo>() {
            @Override
            public void onResult(MultiSelectMediaInfo info) {
                if (isFinishing()) {
                    return;
                }
                if (collectInvalidNames(Collections.singletonList(info))) {
                    ToastUtils.show(getResources().getString(R.string.dn) + " " + invalidNames);
                    taskRunner = null;
                    return;
                }
                finishWithInfo(info);
            }
        });
    }

    /**
     * Hiding the banner also hides the next bar, but showing the banner again does not bring the
     * bar back; updateNextBar decides that.
     */
    @Override
    protected void hideBanner(boolean hidden) {
        super.hideBanner(hidden);
        if (hidden) {
            nextBar.setVisibility(View.GONE);
        }
    }

    /**
     * True while an unlock is under way or the dialog reports access; updateNextBar and the Next
     * click both skip the ad when it is true.
     */
    public boolean isUnlockedOrPending() {
        return unlockPending || unlockDialog.hasAccess();
    }

    /**
     * Closes the search field like closeSearch but does not refresh the fragment, and also hides
     * the search button.
     */
    public void resetSearch() {
        if (searchInput.getVisibility() == View.VISIBLE) {
            if (pager != null) {
                pager.setSlideEnable(true);
            }
            if (tabLayout != null) {
                DisplayUtils.setTouchEnabled(tabLayout, true);
            }
            leftIcon.setImageResource(R.drawable.pd);
            DisplayUtils.setSoftInputVisible(searchInput, false);
            searchInput.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            searchInput.setText(null);
        }
        searchButton.setVisibility(View.GONE);
    }

    /**
     * Filters the current media tab on each edit; clearing the text after a filter restores the
     * full list once. Edits made while the field is hidden, such as the reset in closeSearch, are
     * ignored.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (searchInput.getVisibility() != View.VISIBLE) {
            return;
        }
        MediaPickerFragment fragment = currentFragment();
        if (!TextUtils.isEmpty(s)) {
            searching = true;
            if (fragment != null) {
                fragment.filter(s.toString());
            }
        } else if (searching) {
            searching = false;
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Removal uses TrackInfo equality; removing an item that is not in the list leaves it
     * unchanged.
     */
    public void removeTrack(TrackInfo info) {
        if (selectedTracks == null) {
            return;
        }
        selectedTracks.remove(info);
    }

    /**
     * Single mode: remembers the tapped file and enables Done, whose click returns this file's
     * path.
     */
    public void setSelectedMedia(MediaFileInfo info) {
        selectedMedia = info;
        setDoneEnabled(true);
    }

    public void showEmptyHint() {
        if (emptyHint.getVisibility() == View.GONE) {
            emptyHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is created on first use, so a track can be added before any dialog result has set
     * it.
     */
    public void addTrack(TrackInfo info) {
        if (selectedTracks == null) {
            selectedTracks = new ArrayList<>();
        }
        selectedTracks.add(info);
    }

    public void showSearchButton() {
        searchButton.setVisibility(View.VISIBLE);
    }

    // Refreshes the media tab that is not currently shown.
    public void refreshCurrentTab() {
        switch (currentTab) {
            case 0:
                if (folderFragment != null) {
                    folderFragment.refreshSelection();
                }
                break;
            case 1:
                if (allFragment != null) {
                    allFragment.refreshSelection();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles two results: 22330 from the system picker and 22332 from the merge editor; other
     * request codes only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22330) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // A missing uri, a path that cannot be resolved, a missing file and a directory
                // all show the same toast.
                if (uri == null) {
                    ToastUtils.show(R.string.kz);
                    return;
                }
                String path = UriPaths.getPath(context, uri, pickType == 3);
                if (path == null) {
                    ToastUtils.show(R.string.kz);
                    return;
                }
                File file = new File(path);
                if (!file.exists() || file.isDirectory()) {
                    ToastUtils.show(R.string.kz);
                } else if (pickType == 3 && !RingtoneUtils.isAudioFile(path)) {
                    UnsupportedFormatDialog.show(this, false);
                } else if (multiSelect || editType == 11) {
                    // Mix mode uses the path set, so a path added twice counts once; the merge and
                    // convert list keeps duplicates.
                    if (isMergeMode() || isConvertMode()) {
                        selectedFiles.add(new SelectedFileInfo(path));
                    } else {
                        selectedPaths.add(path);
                    }
                    addMediaInfo(file, path);
                    updateNextBar();
                    showEmptyHint();
                    updateCount();
                } else if (isSingleMode()) {
                    // Single mode returns the path at once, with no probe.
                    returnPath(path);
                } else {
                    // Other single-pick modes probe the file and open the cutter.
                    processUri(Uri.fromFile(file));
                }
            }
        } else if (requestCode == 22332) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned mixerId, index and offset replace the stored values, so the next
                // launch of an editor starts from them.
                mixerId = data.getIntExtra("Ma42x3jD", R.id.ig);
                mergeIndex = data.getIntExtra("b4waIQ5v", -1);
                mergeOffset = data.getFloatExtra("b4w1IQ0v", -1);
                selectedInfos = data.getParcelableArrayListExtra("dataListByOrder");
                // The file list is rebuilt from the editor's ordered list, and each entry's date
                // added is kept as its id so buildMergeList can reuse it.
                selectedFiles.clear();
                List<TrackInfo> tracks = new ArrayList<>();
                boolean hasTracks = selectedTracks != null && selectedTracks.size() > 0;
                // Tracks are kept only when their local path is still in the returned list, in the
                // new order: with tracks for a and b and only b returned, only b's track remains.
                // With an empty or missing list, the files are cleared but selectedTracks is left
                // as it was.
                if (selectedInfos != null && selectedInfos.size() > 0) {
                    for (MultiSelectMediaInfo info : selectedInfos) {
                        selectedFiles.add(new SelectedFileInfo(info.getDateAdded(), info.getFilePath()));
                        if (hasTracks) {
                            for (TrackInfo track : selectedTracks) {
                                if (track.localFilePath.equals(info.getFilePath())) {
                                    tracks.add(track);
                                    break;
                                }
                            }
                        }
                    }
                    selectedTracks = tracks;
                }
                refreshAllTabs();
                if (selectedInfos != null && selectedInfos.size() == 0 && emptyHint.getVisibility() == View.VISIBLE) {
                    emptyHint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Back leaves one level at a time: online mix closes at once; otherwise an open search closes
     * first, then the folders tab may handle the press itself, and only after that does the picker
     * close.
     */
    @Override
    public void onBackPressed() {
        if (isMixOnline()) {
            finish();
            return;
        }
        if (closeSearch()) {
            return;
        }
        if (currentTab == 1 && folderFragment.handleBackPress()) {
            return;
        }
        closePicker();
    }

    /**
     * All header and bar clicks arrive here and are told apart by view id; nothing runs once the
     * activity is finishing.
     */
    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.cl) {
            AnalyticsLogger.logEvent(pageSource + "SelectPage", "Back");
            if (closeSearch()) {
                return;
            }
            closePicker();
        } else if (id == R.id.dg) {
            Prefs.putBoolean("7ujki4", true);
            faqHint.setVisibility(View.GONE);
            FAQActivity.start(this, 2);
            AnalyticsLogger.logEvent(pageSource + "SelectPage", "FAQ");
        } else if (id == R.id.dj) {
            // System-picker limits are 10 files normally and 4 paths in mix mode; at the limit a
            // toast shows the limit instead of opening the picker. Counts are taken as 0 when the
            // collection does not exist.
            if (!dataLoaded) {
                return;
            }
            AnalyticsLogger.logEvent(pageSource + "SelectPage", "FolderIcon");
            int maxCount = 10;
            int selected = selectedFiles == null ? 0 : selectedFiles.size();
            if (isMixMode()) {
                maxCount = 4;
                selected = selectedPaths == null ? 0 : selectedPaths.size();
            }
            if (selected >= maxCount) {
                ToastUtils.show(context.getString(R.string.o2, maxCount));
                return;
            }
            openSystemPicker();
        } else if (id == R.id.dn) {
            if (!dataLoaded) {
                return;
            }
            showSearchField();
            if (pager != null) {
                pager.setSlideEnable(false);
            }
            if (tabLayout != null) {
                DisplayUtils.setTouchEnabled(tabLayout, false);
            }
            AnalyticsLogger.logEvent(pageSource + "SelectPage", "Search");
        } else if (id == R.id.oc) {
            // ClickGuard drops quick repeat taps; merge and mix modes also need a non-empty
            // selection before the dialog opens.
            if (ClickGuard.isFastClick() || allFragment == null) {
                return;
            }
            if (isMergeMode()) {
                if (selectedFiles == null || selectedFiles.size() <= 0) {
                    return;
                }
            } else if (isMixMode()) {
                if (selectedPaths == null || selectedPaths.size() <= 0) {
                    return;
                }
            }
            pauseCurrentTab();
            if (emptyHint.getVisibility() == View.VISIBLE) {
                emptyHint.setVisibility(View.GONE);
            }
            // Convert mode opens the dialog as type 12, the same as merge, since both keep their
            // picks in selectedFiles.
            MediaPickerDialog dialog = new MediaPickerDialog(this, isConvertMode() ? 12 : editType, selectedPaths, selectedFiles, allFragment.getMediaFiles(), mediaInfos, selectedTracks);
            dialog.setListener(selectionListener);
            dialog.show();
            AnalyticsLogger.logEvent(pageSource + "SelectPage", "Selected");
        } else if (id == R.id.rp) {
            // Merge and mix modes ask for an unlock when more than two items are chosen and no
            // unlock is active, and resumeAfterUnlock builds the list afterwards; convert mode
            // builds at once.
            if (isMergeMode()) {
                int selected = selectedTracks != null ? selectedTracks.size() : 0;
                if (!isUnlockedOrPending() && selected > 2) {
                    requestUnlock("Merger_UnlockOnlineRingtone");
                } else {
                    buildMergeList();
                }
            } else if (isMixMode()) {
                int selected = selectedPaths != null ? selectedPaths.size() : 0;
                if (!isUnlockedOrPending() && selected > 2) {
                    requestUnlock("MixSelectPageUnlockAd");
                } else {
                    buildMixList();
                }
            } else if (isConvertMode()) {
                buildMergeList();
            }
            AnalyticsLogger.logEvent(pageSource + "SelectPage", "Next");
        } else if (id == R.id.a0u) {
            if (selectedMedia == null) {
                return;
            }
            returnPath(selectedMedia.getFilePath());
        }
    }

    /**
     * Order matters here: the mode fields are read first because the init methods branch on them,
     * and the views exist before MediaLoader's callback can touch them. Single mode skips the
     * unlock dialog and the banner, so unlockDialog stays null in that mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.al);
        multiSelect = getIntent().getBooleanExtra("x3saYvD2", false);
        editType = getIntent().getIntExtra("KeyMediaEditType", 10);
        pickType = getIntent().getIntExtra("YilIilI", 3);
        selectPosition = getIntent().getIntExtra("currentSelectPosition", 0);
        pageSource = getIntent().getStringExtra("x3s4YpDI");
        // Empty defaults keep analytics names built by string concatenation free of the text
        // "null".
        if (TextUtils.isEmpty(pageSource)) {
            pageSource = "";
        }
        returnTarget = getIntent().getStringExtra("a4Ubt9lp");
        if (TextUtils.isEmpty(returnTarget)) {
            returnTarget = "";
        }
        initViews();
        initTabs();
        initRefresh();
        MediaLoader.loadMedia(getApplicationContext(), pickType, this);
        if (editType != 14) {
            initUnlockDialog();
            initBanner();
            // The caller can set this extra to skip the screen-view log.
            if (!getIntent().getBooleanExtra("tdu0Na3H", false)) {
                AnalyticsUtils.logScreen(this, "Show/Picker");
            }
        }
    }

    /**
     * Detaches a running task and clears the field, then cancels the delayed spinner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unlockDialog != null) {
            unlockDialog.unregister();
        }
        if (taskRunner != null) {
            taskRunner.detach();
            taskRunner = null;
        }
        stopRefreshing();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * The tab being left is paused before currentTab changes, because pauseCurrentTab reads it.
     * Search shows on the media tabs unless in single mode or inside an open folder, the folder
     * icon shows there unless in online mix, and the track tab hides both.
     */
    @Override
    public void onPageSelected(int position) {
        pauseCurrentTab();
        currentTab = position;
        switch (position) {
            case 0:
                if (!isSingleMode()) {
                    searchButton.setVisibility(View.VISIBLE);
                }
                if (!isMixOnline()) {
                    folderIcon.setVisibility(View.VISIBLE);
                }
                AnalyticsLogger.logEvent(pageSource + "SelectPage", "AllTab");
                break;
            case 1:
                if (folderFragment != null && folderFragment.isFolderSelected()) {
                    searchButton.setVisibility(View.GONE);
                } else if (!isSingleMode()) {
                    searchButton.setVisibility(View.VISIBLE);
                }
                if (!isMixOnline()) {
                    folderIcon.setVisibility(View.VISIBLE);
                }
                AnalyticsLogger.logEvent(pageSource + "SelectPage", "FoldersTab");
                break;
            case 2:
                searchButton.setVisibility(View.GONE);
                folderIcon.setVisibility(View.GONE);
                AnalyticsLogger.logEvent(pageSource + "SelectPage", "OnlineRingtoneTab");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Ad listening follows the visible lifecycle: it is paused here and resumed in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (unlockDialog != null) {
            unlockDialog.pauseListening();
        }
    }

    /**
     * Records that each permission has been asked once, so ensurePermission shows the settings
     * dialog after later refusals. A storage result opens contacts only when the pending code is
     * 1; a contacts result opens it as soon as the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isFinishing()) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            Prefs.putInt("firstRequestStoragePermission", 1);
            if (PermissionUtils.allGranted(grantResults) && pendingPermission == 1) {
                openContacts();
            }
        } else if (requestCode == 2) {
            Prefs.putInt("firstRequestReadContactsPermission", 1);
            if (PermissionUtils.allGranted(grantResults)) {
                openContacts();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (unlockDialog != null) {
            unlockDialog.resumeListening();
        }
    }

    /**
     * Logs the page view on every start, including returns from the editors. With source "Cutter"
     * and target "Home", the first event's value is "CutterSelectPageShow_FromHomeSaved"; without
     * a target, the category comes from PageSourceUtils.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(returnTarget)) {
            AnalyticsLogger.logEvent(pageSource + "EditPage_Show_From", String.format("%sSelectPageShow_From%sSaved", pageSource, returnTarget));
        } else {
            String category = PageSourceUtils.getCategory(pageSource);
            AnalyticsLogger.logEvent(category, pageSource + "SelectFilePage");
            if ("Cutter".equals(pageSource)) {
                AnalyticsLogger.logEvent("CutterSelect_Show", "");
                AnalyticsLogger.logFlowEvent("N_Cutter_Flow_0", "SelectPage");
            } else {
                AnalyticsLogger.logEventOnce(category, pageSource + "SelectFilePage");
            }
        }
        AnalyticsLogger.logEvent(pageSource + "SelectPage", pageSource + "SelectPageShow");
    }
}
