/*
 * Puts a feature behind a dialog that offers either watching an ad or opening the premium screen.
 * tryShowAdDialog picks the title, message, style and analytics key from the placement, then shows
 * the dialog unless the slot is already unlocked or the purchase state reports a purchase; in that
 * case the AdResultListener is called at once. Choosing to watch either shows a ready ad or starts
 * a new loader with a one-minute timeout on the shared application handler. The loader and unlock
 * callbacks then dismiss the dialog, record the unlock per ad index and report back through the
 * listener. unregister cancels the timeout, drops the dialog and clears the per-index unlock map.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.torsavia.videotomp3.PremiumActivity;
import com.torsavia.videotomp3.ringtone.RingtoneDataManager;
import com.torsavia.videotomp3.application.MyApplication;

import java.util.HashMap;

import ringtone.maker.mp3.cutter.audio.R;

public class UnlockAdDialog implements BillingManager.BillingListener, AdLoader.AdLoadListener {
    private final Activity activity;
    /**
     * Unlock flag per ad index, filled by putAdResult and read by isUnlocked; unregister sets it
     * to null and putAdResult recreates it on demand.
     */
    private HashMap<Integer, Boolean> shownAdMap;
    /**
     * While false, onUnlockConfirmed sets pendingShow instead of calling the listener, and
     * resumeListening later delivers that deferred result exactly once.
     */
    private boolean resumed;
    private boolean pendingShow;
    private AdLoader adLoader;
    /**
     * True while the user has chosen to watch but no ad has been shown yet; onAdRewarded and
     * onAdRetry act only while it is set, and the timeout, dismissal and unregister clear it.
     */
    private boolean waitingForAd;
    private Runnable timeoutTask;
    private AdDialog dialog;
    /**
     * Only register and onPurchaseStateChanged set this, so one of them must run before
     * tryShowAdDialog, hasAccess or loadAdIfNeeded read it.
     */
    private BillingManager.PurchaseState adSession;
    /**
     * Fixed at construction and read only by onAdRewarded, unlike adKey, which every showAdDialog
     * call overwrites.
     */
    private final String placement;
    /**
     * Set by onAdRewarded and onAdShown; while set, startTimeoutCountdown builds a new loader
     * instead of waiting on the current one.
     */
    private boolean adReady;
    private String adKey;
    private int requestCode;
    /**
     * Set by onAdShown and cleared by onUnlockConfirmed; decides whether onAdUnavailable shows the
     * unfinished window and whether a dismissal logs the OutputCover cancel event.
     */
    private boolean adOpened;
    private boolean proClicked;
    /**
     * -1 means the request has no slot of its own, in which case isUnlocked answers from
     * proUnlocked.
     */
    private int adIndex = -1;
    private final AdResultListener listener;
    

    /**
     * Creates the map on demand because unregister leaves it null; a repeated index overwrites its
     * earlier value.
     */
    private void putAdResult(int type, boolean shown) {
        if (shownAdMap == null) {
            shownAdMap = new HashMap<>(8);
        }
        shownAdMap.put(type, shown);
    }
    
    /**
     * Keys accepted by isRewardedAdKey get a prefix, e.g. key CutterSpeedAd with action WatchAd
     * logs Speed_WatchAd; other keys log the action alone.
     */
    private void logEvent(String placement, String action) {
        if (isRewardedAdKey(placement)) {
            AnalyticsLogger.logEvent(placement, String.format("%s_%s", this.toAnalyticsPrefix(placement), action));
        } else {
            AnalyticsLogger.logEvent(placement, action);
        }
    }
    

    /**
     * A loader that is ready and not loading shows its ad at once; otherwise the wait starts, the
     * loader is replaced when there is none, it has failed or adReady is set, and the timeout is
     * armed.
     */
    private void startTimeoutCountdown() {
        if (adLoader != null && adLoader.isReady() && !adLoader.isLoading()) {
            adLoader.attachListener(this);
            adLoader.show(this.activity);
        } else {
            this.waitingForAd = true;
            if (adLoader == null || adLoader.hasFailed() || this.adReady) {
                this.adReady = false;
                this.adLoader = AdLoaderFactory.getInstance().createLoader(this);
            }
            // The runnable is built once per wait; onDialogDismissed, onAdRewarded and onAdRetry
            // set it back to null, so the next wait builds a fresh one.
            if (this.timeoutTask == null) {
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        // Acts only while the activity is alive: it ends the wait, closes the
                        // unlock dialog and opens the load-failed dialog.
                        if (activity != null && !activity.isFinishing()) {
                            waitingForAd = false;
                            dialog.dismiss();
                            showLoadFailedDialog(true);
                        }
                    }
                };
            }
            // Stop waiting for the ad after one minute.
            MyApplication.getHandler().postDelayed(this.timeoutTask, 60000L);
        }
    }
    

    /**
     * Clicks are ignored once the activity is finishing; each of the three handled ids logs its
     * own event, one of them opens the premium screen, and one reopens the unlock dialog if it
     * exists and is hidden.
     */
    private void showLoadFailedDialog(boolean requestRetry) {
        AnalyticsLogger.logEvent(this.adKey, "LoadFailedWindow");
        PurchaseDialogHelper.showLoadFailed(this.activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    if (v.getId() == R.id.dh) {
                        AnalyticsLogger.logEvent(adKey, "LoadFailedBuy");
                        PremiumActivity.start(activity, toPremiumSource(adKey), sourceScreen);
                    } else if (v.getId() == R.id.dp) {
                        AnalyticsLogger.logEvent(adKey, "LoadFailedRetry");
                        if (UnlockAdDialog.this.dialog != null && !UnlockAdDialog.this.dialog.isShowing()) {
                            dialog.show();
                        }
                    } else if (v.getId() == R.id.eo) {
                        AnalyticsLogger.logEvent(adKey, "LoadFailedClose");
                    }
                }
            }
        });
    }
    

    /**
     * Groups related keys under one prefix, e.g. CutterSpeedAd and CutterCustomSpeedAd both give
     * Speed, and AudioPlayer_CoverAd and CoverAd both give UnlockCover; any other key gives an
     * empty prefix.
     */
    private String toAnalyticsPrefix(String placement) {
        switch (placement) {
            case "MixSelectPageUnlockAd":
                return "MixSelectPage";
            case "CutterSpeedAd":
            case "CutterCustomSpeedAd":
                return "Speed";
            case "MixAddFileAd":
                return "MixAddAudio";
            case "AudioPlayer_CoverAd":
            case "CoverAd":
                return "UnlockCover";
            case "Unlocked_Album_Ad":
                return "Unlocked_Album";
            default:
                return "";
        }
    }

    /**
     * CoverAd also depends on sourceScreen: with Mix it gives MixerSaved_Cover, and with any
     * screen other than Cutter, Mix or Merger it falls through to the empty string, as every
     * unlisted placement does.
     */
    private String toPremiumSource(String placement) {
        if ("MixSelectPageUnlockAd".equals(placement)) {
            return "Mixer_S_AddMore";
        }
        if ("MixAddFileAd".equals(placement)) {
            return "Mixer_E_AddMore";
        }
        if ("Cutter_UnlockOnlineRingtone".equals(placement)) {
            return "Cutter_S_UnlockAlbum";
        }
        if ("CutterSpeedAd".equals(placement)) {
            return "Cutter_E_2x";
        }
        if ("CutterCustomSpeedAd".equals(placement)) {
            return "Cutter_E_1.5x-2x";
        }
        if ("Merger_UnlockOnlineRingtone".equals(placement)) {
            return "Merger_S_3+OnlineRingtone";
        }
        if ("BatchMergeAdUnlock".equals(placement)) {
            return "Merger_E_Merge3+Files";
        }
        if ("CoverAd".equals(placement)) {
            if ("Cutter".equals(sourceScreen)) {
                return "CutterSaved_Cover";
            } else if ("Mix".equals(sourceScreen)) {
                return "MixerSaved_Cover";
            } else if ("Merger".equals(sourceScreen)) {
                return "MergerSaved_Cover";
            }
        } else if ("OutputCover".equals(placement)) {
            return "Output_Cover";
        } else if ("AudioPlayer_CoverAd".equals(placement)) {
            return "MusicPlayer_Cover";
        } else if ("ResetRingtoneAd".equals(placement)) {
            return "ResetRingtone";
        } else if ("Unlocked_Album_Ad".equals(placement)) {
            return "UnlockAlbum";
        }

        return "";
    }
    
    /**
     * Index -1 defers to the pro flag; for any other index, only a value recorded as true counts,
     * e.g. index 2 never passed to putAdResult gives false.
     */
    private boolean isUnlocked(int adIndex) {
        if (adIndex == -1) {
            return proUnlocked;
        }
        
        if (shownAdMap == null) {
            return false;
        }
        
        Boolean value = shownAdMap.get(adIndex);
        if (value == null) {
            return false;
        }
        
        return value;
    }
    
    /**
     * Rebuilds the dialog on every call. The placement chooses the strings and the style: 1 by
     * default, 3 for the three cover keys, 4 and 5 for the two speed keys. adKey matches the
     * placement except that RingtoneResetAd becomes ResetRingtoneAd and any unknown placement
     * falls back to Unlocked_Album_Ad.
     */
    private void showAdDialog(String placement) {
        String title;
        String message;
        int style = 1;
        if (placement.equals("RingtoneResetAd")) {
            title = activity.getString(R.string.ne);
            message = activity.getString(R.string.qv);
            this.adKey = "ResetRingtoneAd";
        } else if (placement.equals("CutterSpeedAd")) {
            title = activity.getString(R.string.py);
            message = activity.getString(R.string.qv);
            this.adKey = "CutterSpeedAd";
            style = 4;
        } else if (placement.equals("CutterCustomSpeedAd")) {
            title = activity.getString(R.string.q3);
            message = activity.getString(R.string.q4);
            this.adKey = "CutterCustomSpeedAd";
            style = 5;
        } else if (placement.equals("MixSelectPageUnlockAd")) {
            title = activity.getString(R.string.px);
            message = activity.getString(R.string.qv);
            this.adKey = "MixSelectPageUnlockAd";
        } else if (placement.equals("MixAddFileAd")) {
            title = activity.getString(R.string.px);
            message = activity.getString(R.string.qv);
            this.adKey = "MixAddFileAd";
        } else if (placement.equals("Merger_UnlockOnlineRingtone")) {
            title = activity.getString(R.string.pv);
            message = activity.getString(R.string.pw);
            this.adKey = "Merger_UnlockOnlineRingtone";
        } else if (placement.equals("Mix_UnlockOnlineRingtone")) {
            title = activity.getString(R.string.qd);
            message = activity.getString(R.string.qw);
            this.adKey = "Mix_UnlockOnlineRingtone";
        } else if (placement.equals("Cutter_UnlockOnlineRingtone")) {
            title = activity.getString(R.string.qd);
            message = activity.getString(R.string.qv);
            this.adKey = "Cutter_UnlockOnlineRingtone";
        } else if (placement.equals("CoverAd")) {
            title = activity.getString(R.string.a4);
            message = activity.getString(R.string.qv);
            this.adKey = "CoverAd";
            style = 3;
        } else if (placement.equals("OutputCover")) {
            title = activity.getString(R.string.a4);
            message = activity.getString(R.string.qv);
            this.adKey = "OutputCover";
            style = 3;
        } else if (placement.equals("AudioPlayer_CoverAd")) {
            title = activity.getString(R.string.a4);
            message = activity.getString(R.string.qv);
            this.adKey = "AudioPlayer_CoverAd";
            style = 3;
        } else if (placement.equals("BatchMergeAdUnlock")) {
            title = activity.getString(R.string.qa);
            message = activity.getString(R.string.qv);
            this.adKey = "BatchMergeAdUnlock";
        } else if (placement.equals("VoiceEffectsAd")) {
            title = activity.getString(R.string.voice_effect_unlock_title);
            message = activity.getString(R.string.voice_effect_unlock_message);
            this.adKey = "VoiceEffectsAd";
        } else {
            title = activity.getString(R.string.qd);
            message = activity.getString(R.string.qw);
            this.adKey = "Unlocked_Album_Ad";
        }
        this.dialog = new AdDialog.AdDialogBuilder(activity).setTitle(title).setMessage(message).setStyle(style).setListener(new AdDialog.AdDialogListener() {
            @Override
            public void onWatchAd() {
                logEvent(adKey, "WatchAd");
                startTimeoutCountdown();
            }

            @Override
            public void onProClick() {
                // Marks the pro path so that onDialogDismissed does not log the OutputCover
                // no-watch cancel event.
                proClicked = true;
                logEvent(adKey, "ClickPro");
                PremiumActivity.start(activity, toPremiumSource(adKey), sourceScreen);
            }
        }).build();

        // Every dismissal, by the user or by the callbacks, cancels the timeout and ends the wait
        // through onDialogDismissed.
        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
    }
    
    /**
     * Used only to choose between the prefixed and plain forms in logEvent; OutputCover,
     * BatchMergeAdUnlock, VoiceEffectsAd and other unlisted keys are logged without a prefix.
     */
    private boolean isRewardedAdKey(String placement) {
        if ("MixSelectPageUnlockAd".equals(placement)) {
            return true;
        }
        
        if ("MixAddFileAd".equals(placement)) {
            return true;
        }
        
        if ("CoverAd".equals(placement)) {
            return true;
        }
        
        if ("CutterSpeedAd".equals(placement)) {
            return true;
        }
        
        if ("CutterCustomSpeedAd".equals(placement)) {
            return true;
        }
        
        if ("Merger_UnlockOnlineRingtone".equals(placement)) {
            return true;
        }
        
        if ("Cutter_UnlockOnlineRingtone".equals(placement)) {
            return true;
        }
        
        if ("Unlocked_Album_Ad".equals(placement)) {
            return true;
        }

        return "AudioPlayer_CoverAd".equals(placement);
    }

    /**
     * The dialog is built before the check so that adKey is set for logging either way; if the
     * slot is unlocked or purchased, the listener gets (false, false, false) and no dialog
     * appears.
     */
    public void tryShowAdDialog(int msgType, String placement, int adIndex) {
        this.adIndex = adIndex;
        this.requestCode = msgType;
        showAdDialog(placement);
        if (!this.isUnlocked(adIndex) && !adSession.isPurchased()) {
            logEvent(adKey, "AdDialogShow");
            this.dialog.show();
        } else {
            listener.onResult(false, false, false);
        }
    }

    /**
     * Index -1 makes the unlock check depend on the pro flag alone.
     */
    public void requestAd(String placement) {
        tryShowAdDialog(0, placement, -1);
    }

    /**
     * The ad type becomes the index, so unlocks are tracked per type in shownAdMap.
     */
    public void requestAdWithType(String placement, int adType) {
        tryShowAdDialog(0, placement, adType);
    }

    /**
     * Uses the index of the latest request; after unregister it is -1, so only the pro flag and
     * the purchase state count.
     */
    public boolean hasAccess() {
        return isUnlocked(adIndex) || adSession.isPurchased();
    }

    /**
     * Adding the listener returns the current purchase state, which seeds adSession before any
     * check reads it.
     */
    public void register() {
        BillingManager.getInstance().init();
        adSession = BillingManager.getInstance().addListener(this);
    }
    /**
     * Detaches from billing and the loader and removes a pending timeout, then resets to the state
     * before any request: no dialog, no wait, index -1 and no recorded unlocks.
     */
    public void unregister() {
        BillingManager.getInstance().removeListener(this);
        if (adLoader != null) {
            adLoader.removeListener(this);
        }
        if (timeoutTask != null) {
            MyApplication.getHandler().removeCallbacks(timeoutTask);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        waitingForAd = false;
        adIndex = -1;
        if (shownAdMap != null) {
            shownAdMap.clear();
        }
        shownAdMap = null;
    }

    @Override
    public void onPurchaseChanged(int type, boolean origin, int unlocked) {
    }


    public interface AdResultListener {
        /**
         * Called with (false, false, false) when no dialog was needed, (false, true, false) after
         * an unlock, and (false, false, true) after a reward while online; the first argument is
         * false in every call made here.
         */
        void onResult(boolean adDismissed, boolean proAccess, boolean adCompleted);
    }

    /** Sets or clears the wait for an ad that is still loading. */
    public void setWaiting(boolean waiting) {
        this.waitingForAd = waiting;
    }

    public void pauseListening() {
        this.resumed = false;
    }

    /**
     * Delivers an unlock that arrived while paused, then clears the flag so it is not sent twice.
     */
    public void resumeListening() {
        this.resumed = true;
        if (this.pendingShow) {
            this.pendingShow = false;
            listener.onResult(false, true, false);
        }
    }

    /**
     * Builds a loader ahead of time only when nothing is purchased and the data manager reports
     * that ads should show.
     */
    public void loadAdIfNeeded() {
        if (!adSession.isPurchased() && RingtoneDataManager.getInstance().shouldShowAds()) {
            this.adLoader = AdLoaderFactory.getInstance().createLoader(this);
        }
    }

    @Override
    public void onPurchaseStateChanged(BillingManager.PurchaseState session) {
        adSession = session;
    }

    /**
     * The map starts allocated here, and adIndex starts at -1 from its initializer.
     */
    public UnlockAdDialog(Activity activity, AdResultListener listener, String placement) {
        this.activity = activity;
        this.placement = placement;
        this.listener = listener;
        shownAdMap = new HashMap<>(8);
        proClicked = false;
    }

    /**
     * Re-attaches this instance as listener of the current loader, if there is one; the loader
     * itself is kept.
     */
    public void releaseLoader() {
        if (adLoader != null) {
            adLoader.attachListener(this);
        }
    }
    

    /**
     * For OutputCover, the cancel event is logged only if the ad never opened and pro was not
     * chosen; resetting proClicked limits that flag to one dialog.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        MyApplication.getHandler().removeCallbacks(this.timeoutTask);
        this.timeoutTask = null;
        this.waitingForAd = false;
        if (!this.adOpened && !proClicked && "OutputCover".equals(this.adKey)) {
            logEvent(adKey, "CancelAddCoverNoWatchAd");
        }
        proClicked = false;
    }

    /**
     * One handled id logs a retry and reopens the hidden dialog, another only logs the cancel;
     * other ids are ignored.
     */
    private void onUnfinishButtonClick(View v) {
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        if (v.getId() == R.id.a2i) {
            logEvent(adKey, "UnFinishRetry");
            if (this.dialog != null && !this.dialog.isShowing()) {
                this.dialog.show();
            }
        } else if (v.getId() == R.id.dt) {
            logEvent(adKey, "UnFinishCancel");
        }
    }

    /**
     * Empty by default; passed to the premium screen and used to split the CoverAd premium
     * sources.
     */
    private String sourceScreen = "";
    /**
     * Answers isUnlocked for index -1; set by setProUnlocked and by onUnlockConfirmed.
     */
    private boolean proUnlocked;

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    public void setProUnlocked(boolean unlocked) {
        this.proUnlocked = unlocked;
    }

    @Override
    public void onAdRewarded(int rewardType) {
        adReady = true;
        if (waitingForAd) {
            waitingForAd = false;
            dialog.dismiss();
            MyApplication.getHandler().removeCallbacks(timeoutTask);
            timeoutTask = null;
            // When online, grant the unlock anyway; offline, report the load failure.
            if (NetworkUtils.isNetworkConnected(MyApplication.getContext())) {
                listener.onResult(false, false, true);
                if (!placement.equals("RingtoneCategory") && !placement.equals("MixAddFileAd")) {
                    PurchaseDialogHelper.showLucky(activity, null);
                }
                logEvent(adKey, "LuckyWindow");
            } else {
                showLoadFailedDialog(false);
            }
        }
    }

    @Override
    public void onUnlockConfirmed() {
        this.proUnlocked = true;
        this.adOpened = false;
        putAdResult(adIndex, true);
        dialog.dismiss();
        if (resumed) {
            listener.onResult(false, true, false);
        } else {
            pendingShow = true;
        }
    }
    
    @Override
    public void onAdUnavailable() {
        dialog.dismiss();
        if (adOpened) {
            logEvent(adKey, "UnFinishWindow");
            PurchaseDialogHelper.showUnfinish(this.activity, v -> onUnfinishButtonClick(v));
        }
    }

    @Override
    public void onAdShown() {
        adReady = true;
        this.adOpened = true;
        logEvent(adKey, "AdShow");
    }

    @Override
    public void onAdRetry() {
        if (waitingForAd) {
            waitingForAd = false;
            dialog.dismiss();
            MyApplication.getHandler().removeCallbacks(timeoutTask);
            timeoutTask = null;
            adLoader.attachListener(this);
            adLoader.show(activity);
        }
    }
}
