// Stand-in for a utility of the com.cc.promote library (self-promotion / update glue), which can't be had here.
// Keeps the promotion data in SharedPreferences; with no promotion server nothing is ever fetched.
package com.cc.promote.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mopub.common.privacy.ConsentStatus;

public class AppUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cc_promote", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getCacheFolder(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/promote";
    }

    public static String getImageAds(Context context) {
        return prefs(context).getString("imgad", "");
    }

    public static void saveImageAds(Context context, String value) {
        put(context, "imgad", value);
    }

    public static String getExitAds(Context context) {
        return prefs(context).getString("exitad", "");
    }

    public static void saveExitAds(Context context, String value) {
        put(context, "exitad", value);
    }

    public static String getSelfAds(Context context) {
        return prefs(context).getString("self_ads", "");
    }

    public static void saveSelfAds(Context context, String value) {
        put(context, "self_ads", value);
    }

    public static void saveTextAds(Context context, String value) {
        put(context, "textad", value);
    }

    public static void saveMoreAppUrl(Context context, String value) {
        put(context, "moreapp", value);
    }

    public static void saveUpdateUrl(Context context, String value) {
        put(context, "update", value);
    }

    public static void saveExtendsData(Context context, String value) {
        put(context, "extends_data", value);
    }

    public static void recordUpdateCheck(Context context) {
        prefs(context).edit().putLong("last_update_check", System.currentTimeMillis()).apply();
    }

    public static int getVersion(Context context) {
        return prefs(context).getInt("version", 0);
    }

    public static void saveVersion(Context context, int value) {
        put(context, "version", value);
    }

    public static void saveShowStatus(Context context, int value) {
        put(context, "show", value);
    }

    public static void saveUpdateInterval(Context context, int value) {
        put(context, "update_interval", value);
    }

    public static void saveAdType(Context context, int value) {
        put(context, "ad_type", value);
    }

    /** Packages hidden from the promotion (none). */
    public static boolean isFiltered(Context context, String pkg, int type) {
        return false;
    }

    /** Recommendation data for the self-promotion banner (none without a server). */
    public static String getRecommendData(Context context) {
        return prefs(context).getString("recommend", "");
    }

    public static ConsentStatus getConsentStatus(Context context) {
        return ConsentStatus.UNKNOWN;
    }
}
