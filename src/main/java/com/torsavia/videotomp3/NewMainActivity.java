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

import com.bumptech.glide.a;
import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzbm;
import com.google.android.gms.internal.consent_sdk.zzbn;
import com.google.android.gms.internal.consent_sdk.zzbo;
import com.google.android.gms.internal.consent_sdk.zzcs;
import com.torsavia.videotomp3.application.MyApp;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.download.DownloadAudioActivity;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.utils.widget.FloatView;
import com.torsavia.videotomp3.utils.widget.MyViewPager;
import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.HomeRunnable;
import unnamed.AdListener;
import unnamed.PermissionUtils;
import unnamed.DismissClickListener;
import unnamed.HomeFragment;
import unnamed.AdLoader;
import unnamed.MiniPlayerManager;
import unnamed.PlayerListener;
import unnamed.PaddingInsetsListener;
import unnamed.PlayerControl;
import unnamed.Analytics;
import unnamed.RingtoneFragment;
import unnamed.InstallListener;
import unnamed.ActivityResultHelper;
import unnamed.HomePagerAdapter;
import unnamed.ClickHandler;
import unnamed.OutputListener;
import unnamed.AudioUtils;
import unnamed.Prefs;
import unnamed.EventLogger;
import unnamed.AlertParams;
import unnamed.DialogBuilder;
import unnamed.NumberParser;
import unnamed.AppDialog;
import unnamed.MediaPathResolver;
import unnamed.ContextCompatUtils;
import unnamed.TimeFormatUtils;
import unnamed.TaskManager;
import unnamed.MainHandler;
import unnamed.MapValueParser;
import unnamed.PageChangeListener;
import unnamed.AdManager;
import unnamed.AdHelper;
import unnamed.NativeAd;
import unnamed.ButtonListener;
import unnamed.CoverCallback;
import unnamed.AppInit;
import unnamed.GlideOptions;
import unnamed.MediaUrlModel;
import unnamed.MarginInsetsListener;
import unnamed.ViewCompatHelper;
import unnamed.StringUtils;
import unnamed.UiUtils;

public class NewMainActivity extends BaseOutputActivity implements View.OnClickListener, PageChangeListener, OutputListener {

    /**
     * This is always 0, set in the static block.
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
     * showInterstitial gates the rating prompt. Clicks set it back to true, and the start-page
     * launch clears it.
     */
    public boolean hasVtmInstalled, showInterstitial = true;
    public ProgressDialog progressDialog;
    public String coverPath, pendingContactPath;
    public byte downloadType;
    public int pendingPermissionRequest = -1; //0(转铃声)1(cutter),2(merger),3(mix),4(output),5(instaaudiodownloader),6(tiktokdownloader)，7(audiosplit)9(audioformat)，10(voicechanger)
    public ActivityResultHelper activityResultHelper;
    public NewMainActivity homeActivity;
    public AdLoader coverLoader;
    /**
     * This is set in onStop and consumed once in onStart.
     */
    public boolean resumeCheckPending;

    public NativeAd nativeAd;
    public View adBackground;
    public ViewGroup adContainer;

    @Override
    public final void onProgressUpdate(int strId) {
        // Showing a dialog on a finishing activity can fail with a bad window token.
        if (isFinishing()) {
            return;
        }
        // The dialog is created once and reused. It cannot be cancelled, so only hideProgress
        // closes it.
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
            // A status code of -1 takes a separate path from all other codes.
            if (statusCode == -1) {
                ctrl.i();
            } else {
                ctrl.j(statusCode);
            }
        }
    }

    @Override
    public final void onNameStatusChanged(String name, byte status) {
        if (homeFragment == null || !homeFragment.isActive()) return;
        homeFragment.setOutputName(name);
    }

    public final PlayerListener miniPlayerListener = new PlayerListener( this, 1);

    @Override
    public final void onMessage(String message) {
        // The path is kept in a field before either check because a granted result arrives later
        // in onRequestPermissionsResult, which reads it from there. Contacts access is checked
        // first with request code 2, then media with code 1, and both must pass.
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
        // Back on the ringtone tab returns to the home tab instead of leaving.
        if ((viewPager != null ? viewPager.getCurrentItem() : 0) == 1) {
            selectTab(0);
            return;
        }
        boolean exitAdShown = false;
        // The exit ad is offered only to non-pro users while it is not already visible. A back
        // press while it is showing falls through to finish().
        if (!isPro && (adBackground == null || adBackground.getVisibility() != View.VISIBLE)) {
            AdHelper adHelper = AdManager.getHelper();
            adHelper.refresh();
            nativeAd = adHelper.nativeAd;
            if (nativeAd != null && nativeAd.isLoaded()) {
                // The ad views are bound and wired only on the first exit attempt. Later attempts
                // just replay the fade and slide-in animations.
                if (adBackground == null) {
                    adBackground = findViewById(R.id.dialog_ad_bg);
                    adContainer = findViewById(R.id.dialog_ad_container);
                    // A View can have only one parent, so the ad view is detached before addView.
                    // Otherwise addView throws IllegalStateException.
                    UiUtils.removeFromParent(nativeAd.adView);
                    adContainer.addView(nativeAd.adView, 0, nativeAd.layoutParams);
                    adBackground.setOnClickListener(new ClickHandler(this, 2));
                    adContainer.findViewById(R.id.exit_btn).setOnClickListener(new ClickHandler(this, 3));
                }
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
            // Pending tasks are cleared before finishing so none outlive the home screen.
            TaskManager.getInstance().tasks.clear();
            finish();
        }
    }

    /**
     * On the first call this binds the views and reads homeFragment.miniPlayerTop, so homeFragment
     * must exist by then. Later calls restore the saved position.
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

        loadMiniCover(MiniPlayerManager.getInstance().getCurrent());

        boolean isPlaying = MiniPlayerManager.getInstance().isPlaying();

        // The cover mask and animation view are visible only while playing.
        if (coverMask != null) {
            coverMask.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
        if (lottieView != null) {
            lottieView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    public final void openDownloadAudio(byte downloadType) {
        showInterstitial = true;
        // homeActivity is the same instance, set in onCreate. Playback stops after the launch.
        Intent finishIntent = new Intent(homeActivity, DownloadAudioActivity.class);
        finishIntent.putExtra("fu8o0l4D", downloadType);
        finishIntent.putExtra("f2fom04C", true);
        homeActivity.startActivity(finishIntent);
        MiniPlayerManager.getInstance().stop();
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
        // Non-pro users get a fresh cover ad request instead of the new path reaching the player.
        // The path is stored in coverPath either way.
        if (!isPro) {
            if (coverLoader != null) {
                coverLoader.requestCover(-1, "OutputCover");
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

    public void onItemClick(View view) {
        showInterstitial = true;
        // Only the output-folder button leaves playback running. Every other item stops it before
        // acting.
        if (view.getId() != R.id.iv_output) {
            MiniPlayerManager.getInstance().stop();
        }
        int id = view.getId();
        if (id == R.id.iab) {
            EventLogger.logEvent("HomePage", "Pro_Click");
            PremiumActivity.start(this, "Homepage");
            return;
        } else if (id == R.id.iv_setting) {
            EventLogger.logEvent("HomePage", "Setting_Click");
            startActivity(new Intent(this, SettingsActivity.class));
            // Settings replaces the home screen instead of stacking on it.
            finish();
            return;
        } else if (id == R.id.ll_cut || id == R.id.iv_home_cut) {
            // The first argument is the pendingPermissionRequest code listed at the field. The
            // second is the system request code: 6 for editors, 5 for downloaders.
            if (checkMediaPermission(1, 6)) {
                openPicker(AudioCutterActivity.class.getName(), 10, "Cutter", false);
            }
            // These events are logged whether or not the permission was granted.
            Analytics.logEvent("CutterFlow", "Click_CutterFunction");
            EventLogger.logScreen("ClickCutter");
            Analytics.logEvent("All_Cutter_Flow_0", "Click_MP3Cutter");
            Analytics.logEvent("ABTest_Cutter_Click", "");
            EventLogger.logEvent("HomePage", "MP3Cutter_Click");
            trackClick("Cutter");
            return;
        } else if (id == R.id.ll_merge) {
            if (checkMediaPermission(2, 6)) {
                openPicker(MultiConvertActivity.class.getName(), 12,"Merger", true);
            }
            Analytics.logEvent("MergerFlow", "Click_MergerFunction");
            EventLogger.logFlowEvent("MergerFlow", "Click_MergerFunction");
            EventLogger.logEvent("HomePage", "AudioMerger_Click");
            trackClick("Merger");
            return;
        } else if (id == R.id.ll_mix) {
            Prefs.putBoolean("Sa74U0P3D", true);
            if (checkMediaPermission(3, 6)) {
                openPicker(MultiConvertActivity.class.getName(), 11,"Mix", true);
            }
            Analytics.logEvent("MixFlow", "Click_MixFunction");
            EventLogger.logFlowEvent("MixFlow", "Click_MixFunction");
            EventLogger.logEvent("HomePage", "AudioMix_Click");
            trackClick("Mixer");
            return;
        } else if (id == R.id.ll_split) {
            if (checkMediaPermission(7, 6)) {
                // Split uses picker type 10, the same as the cutter.
                openAudioSplit();
            }
            Analytics.logEvent("AudioSplitFlow", "Click_AudioSplit");
            EventLogger.logFlowEvent("AudioSplitFlow", "Click_AudioSplit");
            trackClick("AudioSplit");
            EventLogger.logEvent("HomePage", "AudioSplit_Click");
            return;
        } else if (id == R.id.ll_format) {
            if (checkMediaPermission(9, 6)) {
                openPicker(AudioFormatActivity.class.getName(), 16,"Converter", true);
            }
            Analytics.logEvent("AudioConverterFlow", "Click_AudioConverter");
            EventLogger.logFlowEvent("AudioConverterFlow", "Click_AudioConverter");
            trackClick("AudioConverter");
            EventLogger.logEvent("HomePage", "AudioConverter_Click");
            return;
        } else if (id == R.id.tv_v2a) {
            if (hasVtmInstalled) {
                final String packageName = "mp3videoconverter.videotomp3.videotomp3converter";
                final String activityName = "com.torsavia.videotomp3.SplashActivity";
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                    Intent intent = new Intent();
                    // NEW_TASK starts the other app in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName(packageName, activityName));
                    // startActivity can throw if the component is missing or not exported, and the
                    // exception is swallowed here.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Analytics.logEvent("VideotoAudio", "Click_vtm");
                DialogBuilder builder = new DialogBuilder(this);
                ((AlertParams) builder.params).message = null;
                builder.setView(R.layout.dialog_video_to_mp3_ad);
                AppDialog dialog = builder.show();
                NumberParser.setImage((ImageView) dialog.findViewById(R.id.iv_top), R.drawable.ic_ad_top);
                View closeBtn = dialog.findViewById(R.id.iv_close);
                closeBtn.setOnClickListener(new DismissClickListener(3, dialog));
                View installBtn = dialog.findViewById(R.id.tv_install);
                installBtn.setOnClickListener(new InstallListener(this, 11));
            }
            EventLogger.logEvent("HomePage", "VideoToAudio_Click");
            trackClick("vtm");
            return;
        } else if (id == R.id.tv_tiktok) {
            // downloadType is set before the permission check because the result handler replays
            // openDownloadAudio with this field.
            downloadType = 7;
            if (checkMediaPermission(6, 5)) {
                openDownloadAudio(downloadType);
            }
            Analytics.logEvent("TiktokAudioFlow", "Click_TiktokAudioDownloader");
            EventLogger.logFlowEvent("TiktokAudioFlow", "Click_TiktokAudioDownloader");
            trackClick("Tiktokdownloader");
            EventLogger.logEvent("HomePage", "TiktokAudioDownloader_Click");
            return;
        } else if (id == R.id.tv_ins) {
            downloadType = 8;
            if (checkMediaPermission(5, 5)) {
                openDownloadAudio(downloadType);
            }
            Analytics.logEvent("IGAudioFlow", "Click_InstagramAudioDownloader");
            EventLogger.logFlowEvent("IGAudioFlow", "Click_InstagramAudioDownloader");
            trackClick("Instagramdownloader");
            EventLogger.logEvent("HomePage", "InstagramAudioDownloader_Click");
            return;
        } else if (id == R.id.ll_voice_changer) {
            if (checkMediaPermission(10, 6)) {
                openPicker(AudioChangerActivity.class.getName(), 17, "VoiceChanger", false);
            }
            Analytics.logEvent("VoiceChangerFlow", "Click_VoiceChanger");
            EventLogger.logFlowEvent("VoiceChangerFlow", "Click_VoiceChanger");
            trackClick("VoiceChanger");
            EventLogger.logEvent("HomePage", "VoiceChanger_Click");
            return;
        } else if (id == R.id.tv_ringtone) {
            if (checkMediaPermission(0, 6)) {
                Intent intent = new Intent(this, ContactsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            EventLogger.logEvent("HomePage", "Ringtone_Click");
            trackClick("Ringtone");
            return;
        } else if (id == R.id.iv_output) {
            if (miniPlayer != null) {
                // The mini player position is saved before leaving so it can be restored on
                // return.
                miniPlayer.savePosition();
            }
            if (checkMediaPermission(4, 6)) {
                startActivity(new Intent(this, OutputActivity.class));
            }
            EventLogger.logEvent("HomePage", "OutputFolder_Click");
            return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = this;
        // When launched with this extra by a non-pro user, the start page is shown and the rating
        // prompt is suppressed for this launch.
        if (getIntent().getBooleanExtra("gbx6d11", false) && !Prefs.getBoolean("kmgJSgyY", false)) {
            showInterstitial = false;
            UiUtils.showStartPage(true, this);
        }
        Prefs.putBoolean("qaU9l5Yt", false);
        setContentView(R.layout.activity_new_main);
        viewPager = findViewById(R.id.view_page);
        // If the status bar height is already known, it is applied as a top margin. Otherwise the
        // window insets listener supplies it later.
        if (viewPager != null && MainHandler.instance.statusBarHeight > 0) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = MainHandler.instance.statusBarHeight;
                viewPager.setLayoutParams(marginLayoutParams);
            }
        } else if (viewPager != null) {
            ViewCompatHelper.setOnApplyWindowInsetsListener(viewPager, new PaddingInsetsListener(28));
        }
        View paddingBottomView = findViewById(R.id.line);
        if (paddingBottomView != null) {
            // The bottom spacer is sized from the known nav bar height, otherwise from window
            // insets.
            if (MainHandler.instance.navBarHeight > 0) {
                ViewGroup.LayoutParams marginLayoutParams2 = paddingBottomView.getLayoutParams();
                marginLayoutParams2.height = MainHandler.instance.navBarHeight;
            } else {
                ViewCompatHelper.setOnApplyWindowInsetsListener(paddingBottomView, new MarginInsetsListener(1));
            }
        }

        // The nav bar color is set only below Android Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final int navigationBarColor = ContextCompatUtils.getColor(this, R.color.color_15151c);
            final Window window = getWindow();
            window.setNavigationBarColor(navigationBarColor);
        }

        hasVtmInstalled = TimeFormatUtils.isAppInstalled(this, "mp3videoconverter.videotomp3.videotomp3converter");

        homeTab = findViewById(R.id.tv_home);
        homeTab.setOnClickListener(this);

        ringtoneTab = findViewById(R.id.tv_home_ringtone);
        ringtoneTab.setOnClickListener(this);

        findViewById(R.id.iv_home_cut).setOnClickListener(this);

        redDot = findViewById(R.id.red_dot);
        if (Prefs.getBoolean("5zhN4nmq", false)) {
            redDot.setVisibility(View.GONE);
        }

        homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("xb4pl1an6", true);
        ringtoneFragment = new RingtoneFragment();
        ringtoneFragment.d0(bundle);

        String[] titles = new String[]{getString(R.string.home), getString(R.string.ringtone)};

        // A limit of 2 keeps both pages alive. Swiping is off, so pages change only through
        // selectTab.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setSlideEnable(false);
        viewPager.setAdapter(new HomePagerAdapter(this, T(), titles));
        viewPager.b(this);
        // selectTab also sets the tab colors and icons, so the highlight matches page 0 from the
        // start.
        selectTab(0);

        coverLoader = new AdLoader(this, new CoverCallback(this, 7), "OutputCover");
        coverLoader.load();
        if (AudioUtils.adsEnabled) {
            AdListener adListener = new AdListener();
            // The consent form is loaded only when ads are enabled and consent does not yet allow
            // ad requests.
            if (!zza.zza(this).zzb().canRequestAds()) {
                zzbo consentForm = zza.zza(this).zzc();
                zzcs.zza();
                consentForm.zzb(new zzbm(this, adListener), new zzbn(adListener));
            }
        }
        AppInit.initialize(this);

        // all click flow
        EventLogger.logEvent("HomePage", "HomePage_Show");
        Analytics.logEvent("All_Cutter_Flow_0", "Homepage_Show");

        Analytics.logEvent("CutterFlow", "Homepage");
        EventLogger.logScreen("Homepage");

        Analytics.logEvent("MergerFlow", "Homepage");
        EventLogger.logFlowEvent("MergerFlow", "Homepage");

        Analytics.logEvent("MixFlow", "Homepage");
        EventLogger.logFlowEvent("MixFlow", "Homepage");

        Analytics.logEvent("TiktokAudioFlow", "Homepage");
        EventLogger.logFlowEvent("TiktokAudioFlow", "Homepage");

        Analytics.logEvent("IGAudioFlow", "Homepage");
        EventLogger.logFlowEvent("IGAudioFlow", "Homepage");

        Analytics.logEvent("AudioSplitFlow", "Homepage");
        EventLogger.logFlowEvent("AudioSplitFlow", "Homepage");

        Analytics.logEvent("AudioConverterFlow", "Homepage");
        EventLogger.logFlowEvent("AudioConverterFlow", "Homepage");

        Analytics.logEvent("VoiceChangerFlow", "Homepage");
        EventLogger.logFlowEvent("VoiceChangerFlow", "Homepage");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The native ad is destroyed only when the exit-ad container was created.
        if (adContainer != null) {
            adContainer.removeAllViews();
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }
        if (coverLoader != null) {
            coverLoader.release();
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
        // Opening the ringtone tab permanently hides the red dot. It also stops playback and hides
        // the mini player, saving its position first.
        if (position == 1) {
            Prefs.putBoolean("5zhN4nmq", true);
            redDot.setVisibility(View.GONE);
            MiniPlayerManager.getInstance().stop();
            if (miniPlayer != null) {
                miniPlayer.setVisibility(View.GONE);
                miniPlayer.savePosition();
            }
            EventLogger.logEvent("HomePage", "OnlineRingtones_Show");
            return;
        }
        // The mini player is refreshed only if it was created before.
        if (miniPlayer != null) {
            updateMiniPlayer();
        }
        // On the home tab the rating prompt is gated by showInterstitial, the same as in onStart.
        if (showInterstitial) {
            MediaPathResolver.showRatingIfNeeded(this);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The listener is removed unconditionally, even though onResume adds it only off the
        // ringtone tab.
        MiniPlayerManager.getInstance().removeListener(miniPlayerListener);
        if (coverLoader != null) {
            coverLoader.isActive = false;
        }
    }

    /**
     * Results come back in three routes. The contacts flow (pending code 8) uses request codes 1
     * and 2. Request code 6 replays the action saved in pendingPermissionRequest. Any other code
     * goes to the ringtone fragment, and only while that tab is showing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isFinishing()) {
            return;
        }
        if (pendingPermissionRequest == 8) {
            if (requestCode == 1) {
                // Storing 1 marks the permission as asked once, so checkPermission takes the
                // rationale path next time.
                Prefs.putInt(1, "firstRequestStoragePermission");
                if (PermissionUtils.isGranted(grantResults)) {
                    ContactsActivity.start(this, pendingContactPath);
                }
            } else if (requestCode == 2) {
                Prefs.putInt(1, "firstRequestReadContactsPermission");
                if (PermissionUtils.isGranted(grantResults)) {
                    ContactsActivity.start(this, pendingContactPath);
                }
            }
            return;
        }
        if (requestCode == 6) {
            Prefs.putInt(1, "firstRequestStoragePermission");
            if (pendingPermissionRequest == 1 || pendingPermissionRequest == 2 || pendingPermissionRequest == 3 || pendingPermissionRequest == 5 || pendingPermissionRequest == 6 || pendingPermissionRequest == 7 || pendingPermissionRequest == 9) {
                Analytics.logEvent(Analytics.flowName(pendingPermissionRequest), "MediaFilesPermission_Allow");
                EventLogger.logFlowEvent(Analytics.flowName(pendingPermissionRequest), "MediaFilesPermission_Allow");
            }
            // This re-reads the live permission state rather than grantResults. The replayed
            // picker type numbers must match the ones in onItemClick, or a granted request opens a
            // different editor than the one clicked.
            if (PermissionUtils.hasPermission(MainHandler.appContext, PermissionUtils.getMediaPermission())) {
                switch (pendingPermissionRequest) {
                    case 0: {
                        Intent intent = new Intent(this, ContactsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    }
                    case 1:
                        openPicker(AudioCutterActivity.class.getName(),10, "Cutter",false);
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
                        openDownloadAudio(downloadType);
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        if (viewPager != null && viewPager.getCurrentItem() == 1 && ringtoneFragment != null && ringtoneFragment.isActive() && ringtoneFragment.permissionHandler != null) {
            ringtoneFragment.permissionHandler.onRequestResult(requestCode, grantResults);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AdHelper adHelper = AdManager.getHelper();
        adHelper.load();
        // isPro is re-read on every resume so a stored change takes effect without recreating the
        // activity.
        isPro = Prefs.getBoolean("kmgJSgyY", false);
        // The mini player is managed only off the ringtone tab. With no current list, its
        // reference is dropped, so the next updateMiniPlayer call rebinds the views and listeners.
        if ((viewPager != null ? viewPager.getCurrentItem() : -1) != 1) {
            if (MiniPlayerManager.getInstance().currentList == null) {
                if (miniPlayer != null) {
                    miniPlayer.setVisibility(View.GONE);
                    miniPlayer.savePosition();
                    miniPlayer = null;
                }
            } else {
                updateMiniPlayer();
            }
            MiniPlayerManager.getInstance().addListener(miniPlayerListener);
        }
        if (coverLoader != null) {
            coverLoader.resume();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (showInterstitial) {
            MediaPathResolver.showRatingIfNeeded(this);
        }
        if (resumeCheckPending) {
            resumeCheckPending = false;
            HomeFragment homeFragment = this.homeFragment;
            if (homeFragment == null || !homeFragment.isActive()) {
                return;
            }
            if (!PermissionUtils.hasPermission(homeFragment.o(), PermissionUtils.getMediaPermission())) {
                return;
            }
            homeFragment.refresh();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // This becomes true when MyApp.activityCount is zero or less after this stop. onStart then
        // refreshes the home list once, and only if the media permission is held.
        resumeCheckPending = MyApp.activityCount <= 0;
    }

    public static void trackClick(String event) {
        Analytics.logEvent("Click_Function", "Click_" + event);
        EventLogger.logEvent("Click_Function", "Click_" + event);
    }

    public final void openAudioSplit() {
        if (!isPro) {
            // This pref sends non-pro users to the premium screen before the free-use window is
            // even checked.
            if (Prefs.getBoolean("bthN4nmq", false)) {
                PremiumActivity.start(this, "Split");
                return;
            }

            // 多久提示一个
            long spAudioSplitVip = Prefs.getLong("n6ahN4noq", 0L);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. Within one day of the last prompt, the picker
            // opens directly. With the stored default of 0, the difference is always larger, so
            // the first use shows the dialog.
            if (System.currentTimeMillis() - spAudioSplitVip < 24 * 60 * 60 * 1000L) {
                openPicker(AudioSplitActivity.class.getName(), 10,"Split", false);
                return;
            }

            // The time is saved before the dialog is shown, so dismissing it still counts as a
            // prompt for the next 24 hours.
            Prefs.putLong(System.currentTimeMillis(), "n6ahN4noq");
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_split_free_use, null);
            DialogBuilder builder = new DialogBuilder(this);
            builder.setView(view);
            Dialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            view.findViewById(R.id.start).setOnClickListener(new ButtonListener(this, dialog, 5));
        } else {
            openPicker(AudioSplitActivity.class.getName(), 10, "Split", false);
        }
    }

    public final boolean checkMediaPermission(int request, int newCode) {
        return checkPermission(request, newCode, PermissionUtils.getMediaPermission(), "firstRequestStoragePermission");
    }

    /**
     * Returns true only when the permission is already held. It clears pendingPermissionRequest
     * first, so an older request code can never route a later result. The code is stored again
     * only when a system request actually goes out. A first-request pref other than 1 means the
     * user was never asked. Once asked and no rationale is due, the rationale dialog is shown
     * instead of another system request.
     */
    public final boolean checkPermission(final int request, int newCode, String permission, String firstRequestPerm) {
        pendingPermissionRequest = -1;
        boolean hasPermission = PermissionUtils.hasPermission(MainHandler.appContext, permission);
        if (hasPermission) {
            return true;
        }
        boolean firstRequestPermission = Prefs.getInt(firstRequestPerm, 0) != 1;
        if (firstRequestPermission || shouldShowRequestPermissionRationale(permission)) {
            pendingPermissionRequest = request;
            PermissionUtils.requestPermission(this, newCode, true);
            Analytics.logEvent(Analytics.flowName(request), "MediaFilesPermission");
            EventLogger.logFlowEvent(Analytics.flowName(request), "MediaFilesPermission");
            return hasPermission;
        }
        PermissionUtils.showRationale(this, true, null, true, newCode);
        return hasPermission;
    }

    public final void openPicker(String backClass, int type, String label, boolean rm) {
        Intent pick = new Intent(this, PickerActivity.class);
        // CLEAR_TOP reuses a picker already in the back stack instead of stacking another.
        pick.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pick.putExtra("r6hXyxYb", backClass);
        pick.putExtra("YilIilI", 3);
        pick.putExtra("KeyMediaEditType", type);
        pick.putExtra("x3saYvD2", rm);
        pick.putExtra("ha1YvD2", true);
        pick.putExtra("x3s4YpDI", label);
        startActivity(pick);
        MiniPlayerManager.getInstance().stop();
    }

    public final void selectTab(int position) {
        viewPager.setCurrentItem(position);
        if (position == 1) {
            homeTab.setTextColor(ContextCompatUtils.getColor(this, R.color.color_8afff));
            homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_tab, 0, 0);
            ringtoneTab.setTextColor(ContextCompatUtils.getColor(this, R.color.color_fff));
            ringtoneTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_ringtone_tab_select, 0, 0);
        } else {
            homeTab.setTextColor(ContextCompatUtils.getColor(this, R.color.color_fff));
            homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_tab_select, 0, 0);
            ringtoneTab.setTextColor(ContextCompatUtils.getColor(this, R.color.color_8afff));
            ringtoneTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_ringtone_tab, 0, 0);
        }
    }

    public final void loadMiniCover(PlayListBean current) {
        // A null item leaves the current cover unchanged.
        if (current == null) {
            return;
        }
        String cover = current.path;
        a.b(this).c(this)
                .o(new MediaUrlModel(cover))
                .d()
                .v(MapValueParser.getCoverUrl(cover))
                .q(R.drawable.ic_mini_cover_default)
                .O(GlideOptions.transition())
                .J(miniPlayerCover);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The runnable is posted immediately once homeFragment.isReady, otherwise after 500 ms.
        int delay = homeFragment != null && homeFragment.isReady ? 0 : 500;
        MainHandler.instance.postDelayed(new HomeRunnable(this, 2), delay);
    }

    static {
        initialOffset = 0;
    }
}
