/*
 * Stores small player settings in separate private SharedPreferences files: bit rate, a download
 * migration marker, a CDN host set, the "ai_dns" string map read by PLVKeyUtils, a log file path
 * and a play mode. Most accessors accept a null context and fall back to the Application found
 * through reflection, returning a default or doing nothing if that also fails. Writes use apply,
 * so the in-memory value changes at once while the disk write is queued in the background.
 */
package com.easefun.polyvsdk.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.log.TorlevoCommonLog;

import java.util.Map;
import java.util.Set;

public class TorlevoSharedPreferences {

    private static final String videoPrefsName = "video";
    private static final String videoBitrateKey = "video_bitrate";
    /**
     * No null checks here: context and torlevoBitRate must be non-null.
     */
    public static void saveBitRate(Context context, PolyvBitRate torlevoBitRate) {
        Editor editor = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(videoBitrateKey, torlevoBitRate.getNum());
        editor.apply();
    }
    public static PolyvBitRate getBitRate(Context context){
        SharedPreferences prefs = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE);
        // -1 marks that nothing has been saved; turning that number into a PolyvBitRate is left to
        // PolyvBitRate.getBitRate.
        int num = prefs.getInt(videoBitrateKey, -1);

        return PolyvBitRate.getBitRate(num, null);
    }

    private static final String globalVersionPrefsName = "global_version";
    private static final String globalVersionDownloadReform3Key = "global_version_download_reform_3";
    /**
     * Only ever writes true; nothing in this class clears the flag, so isDownloadReform3 stays
     * true once set.
     */
    public static void markDownloadReform3(Context context) {
        Editor editor = context.getSharedPreferences(globalVersionPrefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(globalVersionDownloadReform3Key, true);
        editor.apply();
    }
    public static boolean isDownloadReform3(Context context) {
        return context.getSharedPreferences(globalVersionPrefsName, Context.MODE_PRIVATE).getBoolean(globalVersionDownloadReform3Key, false);
    }

    private static final String tsCdnSetPrefsName = "ts_cdn_set";
    private static final String tsCdnSetKey = "ts_cdn_set";
    public static void saveTsCdnSet(Context context, Set<String> tsSet) {
        if (context == null) {
            context = getCurrentApplication();
        }
        if (context == null) return;
        // A null or empty set is ignored, so the previously stored set is kept instead of being
        // cleared.
        if (tsSet == null || tsSet.isEmpty()) {
            return;
        }
        Editor editor = context.getSharedPreferences(tsCdnSetPrefsName, Context.MODE_PRIVATE).edit();
        editor.putStringSet(tsCdnSetKey, tsSet);
        editor.apply();
    }
    public static Set<String> getTsCdnSet(Context context) {
        if (context == null) {
            context = getCurrentApplication();
        }
        if (context == null) return null;
        // Returns null both when no context is available and when nothing has been stored.
        return context.getSharedPreferences(tsCdnSetPrefsName, Context.MODE_PRIVATE).getStringSet(tsCdnSetKey, null);
    }

    private static final String aiDnsPrefsName = "ai_dns";
    public static void saveAiDns(Context context, Map<String, String> dnsMap) {
        if (context == null) {
            context = getCurrentApplication();
        }
        if (context == null) return;

        Editor editor = context.getSharedPreferences(aiDnsPrefsName, Context.MODE_PRIVATE).edit();
        // Entries are merged into the file, so keys absent from dnsMap keep their old values;
        // dnsMap must be non-null because iterating it is not guarded.
        for (Map.Entry<String, String> entry : dnsMap.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
    public static String getAiDns(Context context, String domain) {
        if (context == null) {
            context = getCurrentApplication();
        }
        if (context == null) return "";

        SharedPreferences prefs = context.getSharedPreferences(aiDnsPrefsName, Context.MODE_PRIVATE);
        // A missing key yields "", which PLVKeyUtils decodes to an empty half.
        return prefs.getString(domain, "");
    }

    private static final String ijkLogPrefsName = "ijk_log";
    private static final String ijkLogKey = "ijk_log";
    public static void saveIjkLog(Context context, String filePath) {
        if (context == null) {
            context = getCurrentApplication();
        }
        if (context == null) return;
        // A null path is skipped, leaving any earlier value; getIjkLog returns "" when none was
        // saved.
        if (filePath == null) return;

        Editor editor = context.getSharedPreferences(ijkLogPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(ijkLogKey, filePath);
        editor.apply();
    }
    public static String getIjkLog(Context context) {
        if (context == null) {
            context = getCurrentApplication();
        }
        if (context == null) return "";

        return context.getSharedPreferences(ijkLogPrefsName, Context.MODE_PRIVATE).getString(ijkLogKey, "");
    }

    private static final String playModePrefsName = "play_mode";
    private static final String playModeKey = "play_mode";
    public static void savePlayMode(Context context, int playMode) {
        if (context == null) {
            context = getCurrentApplication();
        }
        if (context == null) return;

        Editor editor = context.getSharedPreferences(playModePrefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(playModeKey, playMode);
        editor.apply();
    }
    public static int getPlayMode(Context context) {
        if (context == null) {
            context = getCurrentApplication();
        }
        if (context == null) return 0;

        // 0 comes back both when no context exists and when no mode was saved, so callers cannot
        // tell the two apart.
        return context.getSharedPreferences(playModePrefsName, Context.MODE_PRIVATE).getInt(playModeKey, 0);
    }

    /**
     * Reads the running Application through the hidden ActivityThread class by reflection, so no
     * Context is needed; any failure is logged and null is returned, which the accessors above
     * treat as having no context.
     */
    public static Application getCurrentApplication() {
        Application application = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            application = (Application) activityThread.getMethod("getApplication").invoke(thread);
        } catch (Exception e) {
            TorlevoCommonLog.exception(e);
        }
        return application;
    }
}
