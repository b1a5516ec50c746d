package unnamed;

import android.app.Activity;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Launch work that needs an Activity, run by the splash: asks for the privacy-consent status, which
 * the consent form on the home screen (NewMainActivity) and ad requests depend on.
 */
public class StartupInitializer {

    public static void initialize(Activity activity) {
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity,
                new ConsentRequestParameters.Builder().build(), null, null);
    }
}
