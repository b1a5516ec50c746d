package unnamed;

import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/** Hears the privacy consent form close (NewMainActivity shows it when ads need consent). */
public class AdListener implements ConsentForm.OnConsentFormDismissedListener {

    @Override
    public void onConsentFormDismissed(FormError error) {
        if (error != null) {
            Log.w("Consent", "consent form: " + error.getErrorCode() + " " + error.getMessage());
        }
    }
}
