/*
 * Makes the back key close the cutter's speed panel, as the panel dialog's key listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back key on the cutter's speed panel: closes it without changing the speed. */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final SpeedDialogState state;
    private final SpeedDismissCallback callback;

    public DialogKeyListener(SpeedDialogState state, SpeedDismissCallback callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Closing on key up while also reporting key down as handled keeps the dialog's default
        // back handling from running for either half of the press; other keys are left to the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
