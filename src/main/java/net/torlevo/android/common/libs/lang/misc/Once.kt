/*
 * Returns a wrapper that runs the action on its first call only.
 */
package net.torlevo.android.common.libs.lang.misc

fun once(action: () -> Unit): () -> Unit = run {
    var hasRun = false

    return@run {
        if (!hasRun) {
            hasRun = true
            action()
        }
    }
}
