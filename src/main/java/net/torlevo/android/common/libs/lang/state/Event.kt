package net.torlevo.android.common.libs.lang.state

import android.view.View

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Read only event
 */
open class Event<V> : MutableSource<V> {
    /**
     * Copy-on-write lets observers dispose themselves while setValue iterates.
     */
    protected val observers = CopyOnWriteArrayList<MutableObserver<V>>()

    /**
     * Whether observers are called later on the main thread, or directly
     * in the thread that sets the value.
     */
    protected var isAsyncCallback = true

    fun async(isAsyncCallback: Boolean) {
        this.isAsyncCallback = isAsyncCallback
    }

    override fun dispose(observer: MutableObserver<V>) {
        observers.remove(observer)
        observer._source = null
    }

    /**
     * Snapshots the list before clearing it. dispose then clears each observer's _source.
     */
    override fun disposeAll(): List<MutableObserver<V>> {
        val disposed = observers.toList()
        observers.clear()
        disposed.forEach(::dispose)
        return disposed
    }

    /**
     * No deduplication, so observing the same lambda twice delivers each value twice.
     */
    fun observe(observer: Observer<V>): MutableObserver<V> {
        return MutableObserver(this, observer).also {
            observers += it
        }
    }

    /**
     * Observe it until the view is detached from window
     */
    fun observeUntilViewDetached(view: View, observer: Observer<V>): MutableObserver<V> {
        // Disposal waits for the next detach, so a view that is not attached keeps the observer
        // until it attaches and detaches.
        return observe(observer).disposeOnDetached(view)
    }

    /**
     * Forward values to event.
     */
    fun relayTo(mutableEvent: MutableEvent<V>): MutableObserver<V> {
        // The returned observer is the only handle for stopping the forwarding.
        return observe {
            mutableEvent.setValue(it)
        }
    }

    /**
     * Forward values to state.
     */
    fun relayTo(mutableState: MutableState<V>): MutableObserver<V> {
        return observe {
            mutableState.setValue(it)
        }
    }
}
