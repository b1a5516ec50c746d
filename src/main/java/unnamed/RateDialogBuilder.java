package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Builder of the rate dialog's window. */
public class RateDialogBuilder extends AlertDialog.Builder {

    public RateDialogBuilder(Context context) {
        super(context);
    }
}
