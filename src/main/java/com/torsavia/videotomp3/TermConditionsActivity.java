/*
 * Shows the terms layout under a toolbar whose title comes from a string resource. Tapping the
 * toolbar's navigation icon only finishes the activity, which returns to the screen that opened
 * it.
 */
package com.torsavia.videotomp3;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.BaseActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Plain text page with the terms of the Pro subscriptions, opened from the premium page.
 */
public class TermConditionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_conditions);
        Toolbar toolbar = findViewById(R.id.term_toolbar);
        toolbar.setTitle(R.string.term_conditions_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
