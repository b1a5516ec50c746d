package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The small dialogs around purchases and ad unlocks: purchase failed, ad failed to load, ad not
 * watched to the end, lucky free unlock, and unlocked.
 */
public class PurchaseDialogHelper {
    private static final String LIFETIME_ID = "com.torsavia.mp3cutter.life.time";
    private static final String REMOVE_AD_ID = "com.torsavia.mp3cutter.removead";

    /** Purchase did not complete; "Try again" starts the same purchase with the same request code. */
    public static void showPurchaseDialog(final Activity activity, final int requestCode, final String sku, DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.purchase_failed_title)
                .setMessage(R.string.purchase_failed_message)
                .setPositiveButton(R.string.purchase_try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sku == null) {
                            return;
                        }
                        if (LIFETIME_ID.equals(sku) || REMOVE_AD_ID.equals(sku)) {
                            BillingManager.getInstance().purchaseInApp(activity, requestCode, sku);
                        } else {
                            BillingManager.getInstance().purchaseSubscriptionUpgrade(activity, requestCode, sku, "p1y");
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /** Ad could not be loaded: buttons R.id.dh (buy Pro), R.id.dp (retry), R.id.eo (close). */
    public static void showLoadFailed(Activity activity, View.OnClickListener listener) {
        showButtons(activity, R.layout.dialog_ad_load_failed, listener, R.id.dh, R.id.dp, R.id.eo);
    }

    /** Ad closed before the end: buttons R.id.a2i (retry), R.id.dt (cancel). */
    public static void showUnfinish(Activity activity, View.OnClickListener listener) {
        showButtons(activity, R.layout.dialog_ad_unfinish, listener, R.id.a2i, R.id.dt);
    }

    /** The ad was not available but the feature was unlocked anyway. */
    public static void showLucky(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.unlock_lucky_title)
                .setMessage(R.string.unlock_lucky_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /** The feature is unlocked; the button goes on with it. */
    public static void showUnlockedDialog(Activity activity, DialogInterface.OnClickListener onContinue) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.unlock_done_message)
                .setPositiveButton(android.R.string.ok, onContinue)
                .setCancelable(false)
                .show();
    }

    /** Every button closes the dialog, then reports its view to the listener. */
    private static void showButtons(Activity activity, int layout, final View.OnClickListener listener, int... buttonIds) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        for (int id : buttonIds) {
            view.findViewById(id).setOnClickListener(click);
        }
        dialog.show();
    }
}
