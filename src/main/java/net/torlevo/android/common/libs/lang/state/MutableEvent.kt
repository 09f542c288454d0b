/*
 * Pushes each value to every current observer without storing it. By default delivery is posted to
 * the main thread; when async is off, it happens synchronously.
 */
package net.torlevo.android.common.libs.lang.state

import net.torlevo.android.common.libs.lang.concurrent.postToMainThread

open class MutableEvent<V> : Event<V>() {
    fun setValue(value: V) {
        if (isAsyncCallback) {
            postToMainThread {
                observers.forEach { it._observer(value) }
            }
        } else {
            observers.forEach { it._observer(value) }
        }
    }
}
