/*
 * Shows the saved segments of an audio split in a RecyclerView and routes the actions taken on
 * them. onCreate builds the toolbar and list, registers on EventBus and, when the intent carries a
 * positive split id, hands loading to a SplitLoadTask on BackgroundExecutor. EventBus events on
 * the main thread either patch the tags of one segment or reload the whole list, and onDestroy
 * ends that subscription. Activity results are passed on by request code to activityResultHandler,
 * saveHelper and pickerHelper. The permission results chain the contacts and storage requests so
 * that ContactsActivity opens with pendingPath only after a grant.
 */
package com.torsavia.videotomp3.split;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.faq.FAQActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.ActivityResultHandler;
import unnamed.AudioSegment;
import unnamed.BackgroundExecutor;
import unnamed.CoverTagEvent;
import unnamed.DialogConfirmListener;
import unnamed.DisplayUtils;
import unnamed.AnalyticsLogger;
import unnamed.ExportCallback;
import unnamed.PermissionUtils;
import unnamed.CoverSaveTask;
import unnamed.Prefs;
import unnamed.SaveHelper;
import unnamed.SegmentExportListener;
import unnamed.SplitListUpdatedEvent;
import unnamed.SplitLoadRequest;
import unnamed.SplitLoadTask;
import unnamed.SplitSaveAdapter;

public class AudioSplitSaveActivity extends BaseActivity implements SegmentExportListener {
    public SaveHelper saveHelper;
    public ProgressDialog progressDialog;
    public SplitSaveAdapter adapter;
    /**
     * Segments shown in the list; exportSegment reads the one at selectedIndex and
     * onCoverTagChanged patches entries in place, and both return early when it is null.
     */
    public ArrayList<AudioSegment> splitItems;
    public ArrayList<String> filePaths;
    public int splitId, extraCount;
    public ActivityResultHandler activityResultHandler;
    public static final int NONE = 0;
    /**
     * Set to -1 each time requestPermissionIfNeeded runs and to 1 only when it actually shows the
     * system request; a storage result opens ContactsActivity only while it is 1.
     */
    public int pendingPermissionRequest;
    /**
     * Kept so that a result with request code 1001 reaches the CoverSaveTask that exportSegment
     * started.
     */
    public CoverSaveTask pickerHelper;
    public String pendingPath = "";
    /**
     * Index into splitItems used by exportSegment; a negative or too large value makes the export
     * do nothing.
     */
    public int selectedIndex;

    /**
     * Starts an asynchronous reload of the split list; the request holds the activity only through
     * a WeakReference, so the running task does not keep a finished activity from being collected.
     */
    public final void loadAudioSplit() {
        final SplitLoadRequest splitLoadRequest = new SplitLoadRequest(0);
        splitLoadRequest.activityRef = new WeakReference<>(this);
        BackgroundExecutor.executor.execute(new SplitLoadTask(this, "/AudioSplit", null, splitLoadRequest, 4));
    }

    /**
     * Every result goes to activityResultHandler first. Then 52133 goes to
     * saveHelper.onSaveResult, 52131 goes to saveHelper's resultHandler with the intent, and 1001
     * goes to pickerHelper, each skipped when its target is null.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (this.activityResultHandler != null) {
            this.activityResultHandler.handleActivityResult(requestCode, resultCode, intent);
        }
        if ((requestCode == 52131 || requestCode == 52133) && this.saveHelper != null) {
            if (requestCode == 52133) {
                this.saveHelper.onSaveResult(this, resultCode);
            }
            else if (this.saveHelper.resultHandler != null) {
                this.saveHelper.resultHandler.handleResult(intent, resultCode);
            }
        }
        if (requestCode == 1001 && this.pickerHelper != null) {
            this.pickerHelper.onResult(this, resultCode);
        }
    }

    /**
     * Copies cover art and tag fields into the first segment with the event's path, dropping
     * events that arrive while finishing or that carry an empty path. The adapter is redrawn only
     * when the event sets refresh, so an update without it changes the data but not the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverTagChanged(final CoverTagEvent coverTagEvent) {
        if (this.isFinishing() || TextUtils.isEmpty(coverTagEvent.path)) {
            return;
        }
        if (this.splitItems != null && this.splitItems.size() != 0) {
            for (int i = 0; i < this.splitItems.size(); ++i) {
                final AudioSegment audioSegment = this.splitItems.get(i);
                if (coverTagEvent.path.equals(audioSegment.path)) {
                    audioSegment.coverPath = coverTagEvent.coverPath;
                    audioSegment.title = coverTagEvent.title;
                    audioSegment.artist = coverTagEvent.artist;
                    audioSegment.album = coverTagEvent.album;
                    audioSegment.genre = coverTagEvent.genre;
                    audioSegment.year = coverTagEvent.year;
                    if (coverTagEvent.refresh) {
                        this.adapter.refresh();
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * A missing split id reads as 0 and skips loading, and filePaths is null when its extra is
     * absent.
     */
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // UI initialization
        this.setContentView(R.layout.activity_split_save);
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_050506));
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
        this.adapter = new SplitSaveAdapter(this, this);

        {
            RecyclerView rv = this.findViewById(R.id.recycler_view);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setAdapter(this.adapter);
        }

        this.splitId = this.getIntent().getIntExtra("fb8imr1a", 0);
        this.filePaths = this.getIntent().getStringArrayListExtra("fb8imr1p");
        if (this.splitId > 0) {
            this.loadAudioSplit();
        }

        AnalyticsLogger.report();
    }

    /**
     * The FAQ item uses a custom action view, so its clicks are wired to that view directly; its
     * dot is hidden (8 is View.GONE) once the flag stored on opening the FAQ is true.
     */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_finish, menu);
        final MenuItem item = menu.findItem(R.id.go_faq);
        if (item != null && item.getActionView() != null) {
            item.getActionView().setOnClickListener(new DialogConfirmListener(3, this, item));
            if (item.getActionView().findViewById(R.id.iv_dot) != null && Prefs.getBoolean("7ujki5", false)) {
                item.getActionView().findViewById(R.id.iv_dot).setVisibility(8);
            }
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every branch reports the item as handled, including unknown ids.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.go_home: {
                DisplayUtils.backToHome(this, false, true);
                this.finish();
                return true;
            }
            case R.id.go_output: {
                final Intent intent = new Intent(this, OutputActivity.class);
                // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so the output
                // screen starts in a fresh task with the old back stack cleared.
                intent.setFlags(268468224);
                intent.putExtra("c7N1Ajey", true);
                this.startActivity(intent);
                this.finish();
                return true;
            }
            case R.id.go_faq: {
                // Storing the flag keeps the dot hidden on later menus, and the next line hides it
                // now without rebuilding the menu.
                Prefs.putBoolean("7ujki5", true);
                menuItem.getActionView().findViewById(R.id.iv_dot).setVisibility(8);
                FAQActivity.start(this, 0);
                return true;
            }
            default: {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns at once while finishing. Code 1 is the storage request and opens ContactsActivity
     * only if every permission was granted and pendingPermissionRequest is 1. Code 2 is the
     * contacts request; when granted it goes on to storage and opens ContactsActivity at once only
     * if storage is already held.
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (this.isFinishing()) return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Marks storage as asked once, so requestPermissionIfNeeded later opens the settings
            // dialog instead unless a rationale is due.
            Prefs.putInt(1, "firstRequestStoragePermission");
            if (!PermissionUtils.allGranted(grantResults)
                    || this.pendingPermissionRequest != 1) {
                return;
            }
        } else if (requestCode == 2) {
            Prefs.putInt(1, "firstRequestReadContactsPermission");
            if (!PermissionUtils.allGranted(grantResults)
                    || !this.requestPermissionIfNeeded(1, PermissionUtils.getStoragePermission(), "firstRequestStoragePermission")) {
                return;
            }
        } else {
            return;
        }
        ContactsActivity.start(this, this.pendingPath);
    }

    /**
     * Empty names and an invalid selection do nothing; the CoverSaveTask is kept in pickerHelper
     * so its activity result can be routed back to it.
     */
    @Override
    public final void exportSegment(final String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (this.splitItems == null || this.selectedIndex < 0 || this.selectedIndex >= this.splitItems.size()) {
            return;
        }

        final AudioSegment segment = this.splitItems.get(this.selectedIndex);
        this.pickerHelper = new CoverSaveTask(segment.path, 9, new ExportCallback(this, name, false));
        this.pickerHelper.start(this, name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverTagChanged(final SplitListUpdatedEvent splitListUpdatedEvent) {
        if (this.isFinishing()) {
            return;
        }
        this.loadAudioSplit();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows the system
     * request when this is the first ask or a rationale is due, setting pendingPermissionRequest
     * to 1, or opens the settings dialog; both of these return false. Example: contacts granted
     * and storage never asked, so the request goes out with code 1 and its later result opens
     * ContactsActivity.
     */
    public final boolean requestPermissionIfNeeded(final int requestCode, final String permission, final String prefKey) {
        this.pendingPermissionRequest = -1;
        final boolean hasPermission = PermissionUtils.isGranted(MyApplication.getAppContext(), permission);
        if (!hasPermission) {
            // First request, or the system still shows the rationale: ask directly
            if (Prefs.getInt(prefKey, 0) != 1 || shouldShowRequestPermissionRationale(permission)) {
                this.pendingPermissionRequest = 1;
                PermissionUtils.request(this, requestCode, true);
                return hasPermission;
            }
            PermissionUtils.openSettingsDialog(this, null, true, requestCode);
        }
        return hasPermission;
    }
}
