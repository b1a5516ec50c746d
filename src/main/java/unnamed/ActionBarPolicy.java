/*
 * Answers action-bar layout questions from the Context's resources, configuration and theme: how
 * many action buttons fit, a half-screen menu width, a capped bar height, and whether the target
 * SDK is below 14. Each call reads current values, so results follow configuration changes.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.appcompat.R;

public class ActionBarPolicy {
    private Context context;

    private ActionBarPolicy(Context context) {
        this.context = context;
    }

    public static ActionBarPolicy get(Context context) {
        return new ActionBarPolicy(context);
    }

    public boolean isLegacyTarget() {
        return context.getApplicationInfo().targetSdkVersion < 14;
    }

    /**
     * Half the current display width in pixels, rounded down by integer division; 1081 px gives
     * 540.
     */
    public int getMenuWidthLimit() {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    // Picks a count from 2 to 5 depending on the screen size in dp.
    public int getMaxActionButtons() {
        Configuration config = context.getResources().getConfiguration();
        int width = config.screenWidthDp;
        int height = config.screenHeightDp;
        // Tiers are tried widest first; a 411x731 dp screen with smallest width 411 fails the top
        // tier, fails the next (411 < 500, and 411 > 480 is false), and gets 3.
        if (config.smallestScreenWidthDp > 600
                || width > 600
                || (width > 960 && height > 720)
                || (width > 720 && height > 960)) {
            return 5;
        } else if (width >= 500
                || (width > 640 && height > 480)
                || (width > 480 && height > 640)) {
            return 4;
        } else if (width >= 360) {
            return 3;
        }
        return 2;
    }

    public int getDimensionLimit() {
        return context.getResources().getDimensionPixelSize(R.dimen.b);
    }

    public boolean supportsActionBar() {
        return true;
    }

    public boolean hasEmbeddedTabs() {
        return context.getResources().getBoolean(R.bool.a);
    }

    public int getActionBarSize() {
        // Reads a layout dimension from the theme's styled attributes, then caps it by a dimension
        // resource when tabs are not embedded; the TypedArray is recycled only after its last
        // read.
        TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.a,
                R.attr.c, 0);
        int size = a.getLayoutDimension(R.styleable.j, 0);
        final Resources r = context.getResources();
        if (!hasEmbeddedTabs()) {
            size = Math.min(size, r.getDimensionPixelSize(R.dimen.a));
        }
        a.recycle();
        return size;
    }
}
