/*
 * Computes a value from other states and recomputes it when a state read during the computation
 * changes. While computing, it sits on the per-thread derivedStack, and onAccessProducer
 * subscribes once to each new producer. Producer changes trigger recomputation only while this
 * state has observers; otherwise the state just stays dirty until the next read or observe.
 */
package net.torlevo.android.common.libs.lang.state

import java.util.concurrent.CopyOnWriteArrayList

import net.torlevo.android.common.libs.lang.state.MutableObserver.Companion.disposeAll

class DerivedState<V>(
    private val computation: () -> V,
) : State<V>() {

    /**
     * Producer states read by the computation
     */
    private val producers = mutableSetOf<State<*>>()

    /**
     * Observers of producers
     */
    private val producerObservers = CopyOnWriteArrayList<MutableObserver<*>>()

    internal var isDirty = true

    private val isActive: Boolean
        get() = observers.isNotEmpty()

    /**
     * Update and calculate the value along with tracking reading of state
     */
    private fun updateValue(force: Boolean = false) {
        // Without observers and without force, nothing is computed and isDirty stays set.
        if (isActive || force) {
            derivedStack.get()?.add(this)
            // The finally block pops the stack even if the computation throws, which keeps nested
            // derived states balanced.
            _value = try { computation() } finally { derivedStack.get()?.removeLastOrNull() }
            isDirty = false
            postValueUpdate()
        }
    }

    /**
     * Dispose it also means destroy the computation
     */
    fun destroy() {
        disposeAll()
        producerObservers.disposeAll()
        producerObservers.clear()
        producers.clear()
    }

    override val value: V?
        get() {
            if (isDirty) updateValue(true)
            return super.value
        }

    override fun observe(observer: Observer<V>): MutableObserver<V> {
        if (isDirty) updateValue(true)
        return super.observe(observer)
    }

    init {
        // Initial computation, only applied while observed
        updateValue()
    }

    internal fun onAccessProducer(producer: State<*>) {
        // Reads of itself and of already-tracked producers are skipped, so each producer gets
        // exactly one observer.
        if (producer !== this && !producers.contains(producer)) {
            producers += producer
            var producerCurrentValue = producer.value
            producer.observe {
                // This is a reference comparison. A new but equal object still marks the state
                // dirty, while re-setting the same object does not.
                if (it !== producerCurrentValue) {
                    producerCurrentValue = it
                    isDirty = true
                    updateValue()
                }
            }.addTo(producerObservers)
        }
    }
}
