/*
 * Gives SDK code a process-wide Context and falls back to reading the Application through
 * reflection on ActivityThread when none has been assigned. It also offers foreground checks and
 * activity counters. The getter caches the first non-null result, so reflection runs only until it
 * succeeds. Every helper here returns an empty string or false when no context is available.
 */
package net.torlevo.android.player.sdk.foundation.app

import android.app.ActivityManager
import android.content.Context

object PLVApplicationContext {

    // 未设置时通过反射获取并缓存
    @JvmStatic
    var applicationContext: Context? = null
        get() {
            // A failed lookup leaves the field null, so the next read tries reflection again.
            if (field == null) {
                field = reflectApplicationContext()
            }
            return field
        }

    /**
     * These counters can be written only from within this module; none of the code here changes
     * them.
     */
    @JvmStatic
    var resumedActivitiesCount = 0
        internal set

    @JvmStatic
    var startedActivitiesCount = 0
        internal set

    /**
     * 根据资源名称获取Application的相应字符串
     */
    @JvmStatic
    fun getString(
        resId: Int,
        vararg args: Any?,
    ): String {
        return applicationContext?.getString(resId, *args) ?: ""
    }

    /**
     * App目前是否处于后台
     */
    @JvmStatic
    fun isBackground(): Boolean {
        return !isForeground()
    }

    /**
     * App目前是否处于前台
     */
    @JvmStatic
    fun isForeground(): Boolean {
        // No context or no ActivityManager counts as not foreground, so isBackground returns true
        // in that case.
        val activityManager = applicationContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false

        val availableProcessInfo = activityManager.runningAppProcesses ?: return false
        if (availableProcessInfo.isEmpty()) {
            return false
        }

        for (processInfo in availableProcessInfo) {
            // Only a process whose name equals the package name matches, so other processes with
            // different names are not counted.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && processInfo.processName == applicationContext?.packageName
            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * 反射获取Application实例
     *
     * 作为兜底方案，在未设置applicationContext的情况下调取Application实例。
     */
    private fun reflectApplicationContext(): Context? {
        // Any reflection failure, or a result that isn't a Context, gives null instead of
        // throwing.
        return runCatching {
            // 获取ActivityThread类对象
            val activityThreadClass = Class.forName("android.app.ActivityThread")

            // 获取ActivityThread实例
            val currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread")
            val currentActivityThread = currentActivityThreadMethod.invoke(null)

            // 获取Application对象
            val getApplicationMethod = activityThreadClass.getMethod("getApplication")
            getApplicationMethod.invoke(currentActivityThread) as? Context
        }.getOrNull()
    }
}
