package net.torlevo.android.common.libs.lang

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds one value; set notifies the mutate callbacks synchronously in registration order.
 */
class MutableValue<T> {
    @Volatile
    var current: T? = null
        private set

    /**
     * Callbacks run over a snapshot, so one added during set is not called for that value.
     */
    private val callbacks = CopyOnWriteArrayList<(T?) -> Unit>()

    fun set(value: T?) {
        // current is written before callbacks run, so a callback reading current sees the new
        // value.
        current = value
        callbacks.forEach { it(value) }
    }

    fun onMutate(callback: (T?) -> Unit) {
        callbacks += callback
    }
}
