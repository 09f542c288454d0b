package net.torlevo.android.common.libs.lang

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds one value; set notifies the mutate callbacks synchronously in registration order.
 */
class MutableValue<T>(initialValue: T? = null) {
    @Volatile
    var current: T? = initialValue
        private set

    private val callbacks = CopyOnWriteArrayList<(T?) -> Unit>()

    fun set(value: T?) {
        current = value
        callbacks.forEach { it(value) }
    }

    fun onMutate(callback: (T?) -> Unit): MutableValue<T> {
        callbacks += callback
        return this
    }
}
