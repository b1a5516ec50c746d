package com.torsavia.videotomp3.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.SplashActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Drives the app as the host and a user would: start from the launcher, tap, follow started activities. */
public final class AppFlow {

    private AppFlow() {
    }

    /** Splash, its own timer, then the home screen it opens; media permission granted as a user would. */
    public static NewMainActivity startHome() {
        warmUpGraphics();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(5);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened nothing", next);
        return (NewMainActivity) open(next);
    }

    /**
     * Robolectric's native graphics looks its JNI classes up on first use; doing that first on the test's
     * thread keeps a background decode (Glide's) from doing it where the lookup fails and aborts the VM.
     */
    private static void warmUpGraphics() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    }

    /** Taps the view and returns the intent of the activity it started, checking its class. */
    public static Intent click(Activity activity, int viewId, Class<?> expected) {
        View view = activity.findViewById(viewId);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(viewId), view);
        view.performClick();
        idle(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getResources().getResourceEntryName(viewId) + " opened nothing", started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Creates, starts and resumes the activity the intent names, as the host would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates and starts the service the app asked for (startService) from its intent, as the host
     * would; Robolectric starts none by itself.
     */
    public static <T extends android.app.Service> ServiceController<T> startService(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app started no service", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        idle(0);
        return service;
    }

    /** Sends a shown activity to the background (paused, stopped), as when a screen opened from it covers it. */
    public static void background(Activity activity) {
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        idle(0);
    }

    /** Brings a backgrounded activity to the front again (restarted, started, resumed), as when the screen above closes. */
    public static void foreground(Activity activity) {
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnRestart(activity);
        host.callActivityOnStart(activity);
        host.callActivityOnResume(activity);
        idle(0);
    }

    /** Runs the main looper: its due tasks, then the clock forward by the given seconds. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits (real time, main looper kept running) until the condition holds or the seconds pass. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** The row of the file in the picker's "All" list as it is laid out now, or null. */
    public static android.view.View pickerRow(com.torsavia.videotomp3.picker.PickerActivity picker, java.io.File file) {
        unnamed.MediaPickerFragment all = (unnamed.MediaPickerFragment) picker.getSupportFragmentManager().getFragments().get(0);
        androidx.recyclerview.widget.RecyclerView list = all.getView().findViewById(ringtone.maker.mp3.cutter.audio.R.id.u9);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            if (position >= 0 && file.getAbsolutePath().equals(all.getMediaFiles().get(position).getFilePath())) {
                return child;
            }
        }
        return null;
    }

    /** The home screen's tile opens the picker: the files' rows ticked in order, then Next; the screen Next opens. */
    public static Activity pickAndNext(Activity home, int tileId, java.io.File... files) throws InterruptedException {
        com.torsavia.videotomp3.picker.PickerActivity picker = (com.torsavia.videotomp3.picker.PickerActivity)
                open(click(home, tileId, com.torsavia.videotomp3.picker.PickerActivity.class));
        for (java.io.File file : files) {
            org.junit.Assert.assertTrue("no row for " + file, waitFor(() -> pickerRow(picker, file) != null, 10));
            pickerRow(picker, file).performClick();
            idle(0);
        }
        picker.findViewById(ringtone.maker.mp3.cutter.audio.R.id.rp).performClick();
        Intent[] next = new Intent[1];
        org.junit.Assert.assertTrue("Next opened nothing", waitFor(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null, 30));
        return open(next[0]);
    }

    /** Waits until the task queue has run the task of the result page (FinishActivity) intent; its output file. */
    public static java.io.File awaitOutput(Intent finish) throws InterruptedException {
        assertNotNull("no result page", finish);
        com.torsavia.videotomp3.bean.BaseMediaBean bean = finish.getParcelableExtra("finish_bean");
        java.io.File out = new java.io.File(bean.getOutPath());
        unnamed.TaskManager tasks = unnamed.TaskManager.getInstance();
        if (!waitFor(() -> tasks.current == null && tasks.queue.isEmpty() && out.length() > 0, 60)) {
            throw new AssertionError("no output " + out);
        }
        return out;
    }
}
