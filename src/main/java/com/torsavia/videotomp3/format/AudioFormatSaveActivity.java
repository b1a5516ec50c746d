/*
 * Shows the progress and results of the audio conversion tasks listed in openedFor, one row per
 * task, and switches to a saved state when none is still processing. loadConvertedItems builds the
 * rows by checking each task against TaskManager's queue and current task, and it applies results
 * for tasks that have already ended. After that, TaskManager callbacks update rows by media id:
 * onItemConverted marks a start, onConvertUpdate passes progress, and onConvertResult swaps in the
 * saved file. The page also hosts a native ad in adContainer and an OutputCover ad that gates
 * loadCover unless the adsRemoved preference is set, and EventBus tag events edit row metadata in
 * place.
 */
package com.torsavia.videotomp3.format;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.faq.FAQActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.PermissionUtils;
import unnamed.ActivityResultHelper;
import unnamed.AdLoader;
import unnamed.AdLoadCallback;
import unnamed.AdHelper;
import unnamed.NativeAdCallback;
import unnamed.AnalyticsLogger;
import unnamed.DisplayUtils;
import unnamed.CoverTagEvent;
import unnamed.SettingsChangedEvent;
import unnamed.CoverListener;
import unnamed.ClickListener;
import unnamed.AudioItem;
import unnamed.SaveResultHandler;
import unnamed.Prefs;
import unnamed.AudioFileLoader;
import unnamed.ConvertTask;
import unnamed.DialogConfirmListener;
import unnamed.AudioComparator;
import unnamed.CoverEvent;
import unnamed.DialogClickListener;
import unnamed.OutputPathListener;
import unnamed.NativeAd;
import unnamed.InterstitialManager;
import unnamed.AdManager;
import unnamed.ConvertProgressListener;
import unnamed.AudioPathProvider;
import unnamed.AudioAdapter;
import unnamed.ConvertEvent;
import unnamed.PermissionCallback;
import unnamed.ConvertStateListener;
import unnamed.TaskManager;
import unnamed.TaskCallback;
import unnamed.FfmpegAudioHelper;

public class AudioFormatSaveActivity extends BaseActivity implements OutputPathListener, ConvertProgressListener, ConvertStateListener {
    /** The tasks the converter queued for this page, set before it opens. */
    public static ArrayList openedFor = new ArrayList();
    /**
     * Path passed to ContactsActivity.start once a storage or contacts permission result comes
     * back granted.
     */
    public String pendingPath = "";
    /**
     * Becomes true when every row has ended, or when the only row fails; it selects the menu and
     * the behaviour of the home button.
     */
    public boolean finished;
    public AudioAdapter adapter;
    /**
     * Rows shown by the adapter, sorted by loadConvertedItems; onConvertResult replaces single
     * entries and onAudioRemoved deletes them, always matching by media id.
     */
    public ArrayList items;
    /**
     * Index into items of the row that loadCover works on.
     */
    public int selectedIndex;
    public View backgroundConvertView;
    public ProgressDialog progressDialog;
    /**
     * Last task started by loadCover, kept so a result for request 1001 can be routed back to it.
     */
    public ConvertTask coverHandler;
    public ViewGroup adContainer;
    /**
     * Cached copy of the stored preference; when true, loadCover runs straight away instead of
     * showing outputCoverAd.
     */
    public boolean adsRemoved;
    public String coverPath;
    public NativeAd nativeAd;
    public AdLoader outputCoverAd;
    public SaveResultHandler activityResultListener;
    public ActivityResultHelper activityResultHandler;

    public static final int REQUEST_NONE = 0;
    /**
     * Set to -1 at the start of requestPermissionIfNeeded and to 1 only when a system request was
     * made; for request code 1 the contacts page opens only when it is 1.
     */
    public int pendingPermissionRequest;
    public PermissionCallback permissionHandler;
    /**
     * Ensures onStart sets up the native ad only once per visible period; onStop and
     * onSettingsChanged clear it.
     */
    public boolean adShown = false;

    /**
     * One shared instance, so removeListener in onDestroy removes the same object that onCreate
     * added.
     */
    public final AdLoadCallback<NativeAd> adListener = new NativeAdCallback(this, 0);

    /**
     * Any cover event rebuilds the whole list from openedFor and the task manager's current state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverTagChanged(CoverEvent event) {
        if (!isFinishing()) {
            loadConvertedItems();
        }
    }

    /**
     * Copies the new tags onto the first row whose source path equals event.path and stops there;
     * it redraws only when event.refresh is set, and an empty path or empty list changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverTagChanged(CoverTagEvent event) {
        if (!isFinishing() && !TextUtils.isEmpty(event.path)) {
            ArrayList items = this.items;
            if (items != null && items.size() != 0) {
                for (int i = 0; i < this.items.size(); i++) {
                    AudioItem item = (AudioItem) this.items.get(i);
                    if (event.path.equals(item.path)) {
                        item.title = event.title;
                        item.artist = event.artist;
                        item.album = event.album;
                        item.genre = event.genre;
                        item.year = event.year;
                        item.track = event.track;
                        if (event.refresh) {
                            adapter.refreshAll();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Makes a row from a task bean; the name is the last path segment, so "/a/b/song.mp3" gives
     * "song.mp3", and only AudioPathProvider beans get info parsed from their audio path.
     */
    public static AudioItem toListItem(BaseMediaBean baseMediaBean) {
        File file = new File(baseMediaBean.path);
        AudioItem item = new AudioItem();
        item.path = baseMediaBean.path;
        item.name = file.getName();
        if (baseMediaBean instanceof AudioPathProvider) {
            item.info = FfmpegAudioHelper.parseKeyValues(((AudioPathProvider) baseMediaBean).getAudioPath());
        }
        item.id = baseMediaBean.id;
        return item;
    }

    /**
     * Rebuilds the list from the tasks the page was opened for: waiting ones are in the queue, the
     * converting one is the current task, and those that already ended get their result here.
     */
    public final void loadConvertedItems() {
        LinkedList baseAudioBeans = TaskManager.getInstance().queue;
        BaseMediaBean convertingFile = TaskManager.getInstance().current;
        // Sized to the number of tasks the page was opened for.
        ArrayList items = new ArrayList<>(openedFor.size());
        Iterator beans = openedFor.iterator();
        while (beans.hasNext()) {
            BaseMediaBean baseAudioBean = (BaseMediaBean) beans.next();
            AudioItem item = toListItem(baseAudioBean);
            // Uses the LinkedList's equality check, so a task counts as waiting only while it is
            // still in the queue.
            item.waiting = baseAudioBeans.contains(baseAudioBean);
            // An ended task counts as converting until its result is applied below.
            item.converting = !item.waiting;
            items.add(item);
        }
        // Sorting happens before the list is published, so the adapter never draws the unsorted
        // order; later lookups go by id, not position.
        Collections.sort(items, new AudioComparator(0));
        this.items = items;
        adapter.refreshAll();
        // Example: openedFor [A, B, C] with queue [C] and current B gives a result call only for
        // A; B keeps converting and C keeps waiting.
        for (Object bean : openedFor) {
            BaseMediaBean ended = (BaseMediaBean) bean;
            // The current task is compared by reference, while the queue is checked with contains.
            if (ended != convertingFile && !baseAudioBeans.contains(ended)) {
                // Runs after items is assigned so onConvertResult can find the rows; success is
                // whether the output file exists now, and if all tasks have ended this call also
                // switches the page to the saved state.
                onConvertResult(new ConvertEvent(ended.id, ended.path, ended.getOutPath(), 100), new File(String.valueOf(ended.getOutPath())).exists(), 0);
            }
        }
    }

    /**
     * Builds the page, creates the adapter, loads the rows, then attaches the ads and the task
     * listeners.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_format_save);
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_050506));
        // Checking first avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
        actionBar.setHomeAsUpIndicator(R.drawable.close);
        // Must exist before loadConvertedItems, which calls refreshAll and, through
        // onConvertResult, refreshItem.
        adapter = new AudioAdapter(this, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        backgroundConvertView = findViewById(R.id.fl_background_convert);
        findViewById(R.id.btn_background_convert).setOnClickListener(new ClickListener(this, 2));
        // Runs before the TaskManager listener is added below, so the initial state comes from the
        // queue and openedFor rather than from callbacks.
        loadConvertedItems();
        adContainer = findViewById(R.id.ad_container);
        if (adContainer != null) {
            AdLoadCallback<NativeAd> adCallback = adListener;
            AdManager.getInstance().addListener(adCallback);
            AdManager.getInstance().load();
        }
        adsRemoved = Prefs.getBoolean("kmgJSgyY", false);
        // Loaded immediately so it is ready by the time onOutputPathSelected asks to show it.
        outputCoverAd = new AdLoader(this, new CoverListener(this, 3), "OutputCover");
        outputCoverAd.load();
        TaskManager.getInstance().addListener(this);
        InterstitialManager.getInstance().prepare();
        InterstitialManager.getInstance().addListener(this);
        AnalyticsLogger.logEvent("ConvertingPage", "ConvertingShow");
        AnalyticsLogger.logEvent("ConverterEditPage", "ConvertingShow");
        AnalyticsLogger.logEvent("AudioConverterFlow", "ConverterSaving");
        AnalyticsLogger.logFlowEvent("AudioConverterFlow", "ConverterSaving");
    }

    /**
     * Runs only when the stored preference is false, a container exists and no ad has been set up
     * since the last stop.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!Prefs.getBoolean("kmgJSgyY", false) && adContainer != null && !adShown) {
            adShown = true;
            AdHelper adLoadManager = AdManager.getHelper();
            adLoadManager.refresh();
            // Takes the helper's ad when it has loaded, releasing any other ad this page held so
            // only one stays referenced.
            NativeAd nativeAd = adLoadManager.nativeAd;
            if (nativeAd != null && nativeAd.isLoaded()) {
                NativeAd current = this.nativeAd;
                if (current != nativeAd && current != null) {
                    current.release();
                }
                this.nativeAd = nativeAd;
            }
            if (this.nativeAd != null && this.nativeAd.isLoaded()) {
                if (this.nativeAd.isShown()) {
                    this.nativeAd.release();
                }
                showAd(this.nativeAd);
            } else {
                // With no loaded ad at hand, a new load is requested through AdManager.
                AdManager.getInstance().load();
            }
        }
    }

    /**
     * Hides the ad and clears adShown so the next onStart runs its setup again.
     */
    @Override // android.app.Activity
    public final void onStop() {
        super.onStop();
        if (adContainer != null) {
            if (adShown) {
                adContainer.setVisibility(8);
                adShown = false;
                return;
            }
        }
    }

    /**
     * Places the ad's view in adContainer and reports it shown once; it does nothing when there is
     * no container or the ad has no view.
     */
    public final void showAd(NativeAd nativeAd) {
        View adView;
        if (adContainer != null && nativeAd.adView != null) {
            adView = nativeAd.adView;

            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                // A view can have only one parent, so it is detached from any other parent before
                // being added here.
                if (parent != adContainer) {
                    parent.removeView(adView);
                } else {
                    // When the view is already in the container it only needs to be made visible,
                    // with no re-adding.
                    adContainer.setVisibility(0);
                    if (adView.getVisibility() != View.VISIBLE) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    AdManager.getInstance().onAdShown(nativeAd);
                    return;
                }
            }

            adContainer.removeAllViews();
            adContainer.addView(adView, nativeAd.layoutParams);
            adContainer.setVisibility(0);
            if (adView.getVisibility() != View.VISIBLE) {
                adView.setVisibility(View.VISIBLE);
            }
            AdManager.getInstance().onAdShown(nativeAd);
        }
    }

    /**
     * The menu is inflated only in the finished state; onConvertResult calls invalidateOptionsMenu
     * so the menu is rebuilt after finished flips.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (finished) {
            getMenuInflater().inflate(R.menu.menu_finish, menu);
            MenuItem goOutputItem = menu.findItem(R.id.go_output);
            if (goOutputItem != null) {
                goOutputItem.setIcon(R.drawable.ic_output_file1);
            }
            MenuItem menuItem = menu.findItem(R.id.go_faq);
            View actionView = null;
            if (menuItem != null) {
                actionView = menuItem.getActionView();
            }
            if (actionView != null) {
                // Clicks on the FAQ entry's custom action view go through this listener.
                actionView.setOnClickListener(new DialogConfirmListener(2, this, menuItem));
                View dotView = actionView.findViewById(R.id.iv_dot);
                // The dot stays hidden once the flag written when FAQ is opened is set; the method
                // returns true either way.
                if (dotView != null && Prefs.getBoolean("t1anjki5", false)) {
                    dotView.setVisibility(8);
                    return true;
                }

            }
        }
        return true;
    }

    /**
     * Releases the ad and drops every listener this page registered, so no later callbacks reach a
     * destroyed activity.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adContainer != null) {
            adContainer.removeAllViews();
            NativeAd nativeAd = this.nativeAd;
            if (nativeAd != null) {
                nativeAd.release();
            }
            this.nativeAd = null;
            AdLoadCallback<NativeAd> adCallback = adListener;
            AdManager.getInstance().removeListener(adCallback);
        }
        AdLoader outputCoverAd = this.outputCoverAd;
        if (outputCoverAd != null) {
            outputCoverAd.destroy();
        }
        TaskManager.getInstance().removeListener(this);
        InterstitialManager.getInstance().removeListener(this);
    }

    /**
     * Every handled item consumes the event by returning true.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            // Leaving while conversions are still running also returns to the home screen; after
            // finishing it only closes this page.
            if (!finished) {
                AnalyticsLogger.logEvent("ConvertingPage", "Converting_Click_Back");
                DisplayUtils.backToHome(this, false, true);
            } else {
                AnalyticsLogger.logEvent("AudioSavedPage", "Saved_Click_Back");
            }
            finish();
        } else if (itemId == R.id.go_home) {
            AnalyticsLogger.logEvent("AudioSavedPage", "Saved_Click_Homepage");
            DisplayUtils.backToHome(this, false, true);
            finish();
        } else if (itemId == R.id.go_output) {
            AnalyticsLogger.logEvent("AudioSavedPage", "Saved_Click_Output");
            Intent intent = new Intent(this, OutputActivity.class);
            // The flags and extra go unchanged to OutputActivity, and this page closes afterwards.
            intent.setFlags(268468224);
            intent.putExtra("c7N1Ajey", true);
            startActivity(intent);
            finish();
        } else if (itemId == R.id.go_faq) {
            AnalyticsLogger.logEvent("AudioSavedPage", "Saved_Click_FAQ");
            // Stored so later menus keep the dot hidden, and the dot is hidden right away for the
            // current menu.
            Prefs.putBoolean("t1anjki5", true);
            View actionView = menuItem.getActionView();
            if (actionView != null) {
                actionView.findViewById(R.id.iv_dot).setVisibility(8);
            }
            FAQActivity.start(this, 0);
        }
        return true;
    }

    /**
     * Marks the cover ad inactive while the page is paused; onResume calls resume on it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        AdLoader outputCoverAd = this.outputCoverAd;
        if (outputCoverAd != null) {
            outputCoverAd.active = false;
        }
    }

    /**
     * Forwards the result to the external permission handler, if one is set, unless the page is
     * finishing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, int deviceId) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId);
        if (!isFinishing()) {
            PermissionCallback permissionCallback = permissionHandler;
            if (permissionCallback != null) {
                permissionCallback.onRequestPermissionsResult(requestCode, grantResults);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AdLoader outputCoverAd = this.outputCoverAd;
        if (outputCoverAd != null) {
            outputCoverAd.resume();
        }
    }

    /**
     * Starts a ConvertTask on the selected row's path with coverPath and keeps it for the 1001
     * result.
     */
    public final void loadCover() {
        ArrayList items = this.items;
        if (items != null && selectedIndex >= 0) {
            int size = selectedIndex;
            if (size - 1 < items.size()) {
                AudioItem item = (AudioItem) this.items.get(selectedIndex);
                (coverHandler = new ConvertTask(item.path, 9, new TaskCallback(this, 6))).start(this, coverPath);
            }
        }
    }

    /**
     * Ignores an empty path; otherwise it stores the path and either runs loadCover directly or
     * shows the cover ad first.
     */
    @Override
    public final void onOutputPathSelected(String path) {
        if (!TextUtils.isEmpty(path)) {
            coverPath = path;
            if (adsRemoved) {
                loadCover();
            } else {
                if (outputCoverAd != null)
                    outputCoverAd.show(this);
            }
        }
    }

    @Override
    public final void onSettingsChanged(SettingsChangedEvent event) {
        // The assignment refreshes adsRemoved; the rest runs only when the preference is now true.
        if (adsRemoved = Prefs.getBoolean("kmgJSgyY", false)) {
            loadCover();
            if (adContainer != null && adShown) {
                adContainer.setVisibility(8);
                adShown = false;
            }
        }
    }

    /**
     * Stores the event on the adapter, then redraws the first row whose id matches event.mediaId;
     * if no row matches, only the stored event changes.
     */
    @Override
    public final void onConvertUpdate(ConvertEvent event) {
        if (!isFinishing()) {
            adapter.progressEvent = event;
            long audioId = event.mediaId;
            ArrayList items = adapter.activity.items;
            int position = -1;

            for (int i = 0; i < items.size(); i++) {
                AudioItem item = (AudioItem) items.get(i);
                if (item.id == audioId) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                adapter.updateProgress(position, (byte) 1);
            }
        }
    }

    /**
     * Marks the matching row as converting and no longer waiting; a row that is already converting
     * is left alone, so it is not redrawn again.
     */
    @Override
    public final void onItemConverted(ConvertEvent event) {
        if (!isFinishing() && items != null) {
            int i;
            for (i = 0; i < items.size(); i++) {
                AudioItem audioItem = (AudioItem) items.get(i);
                if (audioItem.id == event.mediaId) {
                    if (!audioItem.converting) {
                        audioItem.waiting = false;
                        audioItem.converting = true;
                        adapter.refreshItem(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Marks the matching row as done, swaps in the saved file's data on success, and switches to
     * the saved state once no row is processing.
     */
    @Override
    public final void onConvertResult(ConvertEvent event, boolean success, int error) {
        if (!success) {
            AnalyticsLogger.logError(5, error);
            // With a single row, a failure ends the page at once: it sets the saved state and
            // shows a failure dialog, then returns before any row is updated.
            if (items.size() == 1) {
                finished = true;
                if (backgroundConvertView != null) {
                    backgroundConvertView.setVisibility(8);
                }
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(R.string.audio_saved);
                    actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
                    invalidateOptionsMenu();
                }
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setView(R.layout.dialog_process_fail);
                    AlertDialog dialog = builder.show();
                    DisplayUtils.adjustDialogWindow(dialog);
                    // Element 0 fills the main text and element 1 the extra line; the extra line
                    // becomes visible only when it has text.
                    String[] content = TaskManager.getInstance().getErrorMessages(error);
                    if (!TextUtils.isEmpty(content[0])) {
                        ((TextView) dialog.findViewById(R.id.tv_content)).setText(content[0]);
                    }
                    if (!TextUtils.isEmpty(content[1])) {
                        TextView subContent = (TextView) dialog.findViewById(R.id.tv_sub_content);
                        subContent.setVisibility(0);
                        subContent.setText(content[1]);
                    }
                    dialog.findViewById(R.id.btn_feedback).setOnClickListener(new DialogClickListener(this, dialog, 0));
                    dialog.findViewById(R.id.btn_cancel).setOnClickListener(new DialogClickListener(this, dialog, 1));
                }
                return;
            }
        }

        if (items != null) {
            int i;
            for (i = 0; i < items.size(); i++) {
                AudioItem audioItem = (AudioItem) items.get(i);
                // Rows already replaced by loaded file data are skipped, so a second result for
                // the same id is ignored.
                if (audioItem.id != event.mediaId || audioItem.loaded) {
                    continue;
                }
                // The row shows the saved file (the task's output), not its source; a failed task's
                // row stops being in progress too.
                audioItem.waiting = false;
                audioItem.converting = false;
                // String.valueOf turns a null output path into the text "null", which is then
                // checked as a file name.
                File file = new File(String.valueOf(event.outputPath));
                if (success && file.exists()) {
                    // If the loader returns null, the row stays as the source entry but is no
                    // longer processing.
                    AudioItem fileInfo = AudioFileLoader.load(file);
                    if (fileInfo != null) {
                        // The row keeps the task's media id so later events still find it, and
                        // loaded blocks any further replacement.
                        fileInfo.id = audioItem.id;
                        fileInfo.loaded = true;
                        items.set(i, fileInfo);
                        adapter.refreshItem(i);
                    }
                }
                break;
            }
        }

        // Stay on the converting state while any item is still in progress
        if (items != null) {
            for (Object item : items) {
                if (((AudioItem) item).isProcessing()) {
                    return;
                }
            }
        }
        // Example: with two rows, the first result returns early at the check above while the
        // second is processing; the second result reaches this point.
        finished = true;
        if (backgroundConvertView != null) {
            backgroundConvertView.setVisibility(8);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.audio_saved);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
            invalidateOptionsMenu();
        }
        AnalyticsLogger.logEvent("AudioSavedPage", "AudioSavedShow");
        AnalyticsLogger.logEvent("ConverterEditPage", "AudioSavedShow");
        AnalyticsLogger.logEvent("AudioConverterFlow", "ConverterSaved");
        AnalyticsLogger.logFlowEvent("AudioConverterFlow", "ConverterSaved");
        AnalyticsLogger.report();
    }

    /**
     * Does nothing; rows change only through the start, progress and result callbacks.
     */
    @Override
    public final void onConvertStateChangedOnUI(int state, boolean changed) {

    }

    /**
     * Removes the first row with this id and closes the page once no rows are left.
     */
    @Override
    public final void onAudioRemoved(long audioId, String path) {
        AnalyticsLogger.logError(5, 10000);
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            if (((AudioItem) iterator.next()).id == audioId) {
                iterator.remove();
                adapter.refreshAll();
                break;
            }
        }

        if (this.items.isEmpty()) {
            finish();
        }

    }

    /**
     * Every result first goes to activityResultListener, then requests 52131, 52133 and 1001 go to
     * their own handlers.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SaveResultHandler listener = activityResultListener;
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        if ((requestCode == 52131 || requestCode == 52133) && activityResultHandler != null) {
            if (requestCode == 52133) {
                activityResultHandler.onResult(requestCode, resultCode, data);
            } else {
                // For 52131 the nested handler gets the data, and nothing happens when it is
                // unset.
                SaveResultHandler handler = activityResultHandler.resultHandler;
                if (handler != null) {
                    handler.onResult(data, resultCode);
                }
            }
        }
        if (requestCode == 1001 && coverHandler != null) {
            coverHandler.handleResult(this, resultCode);
        }
    }

    /**
     * Request 1 opens contacts only when the system dialog was shown by requestPermissionIfNeeded;
     * request 2 opens it on any full grant.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isFinishing()) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 1) {
                // Records that the user has been asked, which requestPermissionIfNeeded later
                // reads through its key argument.
                Prefs.putInt(1, "firstRequestStoragePermission");
                if (PermissionUtils.allGranted(grantResults) && pendingPermissionRequest == 1) {
                    ContactsActivity.start(this, pendingPath);
                }
            } else if (requestCode == 2) {
                Prefs.putInt(1, "firstRequestReadContactsPermission");
                if (PermissionUtils.allGranted(grantResults)) {
                    ContactsActivity.start(this, pendingPath);
                }
            }
        }
    }

    // Returns whether the permission is already granted; otherwise requests it or shows the settings prompt
    public final boolean requestPermissionIfNeeded(int requestId, String permission, String key) {
        // Reset first so a stale value from an earlier call cannot let a result open the contacts
        // page.
        pendingPermissionRequest = -1;
        boolean granted = PermissionUtils.isGranted(MyApplication.getAppContext(), permission);
        if (!granted) {
            // The rationale check is also false before the first request, so the stored key
            // separates "never asked" from "denied for good"; only the latter goes to the settings
            // dialog.
            if (Prefs.getInt(key, 0) == 1 && !shouldShowRequestPermissionRationale(permission)) {
                PermissionUtils.openSettingsDialog(this, null, true, requestId);
            } else {
                pendingPermissionRequest = 1;
                PermissionUtils.request(this, requestId, true);
            }
        }
        return granted;
    }

}
