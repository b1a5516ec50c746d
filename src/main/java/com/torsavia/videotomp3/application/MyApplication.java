/*
 * Application subclass that holds a single process-wide instance, a main-thread Handler, the app's
 * chosen locale and the player's sleep-timer state. The locale is read from the saved language in
 * attachBaseContext and then forced onto the resources on every getResources call. onCreate sets
 * up the handler and the static instance, then hands off to AppInitializer. The static accessors
 * and the handler helpers dereference fields that are only set in onCreate, so calling them
 * earlier throws NullPointerException.
 */
package com.torsavia.videotomp3.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.torsavia.videotomp3.utils.LanguagePrefs;
import com.torsavia.videotomp3.utils.LocaleHelper;

import java.util.Locale;

public class MyApplication extends MultiDexApplication {

    private static MyApplication sInstance;
    /**
     * Null until attachBaseContext resolves it; while null, applyLocale returns without changing
     * anything.
     */
    private Locale locale;
    private Handler handler;
    /** Status and navigation bar heights in px once a window reported its insets; 0 until then. */
    public int statusBarHeight;
    public int navBarHeight;
    /** Activities currently started (kept by AppInitializer's lifecycle callbacks); 0 = app in background. */
    public static int activityCount;
    // Sleep timer of the player: the option chosen in SleepTimerDialog (0 off, 5 end of track),
    // whether it runs, and the time left; PlayerService counts it down.
    private int sleepOption;
    private boolean sleepTimerActive;
    private boolean stopAtTrackEnd;
    private long sleepDurationMs;

    static {
        // Allow vector drawables from resources on pre-Lollipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * Only rewrites the configuration when its locale differs, so repeated calls from getResources
     * cost one equals check. On API 24+ it also makes this locale the sole entry of the default
     * LocaleList.
     */
    public static void applyLocale(Resources resources, Locale locale) {
        if (resources == null || locale == null) return;
        Configuration config = resources.getConfiguration();
        if (!locale.equals(config.locale)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else {
                config.setLocale(locale);
            }
            // updateConfiguration changes the passed Resources in place, which is how getResources
            // returns already-localized resources.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static Handler getHandler() {
        return sInstance.handler;
    }

    public void post(Runnable action) {
        handler.post(action);
    }

    public void initLocale(Context context) {
        String lang = LanguagePrefs.getLanguage(context);
        locale = LocaleHelper.resolveLocale(context, lang);
    }

    public void runOnMainThread(Runnable action) {
        // On the main thread the action runs synchronously before this returns. From any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    public void postDelayed(Runnable action, long delay) {
        handler.postDelayed(action, delay);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale must be resolved and applied to the base resources before
        // super.attachBaseContext, so that resources read during attachment already use it.
        initLocale(base);
        applyLocale(base.getResources(), locale);
        super.attachBaseContext(base);
    }

    public void removeCallbacks(Runnable action) {
        handler.removeCallbacks(action);
    }

    public int getSleepOption() {
        return sleepOption;
    }

    public void setSleepOption(int sleepOption) {
        this.sleepOption = sleepOption;
    }

    /** Stores the chosen sleep option. */
    public void save() {
        // Only the option is written; the active flag, the track-end flag and the remaining
        // duration are not saved.
        unnamed.Prefs.putInt("sleepOption", sleepOption);
    }

    public boolean isSleepTimerActive() {
        return sleepTimerActive;
    }

    public void setSleepTimerActive(boolean sleepTimerActive) {
        this.sleepTimerActive = sleepTimerActive;
    }

    public boolean isStopAtTrackEnd() {
        return stopAtTrackEnd;
    }

    public void setStopAtTrackEnd(boolean stopAtTrackEnd) {
        this.stopAtTrackEnd = stopAtTrackEnd;
    }

    public long getSleepDurationMs() {
        return sleepDurationMs;
    }

    public void setSleepDurationMs(long sleepDurationMs) {
        this.sleepDurationMs = sleepDurationMs;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Reapplying on every call restores the chosen locale if a system configuration change
        // reset it.
        applyLocale(res, locale);
        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler and sInstance are set before AppInitializer.init, so code run from init can
        // already use getInstance, post and runOnMainThread.
        handler = new Handler(Looper.getMainLooper());
        sInstance = this;
        AppInitializer.init(this);
    }
}
