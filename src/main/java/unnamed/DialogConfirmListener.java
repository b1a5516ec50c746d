package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

/**
 * Click listener of a menu item's action view: a tap on the view acts like selecting the item
 * (the view replaces the item's own click).
 */
public class DialogConfirmListener implements View.OnClickListener {
    private final int which;
    private final Activity activity;
    private final MenuItem item;

    public DialogConfirmListener(int which, Activity activity, MenuItem item) {
        this.which = which;
        this.activity = activity;
        this.item = item;
    }

    private android.app.Dialog dialog;
    private View.OnClickListener next;

    /** Confirm button of a dialog: closes it, then runs next (the cutter's undo / exit dialog). */
    public DialogConfirmListener(int which, android.app.Dialog dialog, View.OnClickListener next) {
        this.which = which;
        this.activity = null;
        this.item = null;
        this.dialog = dialog;
        this.next = next;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
            if (next != null) {
                next.onClick(v);
            }
            return;
        }
        if (activity != null && item != null) {
            activity.onOptionsItemSelected(item);
        }
    }
}
