/*
 * Holds a settable value that notifies observers only on change.
 */
package net.torlevo.android.common.libs.lang.state

class MutableState<V>(
    initialValue: V = NOT_INITIALIZED as V,
) : State<V>() {

    init {
        _value = initialValue
    }

    /**
     * Comparison uses equals, so setting an equal object is ignored.
     */
    fun setValue(value: V) {
        // if value does not change, does nothing
        if (_value == value) return

        _value = value
        postValueUpdate()
    }
}

@JvmOverloads
fun <V> mutableStateOf(initialValue: V = NOT_INITIALIZED as V): MutableState<V> {
   return MutableState(initialValue)
}

/**
 * An empty observer keeps the derived state active, so the effect reruns on every producer change.
 * Disposing the returned observer destroys the state.
 */
fun <V> watchStates(effect: () -> V): MutableObserver<V> =
   DerivedState { effect() }.let { state ->
      // the effect runs inside the derived computation; the observer itself does nothing
      state.observe {

      }.onDispose {
         state.destroy()
      }
   }

fun <V> derivedStateOf(computation: () -> V) = DerivedState(computation)

/**
 * There is one stack per thread, so different threads never see each other's computations.
 */
internal val derivedStack: ThreadLocal<MutableList<DerivedState<*>>> = object : ThreadLocal<MutableList<DerivedState<*>>>() {
   override fun initialValue(): MutableList<DerivedState<*>> {
      return ArrayList<DerivedState<*>>()
   }
}
