package com.torsavia.videotomp3.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsavia.videotomp3.application.BaseActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Help page: common questions about one tool. Topics: 0 saving results (split / converter),
 * 1 cutter, 2 picking files, 3 merger and mixer.
 */
public class FAQActivity extends BaseActivity {

    private static final String EXTRA_TOPIC = "faq_topic";

    private static final int[] TOPIC_TEXTS = {R.string.faq_save, R.string.faq_cutter, R.string.faq_picker, R.string.faq_merge};

    public static void start(Context context, int topic) {
        Intent intent = new Intent(context, FAQActivity.class);
        intent.putExtra(EXTRA_TOPIC, topic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        findViewById(R.id.faq_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        int topic = getIntent().getIntExtra(EXTRA_TOPIC, 0);
        if (topic < 0 || topic >= TOPIC_TEXTS.length) {
            topic = 0;
        }
        ((TextView) findViewById(R.id.faq_text)).setText(TOPIC_TEXTS[topic]);
    }
}
