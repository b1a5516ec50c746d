package unnamed;

import android.app.Dialog;
import android.view.View;

/** Click that closes a dialog (the number is the build's listener id). */
public class DismissClickListener implements View.OnClickListener {

    private final int id;
    private final Dialog dialog;

    public DismissClickListener(int id, Dialog dialog) {
        this.id = id;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
