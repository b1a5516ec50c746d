/*
 * Edits the tags of one audio file, which arrives as a PlayListBean, and writes them back through
 * FfmpegAudioHelper. onCreate binds the views and reads the bean. For an mp3 that is not unlocked,
 * it then sets up the cover ad and a billing listener. Tags missing from the bean are read from
 * the file on a worker thread before the fields are filled. Editing a field or picking a cover
 * shows the save bar. Saving may pass an ad gate for a new cover, then EditPermissionHelper, whose
 * success runs saveTags. On success the bean is updated, a TagEditedEvent is posted and the bean
 * is returned as the activity result.
 */
package com.torsavia.videotomp3.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.utils.Logs;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AnalyticsLogger;
import unnamed.AudioConstants;
import unnamed.BillingManager;
import unnamed.BitmapSource;
import unnamed.CircleTransform;
import unnamed.ClickGuard;
import unnamed.CoverPicker;
import unnamed.DisplayUtils;
import unnamed.EditPermissionHelper;
import unnamed.FfmpegAudioHelper;
import unnamed.FileNameUtils;
import unnamed.ItemPopup;
import unnamed.MediaRefresher;
import unnamed.MenuItem2;
import unnamed.Prefs;
import unnamed.RingtoneUtils;
import unnamed.TagEditedEvent;
import unnamed.ToastUtils;
import unnamed.UnlockAdDialog;

public class PlayerEditTagActivity extends BaseActivity implements View.OnClickListener,
        CoverPicker.OnCoverPickedListener, BillingManager.BillingListener {
    /**
     * Ad gate for saving a new cover; it is only created for an mp3 file that is not unlocked, so
     * it stays null otherwise.
     */
    private UnlockAdDialog coverAd;
    /**
     * Rebuilt on each showUnlockDialog call; onActivityResult forwards results with request code
     * 1001 to the latest one.
     */
    private EditPermissionHelper purchaseHelper;
    /**
     * Created lazily, either by the cover button or by onActivityResult, with this activity as its
     * listener.
     */
    private CoverPicker coverPicker;
    /**
     * The delayed show of the loading dialog while it is still waiting to run; dismissLoading
     * cancels it through this field.
     */
    private Runnable pendingRunnable;

    /**
     * Path of a newly picked cover image, empty until onCoverPicked; only when it is set does a
     * successful save refresh the cache stamp, thumbnail and media.
     */
    private String coverPath;
    private PlayListBean playItem;
    private ProgressDialog loadingDialog;
    /**
     * True when the file name's extension is mp3, ignoring case; set by readIntentBean and used to
     * gate both the cover button and the ad set-up.
     */
    private boolean isMp3;
    /**
     * Read from Prefs in onResume and on purchase changes; while true, no cover badge is shown and
     * the ad step is skipped.
     */
    private boolean isUnlocked;
    private Toolbar toolbar;
    private ImageView coverView;
    private ImageView coverBadge;
    private View saveBar;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    private EditText genreEdit;
    private EditText yearEdit;
    private EditText trackEdit;
    /**
     * The values shown when the fields were filled; a field whose text differs from its value
     * shows the save bar. They stay null for tags that were empty.
     */
    private String originalTitle;
    private String originalArtist;
    private String originalAlbum;
    private String originalGenre;
    private String originalYear;
    private String originalTrack;

    /**
     * Starts the editor for a result; after a successful save, the updated bean comes back under a
     * different extra key from the one used here.
     */
    public static void launch(Activity activity, int requestCode, PlayListBean playListBean) {
        Intent intent = new Intent(activity, PlayerEditTagActivity.class);
        intent.putExtra("f4lp7jnm", playListBean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing for non-mp3 files or when already unlocked. The ad callback ignores results
     * once the activity is finishing; when its first flag is false, it goes on to the permission
     * step, which saves on success.
     */
    private void initCoverAd() {
        if (!isMp3 || isUnlocked) return;
        coverAd = new UnlockAdDialog(this, (forceEnabled, forceNoAd, forceAdOrTrial) -> {
            if (isFinishing()) {
                return;
            }
            if (!forceEnabled) {
                showUnlockDialog();
                AnalyticsLogger.logEvent(
                        "AudioPlayer_CoverAd", "UnlockCover_Unlocked_ByAd");
            }
        }, "AudioPlayer_CoverAd");
        coverAd.register();
        // Billing is started here as well, so purchase changes reach onPurchaseStateChanged;
        // onDestroy removes the listener again.
        BillingManager.getInstance().init();
        BillingManager.getInstance().addListener(this);
    }

    /**
     * Needs bindViews to have run first, since it sets the toolbar title. A missing bean finishes
     * the activity and leaves isMp3 false, so initCoverAd then does nothing.
     */
    private void readIntentBean() {
        playItem = getIntent().getParcelableExtra("f4lp7jnm");
        if (playItem == null) {
            finish();
            return;
        }

        toolbar.setTitle(playItem.getName());
        View coverEditButton = findViewById(R.id.a0q);
        // The cover button is wired and shown only for mp3 files; for any other file it keeps the
        // visibility set in the layout.
        isMp3 = "mp3".equalsIgnoreCase(FileNameUtils.getExtension(playItem.getName()));
        if (isMp3) {
            coverEditButton.setOnClickListener(this);
            coverEditButton.setVisibility(View.VISIBLE);
        }

        loadCover();

        // Read the tags from the file when any of them is missing in the bean
        boolean needScan = TextUtils.isEmpty(playItem.getTitle())
                || TextUtils.isEmpty(playItem.getArtist())
                || TextUtils.isEmpty(playItem.getAlbum())
                || TextUtils.isEmpty(playItem.getGenre())
                || TextUtils.isEmpty(playItem.getYear())
                || TextUtils.isEmpty(playItem.getTrack());
        if (needScan) {
            loadTagsInBackground();
        } else {
            // When all six tags are present, the fields are filled at once from the bean without
            // reading the file.
            fillFields();
        }
    }

    /**
     * The genre field is made unfocusable so that no keyboard opens; a tap on it goes to onClick,
     * which opens the genre list instead.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.zv);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        coverView = findViewById(R.id.kz);
        coverBadge = findViewById(R.id.lw);
        saveBar = findViewById(R.id.ou);
        View saveButton = findViewById(R.id.a2l);
        saveButton.setOnClickListener(this);
        titleEdit = findViewById(R.id.hc);
        artistEdit = findViewById(R.id.h3);
        albumEdit = findViewById(R.id.h4);
        yearEdit = findViewById(R.id.hd);
        trackEdit = findViewById(R.id.he);
        genreEdit = findViewById(R.id.h5);
        genreEdit.setOnClickListener(this);
        genreEdit.setFocusable(false);
        genreEdit.setFocusableInTouchMode(false);
    }

    /**
     * Loads the embedded cover from the file path, falls back to BitmapSource for the same path on
     * error, and shows a placeholder in the meantime. The signature from RingtoneUtils is part of
     * Glide's cache key, so a change in it makes Glide load again instead of reusing a cached
     * bitmap.
     */
    private void loadCover() {
        Glide.with(this)
                .asBitmap()
                .load(playItem.getPath())
                .dontAnimate()
                .error(Glide.with(this).asBitmap().load(new BitmapSource(
                        playItem.getPath()
                )))
                .signature(RingtoneUtils.getMediaSource(playItem.getPath()))
                .placeholder(R.drawable.j3)
                .into(new BitmapImageViewTarget(coverView) {
                    // Overrides the default target so that the bitmap is drawn as a circle rather
                    // than as a plain image.
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
                                .create(PlayerEditTagActivity.this.getResources(), bitmap);
                        roundedDrawable.setCircular(true);
                        coverView.setImageDrawable(roundedDrawable);
                    }
                });
    }

    /**
     * A new helper is built for each attempt, and its result comes back through onActivityResult
     * with code 1001. onSuccess starts the save; on a failure a toast is shown and nothing is
     * written.
     */
    private void showUnlockDialog() {
        purchaseHelper = new EditPermissionHelper(playItem.getPath(), 3,new EditPermissionHelper.Callback() {
            @Override
            public void onMessage(String productId) {

            }

            @Override
            public void onFailed() {
                ToastUtils.show(R.string.b9);
            }

            @Override
            public void onSuccess() {
                saveTags();
            }
        });
        purchaseHelper.request(this, 1001);
    }

    /**
     * Re-reads the unlock flag after any billing change and, when it is set, saves right away
     * without going through the ad or permission steps.
     */
    @Override
    public void onPurchaseStateChanged(BillingManager.PurchaseState purchaseState) {
        isUnlocked = Prefs.getBoolean("kmgJSgyY", false);
        if (isUnlocked) {
            saveTags();
        }
    }

    @Override
    public void onCoverPicked(String path) {
        // An empty or null path changes nothing. The badge appears only while the file is not
        // unlocked.
        if (!TextUtils.isEmpty(path)) {
            showSaveBar();
            if (!isUnlocked) {
                coverBadge.setVisibility(View.VISIBLE);
            }

            // Kept for saveTags. The preview goes through CircleTransform so it matches the round
            // cover drawn by loadCover.
            coverPath = path;
            Glide.with(this)
                    .load(path)
                    .dontAnimate()
                    .transform(new CircleTransform(this))
                    .into(coverView);
        }
    }

    /**
     * The slow media query runs on a plain thread, and its results are applied on the main thread
     * through MyApplication.post. isFinishing is checked after the query and again inside the
     * posted runnable, because the activity can close in between.
     */
    protected void loadTagsInBackground() {
        new Thread() {
            @Override
            public void run() {
                if (playItem == null) {
                    return;
                }
                final String filePath = playItem.getPath();
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                final String info = FfmpegAudioHelper.queryMediaInfo(filePath, true);
                if (isFinishing()) {
                    return;
                }
                MyApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // Each of the six tags is replaced from the map, so a key the map lacks
                        // sets that tag to null. If parsing yields no map the bean is left as it
                        // was, and the fields are filled either way.
                        Map<String, String> values = FfmpegAudioHelper.parseKeyValues(info);
                        if (values != null) {
                            playItem.setTitle(values.get("JwX2n3bF"));
                            playItem.setAlbum(values.get("xyQ0hlM0"));
                            playItem.setArtist(values.get("aGR1Bsgw"));
                            playItem.setGenre(values.get("n8jOmT4r"));
                            playItem.setYear(values.get("bh4OmT5C"));
                            playItem.setTrack(values.get("nb0OmT4N"));
                        }
                        fillFields();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onPurchaseChanged(int code, boolean success, int extra) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 belongs to the permission request. Every other code goes to the cover picker,
        // which is created here if needed so that a result is still handled when no picker exists
        // yet.
        if (requestCode == 1001) {
            if (purchaseHelper != null) {
                purchaseHelper.handleResult(this, resultCode, 1001);
            }
        } else {
            if (coverPicker == null) {
                coverPicker = new CoverPicker(this, this);
            }
            coverPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void saveTags() {
        // The field texts are read and trimmed on the main thread before the worker starts, so the
        // saved tags carry no surrounding spaces.
        showLoading();
        final String title = titleEdit.getText().toString().trim();
        final String artist = artistEdit.getText().toString().trim();
        final String album = albumEdit.getText().toString().trim();
        final String genre = genreEdit.getText().toString().trim();
        final String year = yearEdit.getText().toString().trim();
        final String track = trackEdit.getText().toString().trim();
        final String path = playItem.getPath();
        final String newCover = coverPath;
        // Runs on a worker thread, and the result is handled back on the main thread. writeTags
        // names its arguments (title, singer, album, genre, data, comment) and hands data on as
        // the track tag and comment as the year.
        new Thread() {
            @Override
            public void run() {
                final boolean result = FfmpegAudioHelper.writeTags(path, newCover, title, artist, album, genre, track, year);
                MyApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Logs.printInfo("FFLib", "add result=" + result);
                        if (result) {
                            // The media scan runs only on success; the cache stamp, thumbnail move
                            // and media refresh run only when a new cover was written.
                            RingtoneUtils.scanMediaFile(PlayerEditTagActivity.this, path);
                            boolean coverChanged = !TextUtils.isEmpty(newCover);
                            if (coverChanged) {
                                RingtoneUtils.refreshCacheStamp(path);
                                RingtoneUtils.moveThumbnail(newCover, path);
                                MediaRefresher.refresh(PlayerEditTagActivity.this);
                            }
                            // The bean gets the saved values, so the event and the returned result
                            // both match what was written.
                            playItem.setTitle(title);
                            playItem.setAlbum(album);
                            playItem.setArtist(artist);
                            playItem.setGenre(genre);
                            playItem.setYear(year);
                            playItem.setTrack(track);
                            EventBus.getDefault().post(new TagEditedEvent(
                                    path, coverChanged, title, album, artist, genre, year, track));
                            ToastUtils.show(R.string.b_);
                            // Finishing is delayed 100 ms after the toast, and the bean is
                            // returned with RESULT_OK. On failure the activity stays open with its
                            // edits intact.
                            MyApplication.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("pfb8JlYe", playItem);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }, 100);
                        }
                        // Runs on success and failure alike, so the loading dialog never outlives
                        // the save.
                        dismissLoading();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.h5) {
            showGenrePicker(v);
        } else if (id == R.id.a0q) {
            if (coverPicker == null) {
                coverPicker = new CoverPicker(this, this);
            }
            coverPicker.pickImage();
            AnalyticsLogger.logEvent("AudioPlayer_Edit_Tag", "Click_ChangeCover");
        } else if (id == R.id.a2l) {
            // Taps that ClickGuard reports as fast are dropped, so a quick second tap does not
            // start another save.
            if (ClickGuard.isFastClick()) {
                return;
            }
            // A new cover has to be unlocked by an ad unless it was unlocked already
            if (!TextUtils.isEmpty(coverPath) && !isUnlocked && !coverAd.hasAccess()) {
                coverAd.requestAd("AudioPlayer_CoverAd");
            } else {
                // With no new cover, or when access or the unlock is already in place, the ad is
                // skipped and the permission step starts at once.
                showUnlockDialog();
            }
            AnalyticsLogger.logEvent("AudioPlayer_Edit_Tag", "Click_Save");
        }
    }

    /**
     * The listener compares the whole text with the value first shown and only ever shows the save
     * bar, so typing the original back leaves the bar visible. A null expected value never
     * matches, so any edit of an empty tag shows the bar.
     */
    private void watchTextChanges(final EditText editText, final String expected) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(expected)) {
                    showSaveBar();
                }
            }
        });
    }

    /**
     * Watchers are attached only after setText, so filling the fields does not show the save bar.
     * Empty tags leave both the field and its original value untouched. Genre gets no watcher;
     * showGenrePicker does that comparison instead.
     */
    private void fillFields() {
        if (!TextUtils.isEmpty(playItem.getTitle())) {
            originalTitle = playItem.getTitle();
            titleEdit.setText(playItem.getTitle());
        }
        if (!TextUtils.isEmpty(playItem.getArtist())) {
            originalArtist = playItem.getArtist();
            artistEdit.setText(playItem.getArtist());
        }
        if (!TextUtils.isEmpty(playItem.getAlbum())) {
            originalAlbum = playItem.getAlbum();
            albumEdit.setText(playItem.getAlbum());
        }
        if (!TextUtils.isEmpty(playItem.getYear())) {
            originalYear = playItem.getYear();
            yearEdit.setText(playItem.getYear());
        }
        if (!TextUtils.isEmpty(playItem.getTrack())) {
            originalTrack = playItem.getTrack();
            trackEdit.setText(playItem.getTrack());
        }
        if (!TextUtils.isEmpty(playItem.getGenre())) {
            originalGenre = playItem.getGenre();
            genreEdit.setText(playItem.getGenre());
        }
        watchTextChanges(titleEdit, originalTitle);
        watchTextChanges(artistEdit, originalArtist);
        watchTextChanges(albumEdit, originalAlbum);
        watchTextChanges(yearEdit, originalYear);
        watchTextChanges(trackEdit, originalTrack);
    }

    /**
     * The dialog is created once and reused until dismissLoading clears it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(R.string.c9));
        }
        // Show the dialog only if saving takes longer than a moment
        MyApplication.getInstance().postDelayed(pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the field here tells dismissLoading that there is nothing left to
                // cancel.
                pendingRunnable = null;
                if (!isFinishing() && loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        }, 200);
    }

    /**
     * Cancels a show that is still pending, so a save faster than 200 ms never shows the dialog.
     * It then dismisses and drops the dialog; with nothing shown it does nothing.
     */
    private void dismissLoading() {
        if (pendingRunnable != null) {
            MyApplication.getInstance().removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Item id 0 clears the genre, and any other id picks that entry of AudioConstants.GENRES. The
     * save bar shows only when the result differs from the genre first shown.
     */
    private void showGenrePicker(View anchor) {
        ItemPopup popup = new ItemPopup(anchor.getContext(), anchor, ItemPopup.buildFormatItems());
        popup.setListener(new ItemPopup.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item1) {
                int itemId = item1.getId();
                String genre = itemId == 0 ? "" : AudioConstants.GENRES[itemId];
                genreEdit.setText(genre);
                if (!TextUtils.equals(originalGenre, genre)) {
                    showSaveBar();
                }
            }
        });
    }

    private void showSaveBar() {
        if (saveBar.getVisibility() == View.GONE) {
            saveBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here: the views must exist before readIntentBean sets the title and fills
     * them, and isMp3 must be set before initCoverAd checks it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.ay));
        setContentView(R.layout.am);
        bindViews();
        readIntentBean();
        initCoverAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsLogger.logEvent("AudioPlayer_Edit_Tag", "Edit_Tag_Show");
    }

    /**
     * The unlock flag is read on every resume, so a change made while the activity was paused is
     * picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isUnlocked = Prefs.getBoolean("kmgJSgyY", false);
        if (coverAd != null) {
            coverAd.resumeListening();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (coverAd != null) {
            coverAd.pauseListening();
        }
    }

    /**
     * Unregisters the ad, cancels any pending or shown loading dialog, and removes the billing
     * listener added in initCoverAd.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coverAd != null) {
            coverAd.unregister();
        }
        dismissLoading();
        BillingManager.getInstance().removeListener(this);
    }
}
