/*
 * Hosts a six-tab pager of output lists, one OutputFragment per type code 3 to 8, with code 6 as
 * the combined All tab, and keeps each tab's adapter in step with TaskManager callbacks. onCreate
 * builds the fragments before the views because the pager adapter, reloadData and every callback
 * read those fields. reloadData seeds the tabs with queued tasks and starts ItemLoader loads,
 * whose results come back through ListLoadTask and are applied in its posted run(). The All list
 * is rebuilt from the typed adapters by collectItems, so it holds the same bean objects and must
 * be refreshed after them. pendingIds, the pending cover name and type, and the mini player view
 * are state shared across these paths.
 */
package com.torsavia.videotomp3;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.player.AudioMiniPlayerFragment;
import com.torsavia.videotomp3.player.BackgroundPlayer;
import com.torsavia.videotomp3.utils.widget.MyViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AdManager;
import unnamed.AnalyticsLogger;
import unnamed.AnalyticsUtils;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.RingtoneSetEvent;
import unnamed.CoverTagEvent;
import unnamed.DisplayUtils;
import unnamed.ItemLoader;
import unnamed.OutputFileAdapter;
import unnamed.OutputFragment;
import unnamed.OutputFileBean;
import unnamed.PermissionUtils;
import unnamed.PickerHelper;
import unnamed.Prefs;
import unnamed.ReloadEvent;
import unnamed.TaskManager;
import unnamed.UnlockAdDialog;

/**
 * Besides the page, this activity is the TaskManager listener, its own pager's page listener and
 * the picker's callback, so task, page and pick events all end up in the methods below.
 */
public class OutputActivity extends BaseBannerAdActivity implements TaskManager.Listener, ViewPager.OnPageChangeListener, PickerHelper.Callback {
    public ActionBar actionBar;
    private SwipeRefreshLayout swipeRefresh;
    private OutputFragment allFragment;
    private OutputFragment mp3Fragment;
    private OutputFragment aacFragment;
    private OutputFragment wavFragment;
    private OutputFragment ringtoneFragment;
    private OutputFragment alarmFragment;
    private MyViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * True between onResume and onPause; onTaskFinished reads it to decide whether to keep adding
     * to pendingIds or start a new set.
     */
    private boolean resumed;
    private boolean firstShow = true;
    /**
     * Output paths handed to every ItemLoader.load call; it starts as TaskManager's set and is
     * cleared in onDestroy and when the page pauses while finishing.
     */
    private Set<String> pendingIds;
    /**
     * Read from Prefs on each onResume; when true, onPicked applies the picked name at once
     * instead of requesting an ad.
     */
    public boolean adUnlockPending;
    private PickerHelper pickerHelper;
    private UnlockAdDialog coverAdHelper;
    /**
     * Created at most once per activity in onResume; onPause removes it from the handler when the
     * page is finishing.
     */
    private Runnable showAdRunnable;
    private boolean showAdOnLaunch;
    private ProgressDialog progressDialog;
    /**
     * Non-null exactly while the inflated mini player is attached to the R.id.n8 container at
     * child index 1.
     */
    private View miniPlayerView;

    static {
        // Process-wide AppCompat switch so vector drawables can be loaded from resources; it runs
        // once when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The lambda forwards all three flags to onAdUnlockResult; register here pairs with unregister
     * in onDestroy, and onPause and onResume pause and resume its listening.
     */
    private void initCover() {
        coverAdHelper = new UnlockAdDialog(this, (unlocked, retry, fromCache) -> OutputActivity.this.onAdUnlockResult(unlocked, retry, fromCache), "OutputCover");
        coverAdHelper.register();
    }

    /**
     * Needs initFragments to have run, because the pager adapter hands out the fragment fields
     * directly and never creates fragments itself.
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.zv));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.pd);
        actionBar.setTitle(R.string.l3);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.p);
        // Pull-to-refresh is turned off; the widget only serves as a spinner driven by reloadData
        // and ListLoadTask.run.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setColorSchemeResources(R.color.i8, R.color.i9, R.color.i_);
        viewPager = (MyViewPager) findViewById(R.id.a4w);
        // The page limit equals the tab count (6), so the ViewPager keeps every page alive and the
        // adapters held in fields stay attached.
        viewPager.setOffscreenPageLimit(this.tabTitles.length);
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int arg0) {
                // Page order here must match tabTitles, currentFragment and the case list in
                // reloadData; an index past 5 yields null.
                switch (arg0) {
                    case 0:
                        return allFragment;
                    case 1:
                        return mp3Fragment;
                    case 2:
                        return aacFragment;
                    case 3:
                        return wavFragment;
                    case 4:
                        return ringtoneFragment;
                    case 5:
                        return alarmFragment;
                    default:
                        return null;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        viewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout) findViewById(R.id.xx);
        tabLayout.setupWithViewPager(this.viewPager);

        // Maps the launch type code to a tab index. For example, 7 selects index 4, and a missing
        // extra defaults to 6, which selects index 0 like any unknown code.
        byte type = getIntent().getByteExtra("xi3kdl2", (byte) 6);
        switch (type) {
            case 3:
                viewPager.setCurrentItem(1);
                break;
            case 4:
                viewPager.setCurrentItem(2);
                break;
            case 5:
                viewPager.setCurrentItem(3);
                break;
            case 6:
            default:
                viewPager.setCurrentItem(0);
                break;
            case 7:
                viewPager.setCurrentItem(4);
                break;
            case 8:
                viewPager.setCurrentItem(5);
                break;
        }
    }

    /**
     * Does nothing once finishing. Only when the first flag is false does it clear the dialog's
     * waiting state and apply the pending name to the tab chosen in showPicker.
     */
    private void onAdUnlockResult(boolean unlocked, boolean retry, boolean fromCache) {
        if (!this.isFinishing()) {
            if (!unlocked) {
                this.coverAdHelper.setWaiting(false);
                this.applyPendingName();
                AnalyticsLogger.logEvent("OutputCover", "SuccessfullyUnlocked_ByAd");
            }
        }
    }

    /**
     * The -1 id marks a plain reload, whereas onTaskFinished passes a real task id. The video flag
     * is sent as 1 or 0, and each call gets its own ListLoadTask, so concurrent loads never share
     * result fields.
     */
    private void loadItems(OutputFileAdapter adapter) {
        ItemLoader.load(new ListLoadTask(this), adapter.getItems(), -1L, adapter.getFileType(), adapter.isVideoMode() ? 1 : 0, this.pendingIds);
    }

    /**
     * Detaches the inflated mini player and then removes every AudioMiniPlayerFragment in a single
     * transaction. The loop creates the transaction lazily, so nothing is committed when none is
     * found.
     */
    private void updateMiniPlayer() {
        if (this.miniPlayerView != null) {
            ViewGroup container = (ViewGroup) this.findViewById(R.id.n8);
            if (container.getChildCount() > 1) {
                container.removeViewAt(1);
            }
            this.miniPlayerView = null;
        }

        FragmentTransaction transaction = null;
        Iterator<Fragment> list = this.getSupportFragmentManager().getFragments().iterator();
        while (true) {
            Fragment f;
            do {
                if (!list.hasNext()) {
                    if (transaction != null) {
                        // commitAllowingStateLoss lets this run from a player callback even after
                        // the activity has saved its state, where a plain commit would throw.
                        transaction.commitAllowingStateLoss();
                    }

                    return;
                }

                f = list.next();
            } while (!(f instanceof AudioMiniPlayerFragment));

            if (transaction == null) {
                transaction = this.getSupportFragmentManager().beginTransaction();
            }

            transaction.remove(f);
        }
    }

    /**
     * Removes only the first bean with that id and returns true. It returns false when the list is
     * null or holds no match, which lets onTaskDeleted chain calls across tabs.
     */
    private boolean removeItemById(OutputFragment ui, long id) {
        List<OutputFileBean> list = ui.adapter.getItems();
        if (list != null) {
            Iterator<OutputFileBean> i = list.iterator();

            while (i.hasNext()) {
                if (i.next().getId() == id) {
                    i.remove();
                    ui.adapter.notifyDataSetChanged();
                    // An emptied list switches the fragment to its empty view, so the tab does not
                    // stay blank.
                    if (list.isEmpty()) {
                        ui.showEmptyView();
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Type code of the tab whose adapter gets the picked name; it is set by showPicker and is 0
     * before that, so applyPendingName does nothing.
     */
    private byte pendingType;
    /**
     * Routes pendingName to the adapter for pendingType; codes outside 3 to 8 are ignored.
     */
    private void applyPendingName() {
        switch (pendingType) {
            case 3:
                mp3Fragment.adapter.applyCover(pendingName);
                break;
            case 4:
                aacFragment.adapter.applyCover(pendingName);
                break;
            case 5:
                wavFragment.adapter.applyCover(pendingName);
                break;
            case 6:
                allFragment.adapter.applyCover(pendingName);
                break;
            case 7:
                ringtoneFragment.adapter.applyCover(pendingName);
                break;
            case 8:
                alarmFragment.adapter.applyCover(pendingName);
                break;
        }
    }

    /**
     * Only play and stop matter here: play attaches the mini player and stop removes it, and the
     * finishing check avoids touching views of a closing page.
     */
    private final BackgroundPlayer.PlayerListener playerListener = new BackgroundPlayer.PlayerListener() {
        @Override
        public void onStop2() {
            if (!OutputActivity.this.isFinishing()) {
                OutputActivity.this.updateMiniPlayer();
            }

        }

        @Override
        public void onPlay() {
            if (!OutputActivity.this.isFinishing()) {
                OutputActivity.this.showMiniPlayerView();
            }

        }

        @Override
        public void onProgress(int playingIndex) {
        }

        @Override
        public void onTrackChanged(PlayListBean p) {
        }

        @Override
        public void onPause2() {
        }
    };

    /**
     * Does nothing while a view is already attached. Otherwise it drops any stale second child
     * first, because addView appends, and the new view must land at index 1, which
     * updateMiniPlayer later removes.
     */
    private void showMiniPlayerView() {
        if (this.miniPlayerView == null) {
            ViewGroup container = (ViewGroup) this.findViewById(R.id.n8);
            if (container.getChildCount() > 1) {
                container.removeViewAt(1);
            }

            this.miniPlayerView = LayoutInflater.from(this).inflate(R.layout.cs, container, false);
            container.addView(this.miniPlayerView);
        }
    }

    private void unregisterPlayerListener() {
        BackgroundPlayer.getInstance().removeListener(this.playerListener);
    }

    /**
     * Syncs the mini player to the current player state before listening, since play or stop
     * events are missed while paused; onPause removes the listener again.
     */
    private void registerPlayerListener() {
        if (BackgroundPlayer.getInstance().getPlayer() == null) {
            this.updateMiniPlayer();
        } else {
            this.showMiniPlayerView();
        }

        BackgroundPlayer.getInstance().addListener(this.playerListener);
    }

    /**
     * -1 means no request is pending; checkPermission sets it to the caller's type only when it
     * actually launches a request.
     */
    private int pendingPermissionType = -1;
    /**
     * Returns true only when the permission is already held. Otherwise it sends the user to
     * settings or requests the permission, and the caller must wait for
     * onRequestPermissionsResult.
     */
    private boolean checkPermission(int type, String permission, int rationale, String prefKey) {
        pendingPermissionType = -1;
        boolean granted = PermissionUtils.isGranted(MyApplication.getContext(), permission);
        if (!granted) {
            // The pref holds 1 once a result for this permission has arrived. For example, on the
            // first ask it reads 0, so the request is made; after a denial where no rationale
            // should be shown, it reads 1 and the settings dialog opens instead.
            boolean firstRequest = Prefs.getInt(prefKey, 0) != 1;
            if (!firstRequest && !this.shouldShowRequestPermissionRationale(permission)) {
                PermissionUtils.openSettingsDialog(this, null, true, rationale);
            } else {
                this.pendingPermissionType = type;
                // The callers pass 2 for contacts and 1 for storage, the same values that
                // onRequestPermissionsResult branches on.
                PermissionUtils.request(this, rationale, true);
            }
        }

        return granted;
    }

    // Running tasks come first, followed by the finished files.
    private ArrayList<OutputFileBean> collectItems() {
        // Only the five typed adapters are read, never All's own list, so All reflects the typed
        // tabs plus the root tasks added below.
        ArrayList<OutputFileBean> sortedItems = new ArrayList<>();
        ArrayList<OutputFileBean> failedItems = new ArrayList<>();
        List<OutputFileBean> items;

        items = mp3Fragment.adapter.getItems();
        if (!items.isEmpty()) {
            for (OutputFileBean item : items) {
                // Beans that are converting or failed go to the task group and all others to the
                // finished group. For example, mp3 holding [done A, converting B] and wav holding
                // [failed C] yields [B, C] then [A].
                if (!item.isConverting() && !item.isFailed()) {
                    sortedItems.add(item);
                } else {
                    failedItems.add(item);
                }
            }
        }

        items = aacFragment.adapter.getItems();
        if (!items.isEmpty()) {
            for (OutputFileBean item : items) {
                if (!item.isConverting() && !item.isFailed()) {
                    sortedItems.add(item);
                } else {
                    failedItems.add(item);
                }
            }
        }

        items = wavFragment.adapter.getItems();
        if (!items.isEmpty()) {
            for (OutputFileBean item : items) {
                if (!item.isConverting() && !item.isFailed()) {
                    sortedItems.add(item);
                } else {
                    failedItems.add(item);
                }
            }
        }

        items = ringtoneFragment.adapter.getItems();
        if (!items.isEmpty()) {
            for (OutputFileBean item : items) {
                if (!item.isConverting() && !item.isFailed()) {
                    sortedItems.add(item);
                } else {
                    failedItems.add(item);
                }
            }
        }

        items = alarmFragment.adapter.getItems();
        if (!items.isEmpty()) {
            for (OutputFileBean item : items) {
                if (!item.isConverting() && !item.isFailed()) {
                    sortedItems.add(item);
                } else {
                    failedItems.add(item);
                }
            }
        }

        // Tasks writing into the output root have no typed tab; All shows them itself.
        failedItems.addAll(ItemLoader.getTasks(0, (byte) 6));
        // Each group is sorted with its own comparator before they are joined, so tasks never mix
        // with files.
        Collections.sort(failedItems, ItemLoader.TASK_COMPARATOR);
        Collections.sort(sortedItems, ItemLoader.FILE_COMPARATOR);

        failedItems.addAll(sortedItems);

        return failedItems;
    }

    private void openContacts() {
        // Uses the contact string stored by pickContact, which also covers the case where this
        // runs later from a permission result.
        ContactsActivity.start(this, selectedContact);
    }

    /**
     * Must run before initViews and reloadData, which read these fields. The boolean argument is
     * false for every tab, and pendingIds starts as TaskManager's set.
     */
    private void initFragments() {
        mp3Fragment = OutputFragment.newInstance(false, (byte) 3);
        aacFragment = OutputFragment.newInstance(false, (byte) 4);
        wavFragment = OutputFragment.newInstance(false, (byte) 5);
        ringtoneFragment = OutputFragment.newInstance(false, (byte) 7);
        alarmFragment = OutputFragment.newInstance(false, (byte) 8);
        allFragment = OutputFragment.newInstance(false, (byte) 6);
        pendingIds = TaskManager.getInstance().getPendingIds();
    }

    /**
     * Pager index to fragment; any index not listed falls back to the All fragment.
     */
    private OutputFragment currentFragment() {
        switch (this.viewPager.getCurrentItem()) {
            case 0:
            default:
                return this.allFragment;
            case 1:
                return this.mp3Fragment;
            case 2:
                return this.aacFragment;
            case 3:
                return this.wavFragment;
            case 4:
                return this.ringtoneFragment;
            case 5:
                return this.alarmFragment;
        }
    }

    /**
     * Null when the activity has no intent or the extra is absent; ListLoadTask uses the list to
     * pre-check ringtone and alarm items.
     */
    private ArrayList<String> getPreselectedPaths() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return null;
        } else {
            return intent.getStringArrayListExtra("a6ob0j4H");
        }
    }

    /**
     * Stores the item first so openContacts has it even when it opens later from a permission
     * result. Storage is checked only after contacts is granted, and either missing grant defers
     * the flow to onRequestPermissionsResult.
     */
    public void pickContact(String item) {
        selectedContact = item;
        if (this.checkPermission(1, "android.permission.READ_CONTACTS", 2, "firstRequestReadContactsPermission")) {
            if (this.checkPermission(1, PermissionUtils.getStoragePermission(), 1, "firstRequestStoragePermission")) {
                this.openContacts();
            }
        }
    }

    /**
     * The type is recorded before showing because the name arrives later through onPicked. The
     * helper is created lazily once and reused, and onActivityResult forwards results to it.
     */
    public void showPicker(byte type) {
        this.pendingType = type;
        if (this.pickerHelper == null) {
            this.pickerHelper = new PickerHelper(this, this);
        }

        this.pickerHelper.show();
    }

    /**
     * Type code to fragment; any code outside 3, 4, 5, 7 and 8 goes to All.
     */
    private OutputFragment fragmentForType(byte type) {
        switch (type) {
            case 3:
                return this.mp3Fragment;
            case 4:
                return this.aacFragment;
            case 5:
                return this.wavFragment;
            case 6:
            default:
                return this.allFragment;
            case 7:
                return this.ringtoneFragment;
            case 8:
                return this.alarmFragment;
        }
    }

    /**
     * Starts the spinner, which only stops when ListLoadTask.run delivers the list of the visible
     * tab.
     */
    public void reloadData() {
        swipeRefresh.setRefreshing(true);

        int PRELOAD_COUNT = 0;
        ArrayList<OutputFileBean> allItems = new ArrayList<>();
        // A count of 0 is passed here, so the seed lists are whatever getTasks returns for that
        // argument; only the mp3, aac and wav tabs are seeded, while ringtone and alarm wait for
        // their loads.
        ArrayList<OutputFileBean> mp3Files = ItemLoader.getTasks(PRELOAD_COUNT, (byte) 3);
        ArrayList<OutputFileBean> aacFiles = ItemLoader.getTasks(PRELOAD_COUNT, (byte) 4);
        ArrayList<OutputFileBean> wavFiles = ItemLoader.getTasks(PRELOAD_COUNT, (byte) 5);

        TaskManager.getInstance().addListener(this);

        if (!mp3Files.isEmpty()) {
            mp3Fragment.adapter.setItems(mp3Files);
            allItems.addAll(mp3Files);
        }

        if (!aacFiles.isEmpty()) {
            aacFragment.adapter.setItems(aacFiles);
            allItems.addAll(aacFiles);
        }

        if (!wavFiles.isEmpty()) {
            wavFragment.adapter.setItems(wavFiles);
            allItems.addAll(wavFiles);
        }

        // All is seeded with the typed task lists joined and sorted by the task comparator, so it
        // is not empty while the loads run.
        if (!allItems.isEmpty()) {
            Collections.sort(allItems, ItemLoader.TASK_COMPARATOR);
            allFragment.adapter.setItems(allItems);
        }

        // The visible tab is loaded first.
        switch (this.viewPager.getCurrentItem()) {
            // After the visible tab come the remaining typed tabs, each order still covering all
            // five.
            case 1:
                this.loadItems(this.mp3Fragment.adapter);
                this.loadItems(this.aacFragment.adapter);
                this.loadItems(this.wavFragment.adapter);
                this.loadItems(this.ringtoneFragment.adapter);
                this.loadItems(this.alarmFragment.adapter);
                break;
            case 2:
                this.loadItems(this.aacFragment.adapter);
                this.loadItems(this.mp3Fragment.adapter);
                this.loadItems(this.wavFragment.adapter);
                this.loadItems(this.ringtoneFragment.adapter);
                this.loadItems(this.alarmFragment.adapter);
                break;
            case 3:
                this.loadItems(this.wavFragment.adapter);
                this.loadItems(this.ringtoneFragment.adapter);
                this.loadItems(this.aacFragment.adapter);
                this.loadItems(this.mp3Fragment.adapter);
                this.loadItems(this.alarmFragment.adapter);
                break;
            case 4:
                this.loadItems(this.ringtoneFragment.adapter);
                this.loadItems(this.alarmFragment.adapter);
                this.loadItems(this.wavFragment.adapter);
                this.loadItems(this.aacFragment.adapter);
                this.loadItems(this.mp3Fragment.adapter);
                break;
            case 5:
                this.loadItems(this.alarmFragment.adapter);
                this.loadItems(this.ringtoneFragment.adapter);
                this.loadItems(this.wavFragment.adapter);
                this.loadItems(this.aacFragment.adapter);
                this.loadItems(this.mp3Fragment.adapter);
                break;
            default:
                this.loadItems(this.mp3Fragment.adapter);
                this.loadItems(this.aacFragment.adapter);
                this.loadItems(this.wavFragment.adapter);
                this.loadItems(this.ringtoneFragment.adapter);
                this.loadItems(this.alarmFragment.adapter);
        }

        // All is queued last; its run() rebuilds the list from the typed adapters via
        // collectItems, so it picks up whatever they hold at that moment.
        this.loadItems(this.allFragment.adapter);
    }

    /**
     * Built when the activity object is constructed, using the application instance; the array
     * order defines the tab indices used everywhere else.
     */
    private final String[] tabTitles = new String[]{MyApplication.getInstance().getString(R.string.aa), MyApplication.getInstance().getString(R.string.an), MyApplication.getInstance().getString(R.string.aq), MyApplication.getInstance().getString(R.string.ar), MyApplication.getInstance().getString(R.string.pi), MyApplication.getInstance().getString(R.string.gs)};

    /**
     * outputCategoryType is the type code that initViews maps to the first tab, and
     * selectedOutputList lists paths to pre-check in ringtone and alarm lists.
     */
    public static void start(Context context, boolean showAdOnLaunch, byte outputCategoryType, ArrayList<String> selectedOutputList) {
        Intent intent = new Intent(context, OutputActivity.class);
        intent.putExtra("c4oC2jeH", showAdOnLaunch);
        intent.putExtra("xi3kdl2", outputCategoryType);
        intent.putStringArrayListExtra("a6ob0j4H", selectedOutputList);
        context.startActivity(intent);
    }

    public void showProgress(int msgId, boolean showDots) {
        if (isFinishing()) {
            return;
        }

        // Created once, non-cancelable and indeterminate, then reused for each call with a new
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        String message = getString(msgId);
        if (showDots) {
            // For example, a message string "Saving" becomes "Saving..." when showDots is true.
            message = message + "...";
        }
        progressDialog.setMessage(message);

        progressDialog.show();
    }

    public void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * The typed tabs and All share the same bean objects, so a change made on one side is redrawn
     * on the other: code 6 refreshes the five typed adapters and any other code refreshes only
     * All.
     */
    public void refreshAdapters(byte order) {
        if (order != 6) {
            if (allFragment != null) {
                allFragment.adapter.notifyDataSetChanged();
            }
        } else {
            if (this.mp3Fragment != null) {
                this.mp3Fragment.adapter.notifyDataSetChanged();
            }

            if (this.aacFragment != null) {
                this.aacFragment.adapter.notifyDataSetChanged();
            }

            if (this.wavFragment != null) {
                this.wavFragment.adapter.notifyDataSetChanged();
            }

            if (this.ringtoneFragment != null) {
                this.ringtoneFragment.adapter.notifyDataSetChanged();
            }

            if (this.alarmFragment != null) {
                this.alarmFragment.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set by onPicked and consumed by applyPendingName once the unlock succeeds or is not needed.
     */
    private String pendingName;

    @Override
    public void onPicked(String name) {
        pendingName = name;

        // Without an unlock the name waits for onAdUnlockResult or onUnlockResult; if the helper
        // is null, the name is only stored.
        if (adUnlockPending)
            applyPendingName();
        else if (coverAdHelper != null)
            coverAdHelper.requestAd("OutputCover");
    }

    /**
     * Does nothing when the set is null or empty or the path is empty; after removing the path,
     * the opposite side's adapters are redrawn per refreshAdapters.
     */
    public void removeFromSelection(String path, byte type) {
        if (this.pendingIds != null && this.pendingIds.size() > 0) {
            if (!TextUtils.isEmpty(path)) {
                this.pendingIds.remove(path);
                this.refreshAdapters(type);
            }
        }
    }

    /**
     * Holds the activity only weakly, so a slow load does not keep a closed page in memory.
     * onLoaded stores the result and posts this object, and run() then applies it.
     */
    private static class ListLoadTask implements ItemLoader.Callback, Runnable {

        private WeakReference<OutputActivity> activityRef;
        /**
         * Type and items are carried from onLoaded to run(); each task serves one load, so no
         * other result can overwrite them.
         */
        private byte categoryType;
        private List<OutputFileBean> loadedItems;

        private ListLoadTask(OutputActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoaded(List<OutputFileBean> items, byte type) {
            if (activityRef.get() != null) {
                this.categoryType = type;
                this.loadedItems = items;
                List<String> paths = activityRef.get().getPreselectedPaths();
                // Pre-checking applies only to ringtone (7) and alarm (8) lists and needs an exact
                // path match.
                if ((categoryType == 7 || categoryType == 8) && paths != null && paths.size() > 0 && loadedItems != null && loadedItems.size() > 0) {
                    for (OutputFileBean outputItem : loadedItems) {
                        if (paths.contains(outputItem.getPath())) {
                            outputItem.setChecked(true);
                        }
                    }
                }
                // The result is handed to run() through MyApplication.post. run() checks the activity
                // again because it may have finished meanwhile.
                MyApplication.getInstance().post(this);
            }
        }

        @Override
        public void run() {
            OutputActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The target fragment comes from the reported type, not from the adapter that started
            // the load.
            OutputFragment ui = activity.fragmentForType(this.categoryType);
            ArrayList<OutputFileBean> items = null;

            // For All the base list is collectItems; for a typed tab it is getTasks with the
            // loaded count. Either way the loaded files are appended after the tasks, so for
            // example two tasks and three files give [task, task, file, file, file].
            if (this.categoryType == 6) {
                items = activity.collectItems();
            } else {
                int count = loadedItems == null ? 0 : loadedItems.size();
                items = ItemLoader.getTasks(count, this.categoryType);
            }

            if (loadedItems != null) {
                items.addAll(loadedItems);
            }

            ui.adapter.setItems(items);
            if (items.isEmpty()) {
                ui.showEmptyView();
            } else {
                ui.hideEmptyView();
            }
            // Only the visible tab refreshes the menu and stops the spinner, since the menu
            // reflects the current adapter.
            if (ui == activity.currentFragment()) {
                activity.invalidateOptionsMenu();
                activity.swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Rebuilds the typed list as fresh tasks followed by the old non-task beans, dropping the old
     * task entries so they are not duplicated, and then rebuilds All from the typed adapters.
     */
    @Override
    public void onTasksChanged(TaskManager.Item item) {
        if (isFinishing() || item == null)
            return;
        OutputFragment ui = this.fragmentForType(item.getType());
        OutputFileAdapter adapter = ui.adapter;
        List<OutputFileBean> items = adapter.getItems();
        ArrayList<OutputFileBean> newItems = ItemLoader.getTasks(items.size(), item.getType());

        for (OutputFileBean oldItem : items) {
            if (!oldItem.isTask()) {
                newItems.add(oldItem);
            }
        }

        adapter.setItems(newItems);
        ArrayList<OutputFileBean> list = collectItems();
        allFragment.adapter.setItems(list);
    }

    @Override
    public void onTaskFinished(TaskManager.Item item, boolean isNewer, int progress) {
        if (isFinishing() || item == null) {
            return;
        }

        // While resumed, finished paths accumulate in the set; if the page is not resumed or has
        // no set, a new set holding only this path replaces it.
        if (!TextUtils.isEmpty(item.getOutputPath())) {
            if (!this.resumed || this.pendingIds == null) {
                this.pendingIds = new LinkedHashSet<>();
            }

            this.pendingIds.add(item.getOutputPath());
        }

        OutputFragment ui = fragmentForType(item.getType());
        OutputFileAdapter adapter = ui.adapter;
        // The typed tab loads with the task's own type and flag, and All with its adapter's
        // settings; both pass the finished task's id.
        ItemLoader.load(new ListLoadTask(this), adapter.getItems(), item.getId(), item.getType(), item.getLoadFlag(), this.pendingIds);
        adapter = this.allFragment.adapter;
        ItemLoader.load(new ListLoadTask(this), adapter.getItems(), item.getId(), adapter.getFileType(), adapter.isVideoMode() ? 1 : 0, this.pendingIds);
    }

    @Override
    public void onTaskProgress(TaskManager.Item item) {
        if (!isFinishing() && item != null) {
            OutputFragment ui = fragmentForType(item.getType());
            // Both the typed tab and All receive TaskManager's current task rather than the item
            // passed in.
            ui.adapter.setConversionTask(TaskManager.getInstance().getCurrentTask());

            allFragment.adapter.setConversionTask(TaskManager.getInstance().getCurrentTask());
        }

    }

    @Override
    protected void onUnlockResult(boolean success) {
        // Applies the pending name only on success, after the base class handles the result.
        super.onUnlockResult(success);
        if (success)
            applyPendingName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker always sees the result. The adapters are then tried in order, the first one
        // returning true consumes it, and super runs only when none does.
        if (this.pickerHelper != null)
            this.pickerHelper.onActivityResult(requestCode, resultCode, data);
        if (this.mp3Fragment.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (this.aacFragment.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (this.wavFragment.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (this.ringtoneFragment.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (this.alarmFragment.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (this.allFragment.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onTaskDeleted(long id, String path) {
        // All is always searched since it holds the same beans as the typed tabs; the typed tabs
        // are tried in order, stopping at the first that removes the id.
        this.removeItemById(this.allFragment, id);
        if (!this.removeItemById(this.mp3Fragment, id) && !this.removeItemById(this.aacFragment, id) && !this.removeItemById(this.wavFragment, id) && !this.removeItemById(this.ringtoneFragment, id)) {
            this.removeItemById(this.alarmFragment, id);
        }

    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode in the first adapter that has it, checking typed tabs
        // before All; only when none is selecting does the page close.
        if (this.mp3Fragment.adapter.isSelectionMode()) {
            this.mp3Fragment.adapter.stopSelection();
        } else if (this.aacFragment.adapter.isSelectionMode()) {
            this.aacFragment.adapter.stopSelection();
        } else if (this.wavFragment.adapter.isSelectionMode()) {
            this.wavFragment.adapter.stopSelection();
        } else if (this.ringtoneFragment.adapter.isSelectionMode()) {
            this.ringtoneFragment.adapter.stopSelection();
        } else if (this.alarmFragment.adapter.isSelectionMode()) {
            this.alarmFragment.adapter.stopSelection();
        } else if (this.allFragment.adapter.isSelectionMode()) {
            this.allFragment.adapter.stopSelection();
        } else {
            // The main screen is started when the intent's boolean extra is set or the base
            // activity count is at most one, so closing the page does not leave the app without a
            // screen.
            if (this.getIntent().getBooleanExtra("c7N1Ajey", false) || BaseActivity.activityCount <= 1) {
                this.startActivity(new Intent(this, NewMainActivity.class).setFlags(268468224));
            }

            TaskManager.getInstance().onOutputPageClosed();
            this.finish();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryChanged(RingtoneSetEvent event) {
        // Categories 0, 1 and 2 map to event labels; -1 and any other value log nothing.
        if (!this.isFinishing() && event.getCategory() != -1) {
            String category = "";
            if (event.getCategory() == 0) {
                category = "SetAs_Ringtones";
            } else if (event.getCategory() == 1) {
                category = "SetAs_Alarm";
            } else if (event.getCategory() == 2) {
                category = "SetAs_Notification";
            }

            if (!TextUtils.isEmpty(category)) {
                AnalyticsLogger.logEvent("OutputFolder", category);
            }

        }
    }

    /**
     * Empty until pickContact stores the chosen item.
     */
    private String selectedContact = "";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverTagChanged(CoverTagEvent event) {
        // Searches only the visible tab and updates the first bean with that path. Because beans
        // are shared, refreshAdapters then redraws the other side; on the mp3 tab, for example,
        // type 3 refreshes All.
        if (!this.isFinishing() && !TextUtils.isEmpty(event.path)) {
            OutputFragment ui = this.currentFragment();
            List<OutputFileBean> items = ui.adapter.getItems();
            if (items != null && items.size() != 0) {
                for (int i = 0; i < items.size(); ++i) {
                    OutputFileBean item = items.get(i);
                    if (event.path.equals(item.getPath())) {
                        item.setTitle(event.title);
                        item.setArtist(event.artist);
                        item.setAlbum(event.album);
                        item.setGenre(event.genre);
                        item.setYear(event.year);
                        item.setTrack(event.track);
                        item.setCoverPath(event.coverPath);
                        if (event.refresh) {
                            ui.adapter.notifyDataSetChanged();
                            this.refreshAdapters(ui.adapter.getFileType());
                        }

                        return;
                    }
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverTagChanged(ReloadEvent event) {
        if (!this.isFinishing()) {
            this.reloadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        // The check avoids a second register call, which EventBus rejects with an exception for an
        // already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: fragments, then views (the pager needs the fragments), then reloadData
        // (which reads the pager's current item and the adapters).
        initFragments();
        initViews();
        this.reloadData();
        initBanner();
        this.initCover();
        // The preload only warms the ad that the delayed runnable in onResume shows, and it is
        // skipped when adRemoved is set.
        this.showAdOnLaunch = getIntent().getBooleanExtra("c4oC2jeH", false);
        if (showAdOnLaunch && !adRemoved) {
            AdManager.getInstance().preload();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.g, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this TaskManager listener, the path set, the unlock helper registration and the
        // event subscription, each registered earlier in the page's life.
        TaskManager.getInstance().removeListener(this);
        if (this.pendingIds != null) {
            this.pendingIds.clear();
        }
        if (coverAdHelper != null)
            coverAdHelper.unregister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.isFinishing()) {
            return false;
        } else {
            // Each action applies to the visible tab's adapter; selecting starts selection only
            // when it is not already active.
            OutputFileAdapter adapter = this.currentFragment().adapter;
            switch (item.getItemId()) {
                case R.id.fs:
                    AnalyticsLogger.logEvent("OutputFolder", "Menu/Delete");
                    adapter.confirmDeleteSelected();
                    return true;
                case R.id.r_:
                    if (!adapter.isSelectionMode()) {
                        adapter.startSelection(null);
                    }

                    return true;
                case R.id.w8:
                    AnalyticsLogger.logEvent("OutputFolder", "Menu/Share");
                    adapter.shareSelected();
                    return true;
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The menu groups depend on the current adapter's count and selection state, so they are
        // recomputed on each page change.
        this.invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this makes a later onTaskFinished start a new pendingIds set.
        this.resumed = false;
        if (coverAdHelper != null)
            coverAdHelper.pauseListening();
        Prefs.putInt("S74X0PrD", 0);
        // When finishing, the pending delayed ad is cancelled and the ad is shown directly
        // instead, and the path set is cleared.
        if (this.isFinishing()) {
            MyApplication.getInstance().removeCallbacks(this.showAdRunnable);
            AnalyticsUtils.showAd(this, "Show/Output");
            if (this.pendingIds != null) {
                this.pendingIds.clear();
            }
        }

        this.unregisterPlayerListener();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.isFinishing()) {
            return true;
        } else {
            OutputFileAdapter adapter = this.currentFragment().adapter;
            // Three states: an empty list hides both groups, selection mode shows only R.id.iz,
            // and otherwise only R.id.iy is shown.
            if (adapter.getTotalCount() <= 0) {
                menu.setGroupVisible(R.id.iy, false);
                menu.setGroupVisible(R.id.iz, false);
            } else if (adapter.isSelectionMode()) {
                menu.setGroupVisible(R.id.iy, false);
                menu.setGroupVisible(R.id.iz, true);
            } else {
                menu.setGroupVisible(R.id.iy, true);
                menu.setGroupVisible(R.id.iz, false);
            }

            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isFinishing())
            return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch marks its permission as asked, which makes a later denial in checkPermission
        // go to the settings dialog.
        if (requestCode == 1) {
            Prefs.putInt("firstRequestStoragePermission", 1);
            if (PermissionUtils.allGranted(grantResults) && this.pendingPermissionType == 1) {
                this.openContacts();
            }
        } else if (requestCode == 2) {
            Prefs.putInt("firstRequestReadContactsPermission", 1);
            // After contacts is granted, storage is checked next, which may start a second request
            // that ends in the requestCode 1 branch.
            if (PermissionUtils.allGranted(grantResults)
                    && this.checkPermission(1, PermissionUtils.getStoragePermission(), 1, "firstRequestStoragePermission")) {
                this.openContacts();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        this.adUnlockPending = Prefs.getBoolean("kmgJSgyY", false);
        if (this.coverAdHelper != null) {
            this.coverAdHelper.resumeListening();
        }

        // The runnable is made and posted once, 500 ms after the first resume, and it checks
        // isFinishing again before showing the ad.
        if (this.showAdOnLaunch && this.showAdRunnable == null) {
            this.showAdRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!OutputActivity.this.isFinishing()) {
                        AnalyticsUtils.showAd(OutputActivity.this, "Show/Output");
                    }

                }
            };
            MyApplication.getInstance().postDelayed(this.showAdRunnable, 500L);
        }

        this.registerPlayerListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsLogger.logEvent("OutputFolder", "OutputPage_Show");
        // Each time the page becomes visible, all notifications this app has posted are cancelled.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

    }

    /**
     * The title is formatted with the selected count. The tabs are hidden and swiping is locked so
     * the selection stays in one tab until showNormalMode undoes it.
     */
    public void showSelectionMode(int size) {
        if (!this.isFinishing()) {
            this.actionBar.setHomeAsUpIndicator(R.drawable.hd);
            this.actionBar.setTitle(this.getString(R.string.jy, new Object[]{String.valueOf(size)}));
            this.invalidateOptionsMenu();
            DisplayUtils.setVisible(this.tabLayout, false);
            this.viewPager.setSlideEnable(false);
        }
    }

    public void showNormalMode() {
        if (!this.isFinishing()) {
            this.actionBar.setHomeAsUpIndicator(R.drawable.j4);
            this.actionBar.setTitle(R.string.l3);
            this.invalidateOptionsMenu();
            DisplayUtils.setVisible(this.tabLayout, true);
            this.viewPager.setSlideEnable(true);
        }
    }
}
