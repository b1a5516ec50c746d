/*
 * Builds the superclass from the platform TopicsManager obtained through the given Context, which
 * the static helper looks up and casts. Lint suppression covers API-level checks for the
 * adservices class.
 */
package unnamed;

import android.adservices.topics.TopicsManager;
import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint({"NewApi", "ClassVerificationFailure"})
public final class TopicsManagerWrapper extends androidx.privacysandbox.ads.adservices.topics.a {

    public TopicsManagerWrapper(Context context) {
        super(systemTopicsManager(context));
    }

    private static TopicsManager systemTopicsManager(Context context) {
        rt0.e(context, "context");
        Object systemService = context.getSystemService(TopicsManager.class);
        rt0.d(systemService, "context.getSystemService…opicsManager::class.java)");
        return (TopicsManager) systemService;
    }
}
