/*
 * Links a callback to the source it observes so that the callback can be unsubscribed, and runs
 * the registered callbacks when that happens. dispose first detaches from the source and then
 * drains the onDispose callbacks.
 */
package net.torlevo.android.common.libs.lang.state

import android.view.View

import kotlin.jvm.JvmStatic

typealias Observer<V> = (V) -> Unit

class MutableObserver<V>(
    internal var _source: MutableSource<V>?,
    internal val _observer: (value: V) -> Unit,
) {
    fun addTo(observerList: MutableList<MutableObserver<*>>) {
        observerList += this
    }

    /**
     * Prevent from receiving updates
     */
    fun dispose() {
        // Clearing _source first makes a second dispose skip the source. Event.dispose only clears
        // _source, so onDispose callbacks run only through this method.
        val source = _source
        _source = null
        source?.dispose(this)
        // Trigger dispose callback
        while (onDisposeCallbacks.isNotEmpty()) {
            // Each callback is removed before it runs, so it fires at most once.
            onDisposeCallbacks.removeAt(0).invoke(this)
        }
    }

    fun disposeOnDetached(view: View): MutableObserver<V> {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            // The observer is disposed on the first detach and the listener is removed, so a later
            // reattach does not resubscribe.
            override fun onViewDetachedFromWindow(v: View) {
                dispose()
                view.removeOnAttachStateChangeListener(this)
            }
        })
        return this
    }

    fun onDispose(callback: (observer: MutableObserver<V>) -> Unit): MutableObserver<V> {
        onDisposeCallbacks.add(callback)
        return this
    }

    private val onDisposeCallbacks = mutableListOf<(MutableObserver<V>) -> Unit>()

    // Convenient fun

    companion object {
        @JvmStatic
        fun List<MutableObserver<*>>.disposeAll() {
            forEach(MutableObserver<*>::dispose)
        }
    }
}
