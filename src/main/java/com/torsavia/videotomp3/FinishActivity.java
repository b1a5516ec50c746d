/*
 * Reads the bean from the intent, shows its output file's name and path, and registers with
 * TaskManager for progress. showStatus sets the text once from the queue's state at that moment.
 * After that, onConvertUpdate and onConvertResult change it, but only for events whose mediaId
 * equals bean.id. onDestroy unregisters the listener.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.bean.BaseMediaBean;

import java.io.File;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.ConvertEvent;
import unnamed.ConvertProgressListener;
import unnamed.TaskManager;

/**
 * Result page of a saved task: shows the output file's name and path and follows the task in
 * TaskManager until it is done, with buttons to the outputs list and to the home screen.
 */
public class FinishActivity extends BaseActivity implements ConvertProgressListener {

    private static final String EXTRA_BEAN = "finish_bean";
    private static final String EXTRA_LABEL = "finish_label";
    private static final String EXTRA_FLAG = "finish_flag";

    private BaseMediaBean bean;
    private TextView statusText;

    /** Opens the result page for bean; label is the tool or the path the caller passes. */
    public static void start(Context context, BaseMediaBean bean, String label, boolean flag) {
        Intent intent = new Intent(context, FinishActivity.class);
        intent.putExtra(EXTRA_BEAN, bean);
        intent.putExtra(EXTRA_LABEL, label);
        intent.putExtra(EXTRA_FLAG, flag);
        // A context that is not an Activity needs NEW_TASK to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Same as start; label names the tool, e.g. "Cutter". */
    public static void launch(Context context, BaseMediaBean bean, String label, boolean flag) {
        start(context, bean, label, flag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        bean = getIntent().getParcelableExtra(EXTRA_BEAN);
        statusText = findViewById(R.id.tv_finish_status);
        TextView nameText = findViewById(R.id.tv_finish_name);
        TextView pathText = findViewById(R.id.tv_finish_path);
        // With a null bean or an empty output path, the name and path views keep their layout
        // text.
        String out = bean != null ? bean.getOutPath() : null;
        if (!TextUtils.isEmpty(out)) {
            nameText.setText(new File(out).getName());
            pathText.setText(out);
        }
        findViewById(R.id.btn_finish_outputs).setOnClickListener(v -> openScreen("com.torsavia.videotomp3.OutputActivity"));
        findViewById(R.id.btn_finish_home).setOnClickListener(v -> openScreen("com.torsavia.videotomp3.NewMainActivity"));
        // Registered before showStatus; later changes come only through the callbacks.
        TaskManager.getInstance().addListener(this);
        showStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().removeListener(this);
    }

    private void openScreen(String className) {
        Intent intent = new Intent();
        intent.setClassName(this, className);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task and drops
        // the screens above it; this page then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /** Waiting, the running percent, or done, from the queue's state for this bean. */
    private void showStatus() {
        if (bean == null) {
            return;
        }
        TaskManager manager = TaskManager.getInstance();
        BaseMediaBean running = manager.current;
        // The running task is matched by id first, so a bean being converted shows its percent,
        // not Waiting.
        if (running != null && running.id == bean.id) {
            statusText.setText("Saving… " + manager.getProgress() + "%");
            return;
        }
        // The queue is read while holding the manager's monitor.
        synchronized (manager) {
            for (BaseMediaBean queued : manager.queue) {
                if (queued.id == bean.id) {
                    statusText.setText("Waiting…");
                    return;
                }
            }
        }
        String out = bean.getOutPath();
        // Done only when the output file has a nonzero length; a missing file has length 0, so a
        // bean neither running nor queued with no output shows blank text.
        statusText.setText(out != null && new File(out).length() > 0 ? "Done" : "");
    }

    @Override
    public void onConvertUpdate(ConvertEvent event) {
        if (bean != null && event.mediaId == bean.id) {
            statusText.setText("Saving… " + event.progress + "%");
        }
    }

    @Override
    public void onItemConverted(ConvertEvent event) {
    }

    @Override
    public void onConvertResult(ConvertEvent event, boolean success, int error) {
        if (bean != null && event.mediaId == bean.id) {
            // A failure shows the second entry of the messages TaskManager gives for the error
            // code.
            statusText.setText(success ? "Done" : TaskManager.getInstance().getErrorMessages(error)[1]);
        }
    }
}
