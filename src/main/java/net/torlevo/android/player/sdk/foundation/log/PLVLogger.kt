/*
 * Logs through Android Log, writing an empty string for a null message; logger is the same object
 * under a shorter name.
 */
package net.torlevo.android.player.sdk.foundation.log

import android.util.Log

/**
 * 日志输出，基于 [Log]
 */
object PLVLogger {
    fun info(tag: String, msg: String?, t: Throwable? = null) {
        Log.i(tag, msg.orEmpty(), t)
    }

    fun debug(tag: String, msg: String?) {
        Log.d(tag, msg.orEmpty())
    }

    fun error(tag: String, msg: String?, t: Throwable?) {
        Log.e(tag, msg.orEmpty(), t)
    }
}

val logger = PLVLogger
