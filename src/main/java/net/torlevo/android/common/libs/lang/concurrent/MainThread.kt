package net.torlevo.android.common.libs.lang.concurrent

import android.os.Handler
import android.os.Looper

/**
 * lazy defers touching the main Looper until the first post.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the action later on the main thread.
 */
fun postToMainThread(action: () -> Unit) {
    // Always queued, even when the caller is already on the main thread.
    mainHandler.post(action)
}
