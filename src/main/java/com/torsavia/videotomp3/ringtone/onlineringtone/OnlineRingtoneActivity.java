/*
 * Shows online ringtones. onCreate sets the layout and status bar color, puts one RingtoneFragment
 * into fragment_layout and then starts the banner. Permission results and tab selection are passed
 * to that fragment, and showing the banner refreshes its tracks page's adapter. Each onStart logs
 * a show event.
 */
package com.torsavia.videotomp3.ringtone.onlineringtone;

import android.content.Context;
import android.os.Bundle;

import com.torsavia.videotomp3.BaseBannerAdActivity;
import com.torsavia.videotomp3.application.BaseActivity;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.OnlineRingtoneFragment;
import unnamed.RingtoneFragment;
import unnamed.TrackActions;
import unnamed.AnalyticsLogger;

public class OnlineRingtoneActivity extends BaseBannerAdActivity implements TrackActions {

    private Context context;
    private RingtoneFragment onlineFragment;

    private void applyStatusBarColor() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_18181f));
    }


    @Override
    protected void hideBanner(boolean hidden) {
        super.hideBanner(hidden);

        OnlineRingtoneFragment tracks = onlineFragment.getTracksFragment();
        // Refreshes only when the banner is being shown and the tracks page exists, since
        // getTracksFragment can return null.
        if (!hidden && tracks != null) {
            tracks.refreshAdapter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_online_ringtone);
        applyStatusBarColor();
        onlineFragment = new RingtoneFragment();
        BaseActivity.replaceFragment(R.id.fragment_layout,getSupportFragmentManager(), onlineFragment, false);
        // Runs after onlineFragment is set, because hideBanner uses it without a null check.
        initBanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RingtoneFragment fragment = onlineFragment;
        if (fragment != null) {
            // Only the request code and grant results are passed on; the permission names are
            // dropped.
            fragment.permissionHandler.onRequestResult(requestCode, grantResults);
        }
    }

    /** The empty list's button asks for the online tab (1): the page of the catalogue's categories. */
    public void selectTab(int position) {
        onlineFragment.selectTab(position);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen logs the event again.
        AnalyticsLogger.logEvent("OnlineRingtoneAlbum", "OnlineRingtone_Show");
    }
}
