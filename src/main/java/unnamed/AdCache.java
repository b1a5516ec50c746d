package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Ads loaded ahead of time, by ad unit id; nothing is preloaded in this build. */
public class AdCache {
    private static final Map<String, AdObject> CACHE = new HashMap<>();

    public static AdObject get(Context context, String adUnitId) {
        return CACHE.get(adUnitId);
    }
}
