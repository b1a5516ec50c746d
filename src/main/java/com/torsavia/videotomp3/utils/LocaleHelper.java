package com.torsavia.videotomp3.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/** Turns the stored language choice into the Locale the app applies to its resources. */
public class LocaleHelper {

    /**
     * The locale for a language tag such as "de" or "pt-BR"; an empty choice gives the system's
     * locale (never null, callers read its language).
     */
    public static Locale resolveLocale(Context context, String language) {
        if (!TextUtils.isEmpty(language)) {
            return Locale.forLanguageTag(language);
        }
        return getSystemLocale(context);
    }

    private static Locale getSystemLocale(Context context) {
        Configuration config = android.content.res.Resources.getSystem().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return locale != null ? locale : Locale.getDefault();
    }
}
