/*
 * Holds a process-wide application Context, started and resumed activity counters, and a
 * foreground check. The counters are settable only inside this module. The context getter fills
 * itself by reflection on first read if nothing was assigned.
 */
package net.torlevo.android.common.libs.app

import android.app.ActivityManager
import android.content.Context

object PLVApplicationContext {

    @JvmStatic
    var applicationContext: Context? = null
        get() {
            // If reflection fails, the field stays null and reflection is tried again on the next
            // read.
            if (field == null) {
                field = reflectApplicationContext()
            }
            return field
        }

    @JvmStatic
    var startedActivitiesCount = 0
        internal set

    @JvmStatic
    var resumedActivitiesCount = 0
        internal set

    @JvmStatic
    fun isBackground(): Boolean {
        return !isForeground()
    }

    @JvmStatic
    fun isForeground(): Boolean {
        // A missing context or service gives false, so isBackground then reports true.
        val am = applicationContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val runningAppProcessInfo = am.runningAppProcesses
        if (runningAppProcessInfo.isNullOrEmpty()) {
            return false
        }
        // Foreground only when a process named after this package reports IMPORTANCE_FOREGROUND.
        return runningAppProcessInfo.any {
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && it.processName == applicationContext?.packageName
        }
    }

    private fun reflectApplicationContext(): Context? {
        return try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val currentActivityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null)
            activityThreadClass.getMethod("getApplication").invoke(currentActivityThread) as? Context
        } catch (e: Throwable) {
            null
        }
    }


}
