package com.torsavia.videotomp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): Robolectric plays the host. It creates the manifest's Application,
 * starts the launcher activity, lets the main looper's clock run so the app's own timers fire, starts
 * each activity the app asks for, saves a PNG of every screen reached under target/screens/ and
 * prints the activity shown last. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The ringtone catalogue host and the TikTok / Instagram sites, on this machine (stubs/).
        com.torsavia.videotomp3.localserver.LocalServer server =
                com.torsavia.videotomp3.host.SiteData.start(new File("target/site").getAbsoluteFile());
        try {
            Activity shown = run(10);
            System.out.println("Shown last: " + shown.getClass().getName());
        } finally {
            server.stop();
        }
    }

    /** Runs the app from its launcher for at most {@code seconds} of app time a screen; returns the screen shown last. */
    public static Activity run(int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity current = launch(intent);
        for (int screen = 0; screen < 8; screen++) {
            Intent next = null;
            for (int s = 0; s < seconds && next == null; s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) break;
            current = launch(next);
        }
        return current;
    }

    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity);
        return activity;
    }

    /** Saves the activity's window as target/screens/SimpleName.png. */
    public static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
