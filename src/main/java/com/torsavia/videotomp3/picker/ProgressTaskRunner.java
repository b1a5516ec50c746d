/*
 * Runs a task on a new background thread and hands its result back by posting through
 * MyApplication. An indeterminate, non-cancelable progress dialog appears only if the task is
 * still running after 200 ms. While a dialog exists, further calls are ignored. After detach() the
 * activity is gone, so results are dropped.
 */
package com.torsavia.videotomp3.picker;

import android.app.Activity;
import android.app.ProgressDialog;

import com.torsavia.videotomp3.application.MyApplication;

import ringtone.maker.mp3.cutter.audio.R;

class ProgressTaskRunner {
    private Activity activity;
    private ProgressDialog dialog;
    private Runnable pendingRunnable;

    interface Task<Result> {
        Result run();
    }

    interface TaskCallback<Result> {
        void onResult(Result result);
    }

    ProgressTaskRunner(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog field doubles as the busy flag: it is created here and cleared when the result
     * arrives, so a second call before then returns without running its task.
     */
    void runInBackground(final Task task, final TaskCallback callback) {
        if (dialog != null) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getString(R.string.hr));
        // The progress dialog only shows if the task takes longer than 200 ms.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared so that detach does not remove a callback that has already run.
                pendingRunnable = null;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // dialog is null here when the result arrived within 200 ms, so in that case the
                // dialog is never shown.
                if (dialog != null) {
                    dialog.show();
                }
            }
        };
        MyApplication.getInstance().postDelayed(pendingRunnable, 200);

        // Each call starts a plain new thread; the result is posted back, and the callback is
        // skipped if the activity was detached or is finishing.
        new Thread() {
            @Override
            public void run() {
                final Object result = task.run();
                MyApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        callback.onResult(result);
                    }
                });
            }
        }.start();
    }

    /**
     * Dismisses any dialog and cancels a pending show; a task already running still finishes, but
     * its result is discarded.
     */
    void detach() {
        activity = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (pendingRunnable != null) {
            MyApplication.getInstance().removeCallbacks(pendingRunnable);
        }
    }

}
