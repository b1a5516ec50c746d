/*
 * Collects free text and hands it to the system share chooser as a plain-text message. The device
 * maker, model and Android release are appended so the report carries its source. The screen
 * closes only after the chooser has started.
 */
package com.torsavia.videotomp3.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torsavia.videotomp3.application.BaseActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Feedback form opened from the download error dialogs: the text the user writes is sent, with
 * the device and Android version, through any app that accepts plain text.
 */
public class FeedBackActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedBackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString().trim();
                // Text that is blank after trimming sends nothing and leaves the form open.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                // For example, "Crash on save" becomes the message, then a blank line, then "maker
                // model, Android release".
                intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + Build.MANUFACTURER + " " + Build.MODEL
                        + ", Android " + Build.VERSION.RELEASE);
                // If starting the chooser throws, finish is skipped. The form stays open with its
                // text, and the error is only logged.
                try {
                    startActivity(Intent.createChooser(intent, "Feedback"));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
