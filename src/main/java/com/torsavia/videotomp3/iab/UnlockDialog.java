/*
 * Shows a non-cancelable notice that an item was unlocked. The user can only leave it through the
 * OK button, which runs the caller's listener.
 */
package com.torsavia.videotomp3.iab;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.R;

/**
 * Tells the user an item was unlocked; its button continues with the given listener.
 */
public class UnlockDialog {

    public static void show(Activity activity, DialogInterface.OnClickListener listener) {
        // A null or finishing activity shows nothing, and the listener then never runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.unlock_done_title)
                .setMessage(R.string.unlock_done_message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }
}
