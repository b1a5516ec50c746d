/*
 * Shows a short how-to page for the audio download screen. start puts the source type into the
 * launching intent, and onCreate reads it back to choose the toolbar title and the app name filled
 * into the steps text.
 */
package com.torsavia.videotomp3.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.BaseActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * "How to use" page of the TikTok (7) / Instagram (8) audio download screen.
 */
public class DownloadAudioFAQActivity extends BaseActivity {
    private static final String KEY_TYPE = "fu8o0l4D";

    public static void start(Activity activity, byte sourceType) {
        Intent intent = new Intent(activity, DownloadAudioFAQActivity.class);
        intent.putExtra(KEY_TYPE, sourceType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_faq);
        // A missing extra falls back to 7, and any value other than 8 is handled like 7, so an
        // unknown type gets the TikTok title and text.
        byte type = getIntent().getByteExtra(KEY_TYPE, (byte) 7);
        Toolbar toolbar = findViewById(R.id.zv);
        toolbar.setTitle(getString(type == 8 ? R.string.gs : R.string.pi));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String app = type == 8 ? "Instagram" : "TikTok";
        ((TextView) findViewById(R.id.faq_text)).setText(getString(R.string.download_faq_steps, app));
    }
}
