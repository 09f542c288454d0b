/*
 * Routes SDK log output to android.util.Log under tags the caller gives, and logs an exception's
 * full, untruncated stack trace under its own tag.
 */
package com.easefun.polyvsdk.log;

import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;

/**
 * SDK 日志输出
 */
public class TorlevoCommonLog {

    private static final String TAG = "TorlevoCommonLog";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void exception(Exception e) {
        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
    }
}
