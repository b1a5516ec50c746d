/*
 * Runs the app's home screen: a two-page pager with a tools page and a ringtone page, custom tab
 * labels, a floating mini player that follows BackgroundPlayer, and a native exit ad shown on
 * back. Tool taps go through onItemClick, which gates most tools behind checkPermission. The
 * chosen tool's code is kept in pendingPermissionRequest so that onRequestPermissionsResult can
 * open the same tool once access is granted. Output callbacks for progress, name, status code and
 * cover path reach HomeFragment only while it is active. The player listener and cover loader are
 * attached in onResume and detached in onPause, and onStop with onStart schedules a one-time list
 * refresh.
 */
package com.torsavia.videotomp3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.ump.UserMessagingPlatform;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.download.DownloadAudioActivity;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.player.BackgroundPlayer;
import com.torsavia.videotomp3.utils.widget.FloatView;
import com.torsavia.videotomp3.utils.widget.MyViewPager;
import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.HomeRunnable;
import unnamed.AdListener;
import unnamed.PermissionUtils;
import unnamed.DismissClickListener;
import unnamed.HomeFragment;
import unnamed.UnlockAdDialog;
import unnamed.MiniPlayerListener;
import unnamed.PaddingInsetsListener;
import unnamed.HomeFragment.PlayerControl;
import unnamed.AnalyticsLogger;
import unnamed.RingtoneFragment;
import unnamed.InstallListener;
import unnamed.ActivityResultHelper;
import unnamed.HomePagerAdapter;
import unnamed.ClickHandler;
import unnamed.OutputListener;
import unnamed.AdSwitch;
import unnamed.Prefs;
import unnamed.NumberUtils2;
import unnamed.RatePrompt;
import unnamed.PackageChecker;
import unnamed.TaskManager;
import unnamed.TrackActions;
import unnamed.RingtoneUtils;
import unnamed.PageChangeListener;
import unnamed.AdManager;
import unnamed.AdHelper;
import unnamed.NativeAd;
import unnamed.ButtonListener;
import unnamed.CoverCallback;
import unnamed.AppInit;
import unnamed.BitmapSource;
import unnamed.MarginInsetsListener;
import unnamed.StringUtils;
import unnamed.UiUtils;
import unnamed.ViewUtils;

public class NewMainActivity extends BaseOutputActivity implements View.OnClickListener, PageChangeListener, OutputListener, TrackActions {

    /**
     * Assigned 0 by the static initializer at the end of the class.
     */
    public static final int initialOffset;
    public HomeFragment homeFragment;
    public RingtoneFragment ringtoneFragment;

    public MyViewPager viewPager;
    public TextView homeTab, ringtoneTab;
    public FloatView miniPlayer;
    public ImageView miniPlayerCover;
    public View coverMask, lottieView, redDot;
    /**
     * hasVtmInstalled is filled in onCreate and decides whether tv_v2a launches the other package
     * or shows an install dialog. showInterstitial starts true and is cleared in onCreate when the
     * start page is shown. Every click sets it back to true. While it is false, onStart and
     * onPageSelected skip the rating prompt.
     */
    public boolean hasVtmInstalled, showInterstitial = true;
    public ProgressDialog progressDialog;
    /**
     * coverPath holds the latest value from onCoverPathChanged. pendingContactPath survives the
     * permission prompts started by onMessage, so the result handler can still open
     * ContactsActivity with it.
     */
    public String coverPath, pendingContactPath;
    /**
     * Set to 7 or 8 before the permission check, so cases 5 and 6 of the permission result can
     * reuse it after the prompt returns.
     */
    public byte downloadType;
    /**
     * A value of -1 means no request is pending. checkPermission resets it on every call and sets
     * it only when it issues a runtime prompt. Code 8 marks the contacts path started from
     * onMessage.
     */
    public int pendingPermissionRequest = -1; //0(转铃声)1(cutter),2(merger),3(mix),4(output),5(instaaudiodownloader),6(tiktokdownloader)，7(audiosplit)9(audioformat)，10(voicechanger)
    /**
     * Created lazily in onStatusChanged. After that it receives every activity result before
     * HomeFragment's control does.
     */
    public ActivityResultHelper activityResultHelper;
    /**
     * Set to this in onCreate and used as the Context when openDownloadAudio starts its activity.
     */
    public NewMainActivity homeActivity;
    /**
     * Created and registered in onCreate, paused and resumed with onPause and onResume, and
     * unregistered in onDestroy. When ads are not removed, each new cover path asks it for an
     * "OutputCover" ad.
     */
    public UnlockAdDialog coverLoader;
    /**
     * Written in onStop and read and cleared in onStart.
     */
    public boolean resumeCheckPending;

    /**
     * These fields back the exit ad. The two views are looked up only on the first display, and
     * the visibility of adBackground stops the ad from being shown twice.
     */
    public NativeAd nativeAd;
    public View adBackground;
    public ViewGroup adContainer;

    @Override
    public final void onProgressUpdate(int strId) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(StringUtils.appendEllipsis(getString(strId), "..."));
        progressDialog.show();
    }

    @Override
    public final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onRefresh() {
        if (homeFragment != null && homeFragment.isActive()) {
            homeFragment.refresh();
        }
    }

    @Override
    public final void onStatusCodeChanged(byte status, int statusCode) {
        if (homeFragment == null || !homeFragment.isActive()) return;
        PlayerControl ctrl = homeFragment.ctrl;
        if (ctrl != null) {
            if (statusCode == -1) {
                ctrl.hideProgress();
            } else {
                ctrl.showProgress(statusCode);
            }
        }
    }

    @Override
    public final void onNameStatusChanged(String name, byte status) {
        if (homeFragment == null || !homeFragment.isActive()) return;
        homeFragment.setOutputName(name);
    }

    /**
     * A single instance is added to BackgroundPlayer in onResume and removed in onPause. Because
     * it is the same object, the removal matches the earlier add.
     */
    public final MiniPlayerListener miniPlayerListener = new MiniPlayerListener( this, 1);

    @Override
    public final void onMessage(String message) {
        pendingContactPath = message;
        if (!checkPermission(8, 2, "android.permission.READ_CONTACTS", "firstRequestReadContactsPermission")) {
            return;
        }
        if (!checkMediaPermission(8, 1)) {
            return;
        }
        ContactsActivity.start(this, pendingContactPath);
    }

    @Override
    public final void handleBackPressed() {
        // On the ringtone page, back returns to the home tab instead of leaving. A missing pager
        // counts as page 0.
        if ((viewPager != null ? viewPager.getCurrentItem() : 0) == 1) {
            selectTab(0);
            return;
        }
        boolean exitAdShown = false;
        // The exit ad is tried only when ads are not removed and the ad overlay is not already
        // visible. A second back while the overlay shows therefore falls through to finish.
        if (!adRemoved && (adBackground == null || adBackground.getVisibility() != View.VISIBLE)) {
            AdHelper adHelper = AdManager.getHelper();
            // The helper is refreshed before its nativeAd is read, and the ad is used only once it
            // reports isLoaded.
            adHelper.refresh();
            nativeAd = adHelper.nativeAd;
            if (nativeAd != null && nativeAd.isLoaded()) {
                // The ad view is wired up once. It is detached from any earlier parent first,
                // because Android refuses to add a view that already has one. It is then inserted
                // at index 0 of the container.
                if (adBackground == null) {
                    adBackground = findViewById(R.id.dialog_ad_bg);
                    adContainer = findViewById(R.id.dialog_ad_container);
                    ViewUtils.detach(nativeAd.adView);
                    adContainer.addView(nativeAd.adView, 0, nativeAd.layoutParams);
                    adBackground.setOnClickListener(new ClickHandler(this, 2));
                    adContainer.findViewById(R.id.exit_btn).setOnClickListener(new ClickHandler(this, 3));
                }
                // The backdrop fades in over 350 ms while the container slides in with
                // anim_bottom_in.
                Animation animation = new AlphaAnimation(0.0F, 1.0F);
                animation.setDuration(350L);
                adBackground.setAnimation(animation);
                adContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in));
                adBackground.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
                exitAdShown = true;
            }
        }
        if (!exitAdShown) {
            // No ad was shown, so TaskManager's task list is cleared before the activity finishes.
            TaskManager.getInstance().tasks.clear();
            finish();
        }
    }

    /**
     * The first call looks up the player views and wires ClickHandler modes 0 and 1. This reads
     * homeFragment.miniPlayerTop, so HomeFragment must already exist. Later calls only restore the
     * saved position using the view's current size. Every call shows the player, loads the current
     * track's cover, and shows the mask and animation views only while playback is running.
     */
    public final void updateMiniPlayer() {
        if (miniPlayer == null) {
            miniPlayer = findViewById(R.id.mini_player);
            miniPlayer.setDefaultTop(homeFragment.miniPlayerTop);
            miniPlayerCover = findViewById(R.id.mini_player_cover);
            coverMask = findViewById(R.id.iv_cover_mask);
            lottieView = findViewById(R.id.lottie_view);
            miniPlayer.setOnClickListener(new ClickHandler(this, 0));
            findViewById(R.id.mini_player_close).setOnClickListener(new ClickHandler(this, 1));
        } else {
            miniPlayer.restorePosition(miniPlayer.getWidth(), miniPlayer.getHeight());
        }
        miniPlayer.setVisibility(View.VISIBLE);

        loadMiniCover(BackgroundPlayer.getInstance().getCurrentTrack());

        boolean isPlaying = BackgroundPlayer.getInstance().isPlaying();

        if (coverMask != null) {
            coverMask.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
        if (lottieView != null) {
            lottieView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The type goes into the intent next to a fixed true flag. Playback is paused after the start
     * request is issued.
     */
    public final void openDownloadAudio(byte downloadType) {
        showInterstitial = true;
        Intent finishIntent = new Intent(homeActivity, DownloadAudioActivity.class);
        finishIntent.putExtra("fu8o0l4D", downloadType);
        finishIntent.putExtra("f2fom04C", true);
        homeActivity.startActivity(finishIntent);
        BackgroundPlayer.getInstance().pause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultHelper != null) {
            activityResultHelper.onResult(requestCode, resultCode, data);
        }
        homeFragment.ctrl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onStatusChanged(byte status) {
        if (activityResultHelper == null) {
            activityResultHelper = new ActivityResultHelper(11, this, this);
        }
        activityResultHelper.show();
    }

    @Override
    public final void onCoverPathChanged(String path) {
        coverPath = path;
        if (!adRemoved) {
            if (coverLoader != null) {
                coverLoader.requestAdWithType("OutputCover", -1);
            }
            return;
        }
        if (homeFragment == null || !homeFragment.isActive()) {
            return;
        }
        HomeFragment fragment = homeFragment;
        String coverPath = this.coverPath;
        PlayerControl ctrl = fragment.ctrl;
        if (ctrl != null) {
            ctrl.setCoverSource(coverPath);
        }
    }

    @Override
    public void onClick(View view) {
        if (isFinishing()) {
            return;
        }
        showInterstitial = true;
        if (view.getId() == R.id.tv_home) {
            selectTab(0);
            return;
        }
        if (view.getId() == R.id.tv_home_ringtone) {
            selectTab(1);
            return;
        }
        onItemClick(view);
    }

    /**
     * Playback is paused for every view except the output button. Each tool branch calls
     * checkMediaPermission with a pending code and a request code, 6 for editing tools and 5 for
     * the download tools, and opens the tool at once only if access is already held. Otherwise
     * onRequestPermissionsResult opens it later. Analytics are logged either way.
     */
    public void onItemClick(View view) {
        showInterstitial = true;
        if (view.getId() != R.id.iv_output) {
            BackgroundPlayer.getInstance().pause();
        }
        int id = view.getId();
        if (id == R.id.iab) {
            AnalyticsLogger.logEvent("HomePage", "Pro_Click");
            PremiumActivity.start(this, "Homepage");
            return;
        } else if (id == R.id.iv_setting) {
            AnalyticsLogger.logEvent("HomePage", "Setting_Click");
            // Opening settings also finishes this activity, so back from settings does not return
            // here.
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
            return;
        } else if (id == R.id.ll_cut || id == R.id.iv_home_cut) {
            // openPicker takes the target class name, the edit type, a label and a boolean; the
            // cutter uses type 10 and false.
            if (checkMediaPermission(1, 6)) {
                openPicker(AudioCutterNewActivity.class.getName(), 10, "Cutter", false);
            }
            AnalyticsLogger.logEvent("CutterFlow", "Click_CutterFunction");
            AnalyticsLogger.logScreen("ClickCutter");
            AnalyticsLogger.logEvent("All_Cutter_Flow_0", "Click_MP3Cutter");
            AnalyticsLogger.logEvent("ABTest_Cutter_Click", "");
            AnalyticsLogger.logEvent("HomePage", "MP3Cutter_Click");
            trackClick("Cutter");
            return;
        } else if (id == R.id.ll_merge) {
            if (checkMediaPermission(2, 6)) {
                openPicker(MultiConvertActivity.class.getName(), 12,"Merger", true);
            }
            AnalyticsLogger.logEvent("MergerFlow", "Click_MergerFunction");
            AnalyticsLogger.logFlowEvent("MergerFlow", "Click_MergerFunction");
            AnalyticsLogger.logEvent("HomePage", "AudioMerger_Click");
            trackClick("Merger");
            return;
        } else if (id == R.id.ll_mix) {
            // This preference is written before the permission check, so it is recorded even if
            // access is refused.
            Prefs.putBoolean("Sa74U0P3D", true);
            if (checkMediaPermission(3, 6)) {
                openPicker(MultiConvertActivity.class.getName(), 11,"Mix", true);
            }
            AnalyticsLogger.logEvent("MixFlow", "Click_MixFunction");
            AnalyticsLogger.logFlowEvent("MixFlow", "Click_MixFunction");
            AnalyticsLogger.logEvent("HomePage", "AudioMix_Click");
            trackClick("Mixer");
            return;
        } else if (id == R.id.ll_split) {
            if (checkMediaPermission(7, 6)) {
                openAudioSplit();
            }
            AnalyticsLogger.logEvent("AudioSplitFlow", "Click_AudioSplit");
            AnalyticsLogger.logFlowEvent("AudioSplitFlow", "Click_AudioSplit");
            trackClick("AudioSplit");
            AnalyticsLogger.logEvent("HomePage", "AudioSplit_Click");
            return;
        } else if (id == R.id.ll_format) {
            if (checkMediaPermission(9, 6)) {
                openPicker(AudioFormatActivity.class.getName(), 16,"Converter", true);
            }
            AnalyticsLogger.logEvent("AudioConverterFlow", "Click_AudioConverter");
            AnalyticsLogger.logFlowEvent("AudioConverterFlow", "Click_AudioConverter");
            trackClick("AudioConverter");
            AnalyticsLogger.logEvent("HomePage", "AudioConverter_Click");
            return;
        } else if (id == R.id.tv_v2a) {
            // If the package is installed, its component is launched in a new task. Any failure to
            // start it is caught and printed. If it is not installed, a dialog offers an install
            // button and a close button.
            if (hasVtmInstalled) {
                final String packageName = "mp3videoconverter.videotomp3.videotomp3converter";
                final String activityName = "com.torsavia.videotomp3.SplashActivity";
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName(packageName, activityName));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                AnalyticsLogger.logEvent("VideotoAudio", "Click_vtm");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(null);
                builder.setView(R.layout.dialog_video_to_mp3_ad);
                AlertDialog dialog = builder.show();
                NumberUtils2.setImage((ImageView) dialog.findViewById(R.id.iv_top), R.drawable.ic_ad_top);
                View closeBtn = dialog.findViewById(R.id.iv_close);
                closeBtn.setOnClickListener(new DismissClickListener(3, dialog));
                View installBtn = dialog.findViewById(R.id.tv_install);
                installBtn.setOnClickListener(new InstallListener(this, 11));
            }
            AnalyticsLogger.logEvent("HomePage", "VideoToAudio_Click");
            trackClick("vtm");
            return;
        } else if (id == R.id.tv_tiktok) {
            // The type is stored in the field before the check so a later permission grant opens
            // the same downloader.
            downloadType = 7;
            if (checkMediaPermission(6, 5)) {
                openDownloadAudio(downloadType);
            }
            AnalyticsLogger.logEvent("TiktokAudioFlow", "Click_TiktokAudioDownloader");
            AnalyticsLogger.logFlowEvent("TiktokAudioFlow", "Click_TiktokAudioDownloader");
            trackClick("Tiktokdownloader");
            AnalyticsLogger.logEvent("HomePage", "TiktokAudioDownloader_Click");
            return;
        } else if (id == R.id.tv_ins) {
            downloadType = 8;
            if (checkMediaPermission(5, 5)) {
                openDownloadAudio(downloadType);
            }
            AnalyticsLogger.logEvent("IGAudioFlow", "Click_InstagramAudioDownloader");
            AnalyticsLogger.logFlowEvent("IGAudioFlow", "Click_InstagramAudioDownloader");
            trackClick("Instagramdownloader");
            AnalyticsLogger.logEvent("HomePage", "InstagramAudioDownloader_Click");
            return;
        } else if (id == R.id.ll_voice_changer) {
            if (checkMediaPermission(10, 6)) {
                openPicker(AudioChangerActivity.class.getName(), 17, "VoiceChanger", false);
            }
            AnalyticsLogger.logEvent("VoiceChangerFlow", "Click_VoiceChanger");
            AnalyticsLogger.logFlowEvent("VoiceChangerFlow", "Click_VoiceChanger");
            trackClick("VoiceChanger");
            AnalyticsLogger.logEvent("HomePage", "VoiceChanger_Click");
            return;
        } else if (id == R.id.tv_ringtone) {
            // Opens ContactsActivity with CLEAR_TOP, so an existing instance on the stack is
            // reused rather than stacked again.
            if (checkMediaPermission(0, 6)) {
                Intent intent = new Intent(this, ContactsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            AnalyticsLogger.logEvent("HomePage", "Ringtone_Click");
            trackClick("Ringtone");
            return;
        } else if (id == R.id.iv_output) {
            // The floating player's position is saved before leaving. This button is the one path
            // in onItemClick that keeps playback running.
            if (miniPlayer != null) {
                miniPlayer.savePosition();
            }
            if (checkMediaPermission(4, 6)) {
                startActivity(new Intent(this, OutputActivity.class));
            }
            AnalyticsLogger.logEvent("HomePage", "OutputFolder_Click");
            return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = this;
        if (getIntent().getBooleanExtra("gbx6d11", false) && !Prefs.getBoolean("kmgJSgyY", false)) {
            showInterstitial = false;
            UiUtils.showStartPage(true, this);
        }
        Prefs.putBoolean("qaU9l5Yt", false);
        setContentView(R.layout.activity_new_main);
        viewPager = findViewById(R.id.view_page);
        // A known status bar height above 0 becomes a fixed top margin. Otherwise an insets
        // listener applies the padding when insets arrive.
        if (viewPager != null && MyApplication.getInstance().statusBarHeight > 0) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = MyApplication.getInstance().statusBarHeight;
                viewPager.setLayoutParams(marginLayoutParams);
            }
        } else if (viewPager != null) {
            ViewCompat.setOnApplyWindowInsetsListener(viewPager, new PaddingInsetsListener(28));
        }
        View paddingBottomView = findViewById(R.id.line);
        if (paddingBottomView != null) {
            // The height is written into the existing LayoutParams without setLayoutParams.
            // Because this runs in onCreate before the first layout pass, that pass picks it up.
            // Without a known height, an insets listener sets the margin instead.
            if (MyApplication.getInstance().navBarHeight > 0) {
                ViewGroup.LayoutParams marginLayoutParams2 = paddingBottomView.getLayoutParams();
                marginLayoutParams2.height = MyApplication.getInstance().navBarHeight;
            } else {
                ViewCompat.setOnApplyWindowInsetsListener(paddingBottomView, new MarginInsetsListener(1));
            }
        }

        // Only below Android 10 is the navigation bar given a fixed color here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final int navigationBarColor = ContextCompat.getColor(this, R.color.color_15151c);
            final Window window = getWindow();
            window.setNavigationBarColor(navigationBarColor);
        }

        hasVtmInstalled = PackageChecker.getInstance().isInstalled(this, "mp3videoconverter.videotomp3.videotomp3converter");

        homeTab = findViewById(R.id.tv_home);
        homeTab.setOnClickListener(this);

        ringtoneTab = findViewById(R.id.tv_home_ringtone);
        ringtoneTab.setOnClickListener(this);

        findViewById(R.id.iv_home_cut).setOnClickListener(this);

        redDot = findViewById(R.id.red_dot);
        // The dot stays hidden once the ringtone page has been opened, since onPageSelected stores
        // this flag.
        if (Prefs.getBoolean("5zhN4nmq", false)) {
            redDot.setVisibility(View.GONE);
        }

        // Only the ringtone fragment gets an arguments bundle, holding a single true flag.
        homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("xb4pl1an6", true);
        ringtoneFragment = new RingtoneFragment();
        ringtoneFragment.setArguments(bundle);

        String[] titles = new String[]{getString(R.string.home), getString(R.string.ringtone)};

        // A limit of 2 keeps both pages alive. Swiping is disabled, so only selectTab changes the
        // page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setSlideEnable(false);
        viewPager.setAdapter(new HomePagerAdapter(this, getSupportFragmentManager(), titles));
        viewPager.addOnPageChangeListener(this);
        selectTab(0);

        // Registered here and unregistered in onDestroy. CoverCallback mode 7 receives its
        // results.
        coverLoader = new UnlockAdDialog(this, new CoverCallback(this, 7), "OutputCover");
        coverLoader.register();
        // The consent form is loaded only when the ad switch is on and the consent state does not
        // yet allow ad requests.
        if (AdSwitch.isEnabled()) {
            AdListener adListener = new AdListener();
            if (!UserMessagingPlatform.getConsentInformation(this).canRequestAds()) {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, adListener);
            }
        }
        AppInit.initialize(this);

        // all click flow
        AnalyticsLogger.logEvent("HomePage", "HomePage_Show");
        AnalyticsLogger.logEvent("All_Cutter_Flow_0", "Homepage_Show");

        AnalyticsLogger.logEvent("CutterFlow", "Homepage");
        AnalyticsLogger.logScreen("Homepage");

        AnalyticsLogger.logEvent("MergerFlow", "Homepage");
        AnalyticsLogger.logFlowEvent("MergerFlow", "Homepage");

        AnalyticsLogger.logEvent("MixFlow", "Homepage");
        AnalyticsLogger.logFlowEvent("MixFlow", "Homepage");

        AnalyticsLogger.logEvent("TiktokAudioFlow", "Homepage");
        AnalyticsLogger.logFlowEvent("TiktokAudioFlow", "Homepage");

        AnalyticsLogger.logEvent("IGAudioFlow", "Homepage");
        AnalyticsLogger.logFlowEvent("IGAudioFlow", "Homepage");

        AnalyticsLogger.logEvent("AudioSplitFlow", "Homepage");
        AnalyticsLogger.logFlowEvent("AudioSplitFlow", "Homepage");

        AnalyticsLogger.logEvent("AudioConverterFlow", "Homepage");
        AnalyticsLogger.logFlowEvent("AudioConverterFlow", "Homepage");

        AnalyticsLogger.logEvent("VoiceChangerFlow", "Homepage");
        AnalyticsLogger.logFlowEvent("VoiceChangerFlow", "Homepage");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adContainer != null) {
            adContainer.removeAllViews();
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }
        if (coverLoader != null) {
            coverLoader.unregister();
        }
        if (miniPlayer != null) {
            miniPlayer.savePosition();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        if (position == 1) {
            Prefs.putBoolean("5zhN4nmq", true);
            redDot.setVisibility(View.GONE);
            BackgroundPlayer.getInstance().pause();
            if (miniPlayer != null) {
                miniPlayer.setVisibility(View.GONE);
                miniPlayer.savePosition();
            }
            AnalyticsLogger.logEvent("HomePage", "OnlineRingtones_Show");
            return;
        }
        if (miniPlayer != null) {
            updateMiniPlayer();
        }
        if (showInterstitial) {
            RatePrompt.showRatingIfNeeded(this);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        BackgroundPlayer.getInstance().removeListener(miniPlayerListener);
        if (coverLoader != null) {
            coverLoader.pauseListening();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isFinishing()) {
            return;
        }
        if (pendingPermissionRequest == 8) {
            // Each first answer stores 1 under its key, so checkPermission later chooses between a
            // new prompt and the settings dialog. After a contacts grant, checkMediaPermission(8,
            // 1) may itself prompt again. Because it keeps the pending code at 8, that answer
            // returns here as requestCode 1.
            if (requestCode == 1) {
                Prefs.putInt(1, "firstRequestStoragePermission");
                if (PermissionUtils.allGranted(grantResults)) {
                    ContactsActivity.start(this, pendingContactPath);
                }
            } else if (requestCode == 2) {
                Prefs.putInt(1, "firstRequestReadContactsPermission");
                if (PermissionUtils.allGranted(grantResults) && checkMediaPermission(8, 1)) {
                    ContactsActivity.start(this, pendingContactPath);
                }
            }
            return;
        }
        // The allow event is logged only for codes that have a flow name in this list. The tool
        // opens only if storage access is actually held now.
        if (requestCode == 6 || requestCode == 5) {
            Prefs.putInt(1, "firstRequestStoragePermission");
            if (pendingPermissionRequest == 1 || pendingPermissionRequest == 2 || pendingPermissionRequest == 3 || pendingPermissionRequest == 5 || pendingPermissionRequest == 6 || pendingPermissionRequest == 7 || pendingPermissionRequest == 9) {
                AnalyticsLogger.logEvent(AnalyticsLogger.flowName(pendingPermissionRequest), "MediaFilesPermission_Allow");
                AnalyticsLogger.logFlowEvent(AnalyticsLogger.flowName(pendingPermissionRequest), "MediaFilesPermission_Allow");
            }
            if (PermissionUtils.isGranted(MyApplication.getAppContext(), PermissionUtils.getStoragePermission())) {
                switch (pendingPermissionRequest) {
                    case 0: {
                        Intent intent = new Intent(this, ContactsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    }
                    case 1:
                        openPicker(AudioCutterNewActivity.class.getName(),10, "Cutter",false);
                        break;
                    case 2:
                        openPicker(MultiConvertActivity.class.getName(), 12, "Merger",true);
                        break;
                    case 3:
                        openPicker(MultiConvertActivity.class.getName(),11,"Mix", true);
                        break;
                    case 9:
                        openPicker(AudioFormatActivity.class.getName(), 16, "Converter", true);
                        break;
                    case 10:
                        openPicker(AudioChangerActivity.class.getName(), 17, "VoiceChanger",false);
                        break;
                    case 4:
                        startActivity(new Intent(this, OutputActivity.class));
                        break;
                    case 7:
                        openAudioSplit();
                        break;
                    case 5:
                    case 6:
                        // Both downloader codes reuse the downloadType stored before the prompt.
                        openDownloadAudio(downloadType);
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // Results are forwarded only while the ringtone page is showing and its fragment is active
        // with a handler.
        if (viewPager != null && viewPager.getCurrentItem() == 1 && ringtoneFragment != null && ringtoneFragment.isActive() && ringtoneFragment.permissionHandler != null) {
            ringtoneFragment.permissionHandler.onRequestResult(requestCode, grantResults);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AdHelper adHelper = AdManager.getHelper();
        adHelper.load();
        adRemoved = Prefs.getBoolean("kmgJSgyY", false);
        // A missing pager gives -1, which is treated as not being on the ringtone page.
        if ((viewPager != null ? viewPager.getCurrentItem() : -1) != 1) {
            if (BackgroundPlayer.getInstance().getPlaylist() == null) {
                if (miniPlayer != null) {
                    miniPlayer.setVisibility(View.GONE);
                    miniPlayer.savePosition();
                    miniPlayer = null;
                }
            } else {
                updateMiniPlayer();
            }
            BackgroundPlayer.getInstance().addListener(miniPlayerListener);
        }
        if (coverLoader != null) {
            coverLoader.resumeListening();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (showInterstitial) {
            RatePrompt.showRatingIfNeeded(this);
        }
        if (resumeCheckPending) {
            resumeCheckPending = false;
            HomeFragment homeFragment = this.homeFragment;
            if (homeFragment == null || !homeFragment.isActive()) {
                return;
            }
            if (!PermissionUtils.isGranted(homeFragment.getContext(), PermissionUtils.getStoragePermission())) {
                return;
            }
            homeFragment.refresh();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // This becomes true when MyApplication.activityCount is zero or less after this stop. onStart then
        // refreshes the home list once, and only if the media permission is held.
        resumeCheckPending = MyApplication.activityCount <= 0;
    }

    /**
     * Logs the same name to both loggers; for example, "Cutter" becomes "Click_Cutter".
     */
    public static void trackClick(String event) {
        AnalyticsLogger.logEvent("Click_Function", "Click_" + event);
        AnalyticsLogger.logFlowEvent("Click_Function", "Click_" + event);
    }

    /**
     * With ads removed, the picker opens at once. Otherwise a set flag sends the user to the
     * premium screen. If neither applies and the last stored time is under a day old, the picker
     * opens. In any remaining case the current time is stored and the free-use dialog is shown.
     * With nothing stored, 0 makes the difference huge, so the first tap shows the dialog and a
     * second tap within the day opens the picker.
     */
    public final void openAudioSplit() {
        if (!adRemoved) {
            if (Prefs.getBoolean("bthN4nmq", false)) {
                PremiumActivity.start(this, "Split");
                return;
            }

            // 多久提示一个
            long spAudioSplitVip = Prefs.getLong("n6ahN4noq", 0L);
            // The window is 24*60*60*1000 = 86,400,000 ms.
            if (System.currentTimeMillis() - spAudioSplitVip < 24 * 60 * 60 * 1000L) {
                openPicker(AudioSplitActivity.class.getName(), 10,"Split", false);
                return;
            }

            Prefs.putLong(System.currentTimeMillis(), "n6ahN4noq");
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_split_free_use, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            Dialog dialog = builder.show();
            // A transparent window background lets the inflated layout supply its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            view.findViewById(R.id.start).setOnClickListener(new ButtonListener(this, dialog, 5));
        } else {
            openPicker(AudioSplitActivity.class.getName(), 10, "Split", false);
        }
    }

    /**
     * Uses the platform's storage permission and the same first-request key that
     * onRequestPermissionsResult writes.
     */
    public final boolean checkMediaPermission(int request, int newCode) {
        return checkPermission(request, newCode, PermissionUtils.getStoragePermission(), "firstRequestStoragePermission");
    }

    /**
     * Returns true only when access is already held. A runtime prompt is issued if this is the
     * first request (the key is not yet 1) or if Android says a rationale should be shown. Only
     * then is the pending code remembered. Otherwise the settings dialog opens and the pending
     * code stays -1. newCode becomes the request code seen by onRequestPermissionsResult. Both
     * paths that lack access return false.
     */
    public final boolean checkPermission(final int request, int newCode, String permission, String firstRequestPerm) {
        pendingPermissionRequest = -1;
        boolean hasPermission = PermissionUtils.isGranted(MyApplication.getAppContext(), permission);
        if (hasPermission) {
            return true;
        }
        boolean firstRequestPermission = Prefs.getInt(firstRequestPerm, 0) != 1;
        if (firstRequestPermission || shouldShowRequestPermissionRationale(permission)) {
            pendingPermissionRequest = request;
            PermissionUtils.request(this, newCode, true);
            AnalyticsLogger.logEvent(AnalyticsLogger.flowName(request), "MediaFilesPermission");
            AnalyticsLogger.logFlowEvent(AnalyticsLogger.flowName(request), "MediaFilesPermission");
            return hasPermission;
        }
        PermissionUtils.openSettingsDialog(this, null, true, newCode);
        return hasPermission;
    }

    /**
     * The picker is started with CLEAR_TOP. Besides the caller's values it carries a fixed 3 and a
     * fixed true. Playback is paused after the start request is issued.
     */
    public final void openPicker(String backClass, int type, String label, boolean rm) {
        Intent pick = new Intent(this, PickerActivity.class);
        pick.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pick.putExtra("r6hXyxYb", backClass);
        pick.putExtra("YilIilI", 3);
        pick.putExtra("KeyMediaEditType", type);
        pick.putExtra("x3saYvD2", rm);
        pick.putExtra("ha1YvD2", true);
        pick.putExtra("x3s4YpDI", label);
        startActivity(pick);
        BackgroundPlayer.getInstance().pause();
    }

    /**
     * The selected tab gets color_fff and its "_select" icon, while the other gets color_8afff and
     * its plain icon.
     */
    public final void selectTab(int position) {
        viewPager.setCurrentItem(position);
        if (position == 1) {
            homeTab.setTextColor(ContextCompat.getColor(this, R.color.color_8afff));
            homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_tab, 0, 0);
            ringtoneTab.setTextColor(ContextCompat.getColor(this, R.color.color_fff));
            ringtoneTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_ringtone_tab_select, 0, 0);
        } else {
            homeTab.setTextColor(ContextCompat.getColor(this, R.color.color_fff));
            homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_tab_select, 0, 0);
            ringtoneTab.setTextColor(ContextCompat.getColor(this, R.color.color_8afff));
            ringtoneTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_ringtone_tab, 0, 0);
        }
    }

    /**
     * A null track leaves the current image in place. Glide's cache signature is taken from the
     * track path, and the default cover shows while loading, followed by a cross-fade.
     */
    public final void loadMiniCover(PlayListBean current) {
        if (current == null) {
            return;
        }
        String cover = current.getPath();
        Glide.with(this)
                .load(new BitmapSource(cover))
                .centerCrop()
                .signature(RingtoneUtils.getMediaSource(cover))
                .placeholder(R.drawable.ic_mini_cover_default)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(miniPlayerCover);
    }

    @Override
    public final void hideBanner(boolean visible) {
        super.hideBanner(visible);
        int delay = homeFragment != null && homeFragment.isReady ? 0 : 500;
        MyApplication.getInstance().postDelayed(new HomeRunnable(this, 2), delay);
    }

    static {
        // The only assignment to initialOffset.
        initialOffset = 0;
    }
}
