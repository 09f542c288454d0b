/*
 * Gives Java callers static access to the Kotlin display helpers that read and set an activity's
 * screen orientation, passing each activity straight through.
 */
package com.easefun.polyvsdk.util;

import android.app.Activity;

import net.torlevo.android.common.libs.lang.graphic.DisplaysKt;

/**
 * 屏幕方向辅助方法
 */
public class TorlevoScreenUtils {

    public static boolean isPortrait(Activity activity) {
        return DisplaysKt.isPortrait(activity);
    }

    public static void setPortrait(Activity activity) {
        DisplaysKt.setPortrait(activity);
    }

    public static void setLandscape(Activity activity) {
        DisplaysKt.setLandscape(activity);
    }
}
