/*
 * Lists ten bundled music tracks and copies locked ones from assets into a local music directory
 * once they are unlocked. Per-track metadata sits in parallel arrays folded into maps keyed by
 * file name. The display order is a comma-joined list of file names kept in Prefs under
 * "localMusicOrder". A single unlock goes through UnlockAdDialog and ends in downloadPendingFile
 * on the main thread. A premium billing state sends DOWNLOAD_MSG to a background HandlerThread,
 * which copies every missing track and then quits. Both paths write pendingFile.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.iab.UnlockDialog;
import com.torsavia.videotomp3.bean.MediaFileInfo;
import com.torsavia.videotomp3.picker.MetadataInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AnalyticsLogger;
import unnamed.BillingManager;
import unnamed.CacheDirs;
import unnamed.FileNameUtils;
import unnamed.MusicListAdapter;
import unnamed.Prefs;
import unnamed.UnlockAdDialog;

public class AssetsMusicListActivity extends BaseActivity implements MusicListAdapter.Listener, BillingManager.Listener {

    /**
     * Rebuilt by loadMusicList in the saved order; moveToTop reorders it and saves the new order.
     */
    private List<MediaFileInfo> musicList = new ArrayList<>();
    /**
     * Index i of fileNames, artists, durations, bitrates and coverFileNames describes the same
     * track. initMaps reads the first ten entries of each array, so they must stay aligned and at
     * least ten long.
     */
    private final String[] fileNames = {
            "Coffee Stain.mp3",
            "Darktown.mp3",
            "Eine Kleine Nachtmusik by Mozart.mp3",
            "Hit My Soul.mp3",
            "How it Began.mp3",
            "If I Had a Chicken.mp3",
            "Lucid Dreamer.mp3",
            "Spring In My Step.mp3",
            "Sugar Zone.mp3",
            "Sunspots.mp3",
    };

    private final String[] artists = {
            "Riot",
            "Silent Partner",
            "Mozart",
            "Silent Partner",
            "Silent Partner",
            "Kevin Macleod",
            "Spazz Cardigan",
            "Silent Partner",
            "Silent Partner",
            "Jeremy Blake",
    };

    /**
     * Looked up by file name through durationMap to build each track's MetadataInfo.
     */
    private final long[] durations = {
            244736,
            314368,
            186368,
            289792,
            322560,
            240640,
            245760,
            274432,
            191488,
            282624,
    };

    private final long[] bitrates = {
            24000,
            33000,
            18000,
            28000,
            29000,
            24000,
            28000,
            26000,
            18000,
            27000,
    };

    private final String[] coverFileNames = {
            "Coffee Stain.jpg",
            "Darktown.jpg",
            "Eine Kleine Nachtmusik by Mozart.jpg",
            "Hit My Soul.jpg",
            "How it Began.jpg",
            "If I Had a Chicken.jpg",
            "Lucid Dreamer.jpg",
            "Spring In My Step.jpg",
            "Sugar Zone.jpg",
            "Sunspots.jpg",
    };

    private RecyclerView recyclerView;
    private MusicListAdapter adapter;
    public ActionBar actionBar;
    private Handler mainHandler;
    private HandlerThread workerThread;
    private ActivityHandler workerHandler;

    private UnlockAdDialog unlockManager;

    private HashMap<String, Long> bitrateMap;
    private HashMap<String, Long> durationMap;
    private HashMap<String, String> artistMap;
    private HashMap<String, String> coverNameMap;
    private PowerManager powerManager;

    private BillingManager.State billingState;

    /**
     * Runs on the worker looper, so downloadMissingFiles executes off the main thread. It holds
     * the activity only weakly and ignores messages once the activity is gone or finishing.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<AssetsMusicListActivity> activityRef;

        ActivityHandler(Looper looper, AssetsMusicListActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        private static final int DOWNLOAD_MSG = 0x1;
        private static final int QUIT = 0x2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AssetsMusicListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case DOWNLOAD_MSG:
                    activity.downloadMissingFiles();
                    break;
                case QUIT:
                    // Quitting the looper ends the worker thread; messages sent after this are not
                    // handled.
                    activity.workerThread.quit();
                    break;
            }
        }
    }

    /**
     * CLEAR_TOP brings back an existing instance in the task by clearing activities above it
     * instead of stacking a duplicate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AssetsMusicListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Must name the same ten files as fileNames, since loadMusicList looks up durations by these
     * names.
     */
    private String defaultOrder = "Coffee Stain.mp3,Darktown.mp3,Eine Kleine Nachtmusik by Mozart.mp3,Hit My Soul.mp3,How it Began.mp3,If I Had a Chicken.mp3,Lucid Dreamer.mp3,Spring In My Step.mp3,Sugar Zone.mp3,Sunspots.mp3";

    /**
     * One-shot deletion: the flag is cleared first, so the directory is deleted once each time the
     * flag is set. It runs before initList, so isDownloaded sees the files as gone.
     */
    private void deleteLocalMusicFileIfNeeded() {
        if (Prefs.getBoolean("deleteLocalMusicFile", false)) {
            Prefs.putBoolean("deleteLocalMusicFile", false);
            File dir = new File(CacheDirs.getLocalMusicDir());
            if (dir.exists()) {
                FileNameUtils.deleteFile(dir);
            }
        }
    }

    private MediaFileInfo pendingFile;

    /**
     * Moves the track to the front and persists the order. A comma follows only the first nine
     * names, so ten tracks give the ten-part string that loadMusicList requires.
     */
    private void moveToTop(MediaFileInfo file) {
        musicList.remove(file);
        musicList.add(0, file);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < musicList.size(); i++) {
            String fileName = musicList.get(i).getFileName();
            sb.append(fileName);
            if (i < 9) {
                sb.append(",");
            }
        }
        Prefs.putString("localMusicOrder", sb.toString());
    }

    /**
     * mainHandler binds to the calling thread's looper; onCreate calls this on the main thread.
     */
    private void initWorker() {
        mainHandler = new Handler();
        workerThread = new HandlerThread("AssetsMusicListActivity");
        workerThread.start();
        workerHandler = new ActivityHandler(workerThread.getLooper(), this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
        actionBar.setTitle(R.string.music);
        recyclerView = findViewById(R.id.recycler_view);
    }

    /**
     * initMaps must run first because loadMusicList reads durationMap. The adapter must exist
     * before loadMusicList because it calls adapter.isDownloaded.
     */
    private void initList() {
        initMaps();
        adapter = new MusicListAdapter(this, this);
        loadMusicList();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setArtists(artistMap);
        adapter.setCovers(coverNameMap);
        adapter.setData(musicList);
        recyclerView.setAdapter(adapter);
    }

    private void initMaps() {
        bitrateMap = new HashMap<>();
        durationMap = new HashMap<>();
        artistMap = new HashMap<>();
        coverNameMap = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            bitrateMap.put(fileNames[i], bitrates[i]);
            durationMap.put(fileNames[i], durations[i]);
            artistMap.put(fileNames[i], artists[i]);
            coverNameMap.put(fileNames[i], coverFileNames[i]);
        }
    }

    private boolean isScreenOff() {
        return powerManager != null && !powerManager.isScreenOn();
    }

    /**
     * A saved order is accepted only if it splits into exactly ten parts; otherwise the default is
     * restored and saved. Example: a stored string of nine names falls back to defaultOrder. Each
     * track points to its local copy when downloaded, or to "assets/" plus its name otherwise.
     */
    private void loadMusicList() {
        String order = Prefs.getString("localMusicOrder", defaultOrder);
        String[] fileNameItems = order.split(",");
        if (fileNameItems.length != 10) {
            fileNameItems = defaultOrder.split(",");
            Prefs.putString("localMusicOrder", defaultOrder);
        }
        musicList.clear();
        for (int i = 0; i < 10; i++) {
            MediaFileInfo info = new MediaFileInfo();
            String name = fileNameItems[i];
            info.setFileName(name);
            // bean.MediaFileInfo reads the duration from its MetadataInfo and keeps the media type
            // (3 audio) in bitrate.
            MetadataInfo metadataInfo = new MetadataInfo(durationMap.get(name));
            info.setMetadata(metadataInfo);
            info.setBitrate(3);
            if (adapter.isDownloaded(name)) {
                info.setFilePath(CacheDirs.getLocalMusicDir() + "/" + name);
            } else {
                info.setFilePath("assets/" + name);
            }
            musicList.add(info);
        }
    }

    /**
     * Runs on the worker thread. For each track not yet downloaded it copies the file, repoints
     * the path and posts a list refresh to the main thread. It then sends QUIT to stop its own
     * thread. It returns early, without sending QUIT, if mainHandler is null.
     */
    private void downloadMissingFiles() {
        for (int i = 0; i < musicList.size(); i++) {
            if (!adapter.isDownloaded(musicList.get(i).getFileName())) {
                pendingFile = musicList.get(i);
                if (adapter.saveToLocal(pendingFile.getFileName())) {
                    AnalyticsLogger.logEvent("LocalMusicDownload", pendingFile.getFileName());
                    pendingFile.setFilePath(CacheDirs.getLocalMusicDir() + "/" + pendingFile.getFileName());
                    if (mainHandler == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        sendWorkerMessage(ActivityHandler.QUIT);
    }

    /**
     * Called on the main thread after an unlock. pendingFile must already be set by
     * onLockedItemClick. A successful copy moves the track to the top, saves the order, repoints
     * its path and refreshes the list; a failed copy changes nothing.
     */
    public void downloadPendingFile() {
        unlockManager.setWaiting(false);
        if (adapter.saveToLocal(pendingFile.getFileName())) {
            AnalyticsLogger.logEvent("LocalMusicDownload", pendingFile.getFileName());
            moveToTop(pendingFile);
            pendingFile.setFilePath(CacheDirs.getLocalMusicDir() + "/" + pendingFile.getFileName());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStateChanged(int position, boolean isPlaying, int total) {

    }

    @Override
    public void onLockedItemClick(MediaFileInfo file) {
        // Stored before the dialog opens because the unlock result callback downloads pendingFile.
        pendingFile = file;
        unlockManager.tryShowAdDialog(0, "InternalMusicPage", -1);
    }

    private void sendWorkerMessage(int what) {
        if (workerHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            workerHandler.sendMessage(msg);
        }
    }

    /**
     * Billing gets the result first; only requests it does not handle reach the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            // not handled by billing, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_music_list);
        deleteLocalMusicFileIfNeeded();
        initToolbar();
        initList();
        initWorker();
        BillingManager.getInstance().init();
        // addListener returns the current state, which is kept until onStateChanged replaces it.
        billingState = BillingManager.getInstance().addListener(this);
        if (billingState.isPremium()) {

        }
        // An invalid result copies the track directly. A valid one shows UnlockDialog, whose
        // button copies it only if the activity is not finishing. The click listener is created
        // once and reused.
        unlockManager = new UnlockAdDialog(this, new UnlockAdDialog.AdResultListener() {
            @Override
            public void onResult(boolean isValid, boolean proAccess, boolean adCompleted) {
                if (!isValid) {
                    downloadPendingFile();
                } else {
                    if (unlockClickListener == null) {
                        unlockClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isFinishing()) {
                                    downloadPendingFile();
                                }
                            }
                        };
                    }
                    AnalyticsLogger.logEvent("InternalMusicPage", "Unlock/Lucky");
                    UnlockDialog.show(AssetsMusicListActivity.this, unlockClickListener);
                }
            }
        }, "InternalMusicPage");
        unlockManager.register();
        unlockManager.loadAdIfNeeded();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    private DialogInterface.OnClickListener unlockClickListener;

    /**
     * Queued messages and posts are removed before the thread quits, so a pending DOWNLOAD_MSG or
     * list refresh does not run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        workerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
        unlockManager.unregister();
        adapter.release();
        unlockClickListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isFinishing()) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Playback stops only when the screen is on, so a pause caused by the screen turning off keeps
     * music playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unlockManager.pauseListening();
        if (!isScreenOff()) {
            adapter.stopPlaying();
        }
    }

    /**
     * Refreshes rows so downloads finished while paused appear with their new state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        unlockManager.resumeListening();
    }

    /**
     * Each premium state sends a bulk download request. Once the worker has handled QUIT, later
     * requests are not processed.
     */
    @Override
    public void onStateChanged(BillingManager.State state) {
        billingState = state;
        if (state.isPremium()) {
            sendWorkerMessage(ActivityHandler.DOWNLOAD_MSG);
        }
    }
}
