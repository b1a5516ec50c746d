package com.torsavia.videotomp3.ringtone.onlineringtone;

import android.content.Context;
import android.os.Bundle;

import com.torsavia.videotomp3.BaseBannerAdActivity;
import com.torsavia.videotomp3.application.AppActivity;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.OnlineRingtoneFragment;
import unnamed.EventLogger;

public class OnlineRingtoneActivity extends BaseBannerAdActivity {

    private Context context;
    private OnlineRingtoneFragment onlineFragment;

    private void applyStatusBarColor() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_18181f));
    }


    @Override
    protected void onAdVisibilityChanged(boolean show) {
        super.onAdVisibilityChanged(show);

        // Only a shown banner triggers the fragment's ad refresh; hiding it leaves the fragment
        // alone.
        if (show) {
            onlineFragment.refreshAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_online_ringtone);
        applyStatusBarColor();
        onlineFragment = OnlineRingtoneFragment.newInstance(false);
        AppActivity.replaceFragment(R.id.fragment_layout,getSupportFragmentManager(), onlineFragment, false);
        initBannerAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the activity, so they are passed on to the fragment; the null
        // check covers a result arriving before onCreate sets it.
        OnlineRingtoneFragment fragment = onlineFragment;
        if (fragment != null) {
            fragment.handlePermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so the count is of
        // showings, not of creations.
        EventLogger.logEvent("OnlineRingtoneAlbum", "OnlineRingtone_Show");
    }
}
