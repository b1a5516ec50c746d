package com.torsavia.videotomp3.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The language the user chose in settings, as a language tag ("" = follow the system). Read with
 * the given context because MyApplication reads it in attachBaseContext, before the app's own
 * settings helper can be used; it is the same preferences file as unnamed.Prefs.
 */
public class LanguagePrefs {

    private static final String KEY = "app_language";

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, "");
    }

    public static void setLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, language == null ? "" : language).apply();
    }
}
