/*
 * Covers the state library on Robolectric's main looper. It checks mutable states, derived states,
 * watchers, events, relays and view-bound observation. Delivery is posted to the main thread by
 * default, so most tests call idleMainLooper before asserting. The tests pin which values reach
 * observers and which stop arriving after dispose, destroy or view detach.
 */
package net.torlevo.android.common.libs.lang.state

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class StateTest {
    /**
     * Appends every value delivered to the observer into the given list.
     */
    private fun <V> record(source: State<V>, into: MutableList<V>) = source.observe { into += it }

    @Test
    fun mutableStateDeliversOnMainThreadAndIgnoresEqualValue() {
        val state = mutableStateOf(1)
        val seen = mutableListOf<Int>()
        record(state, seen)
        // Observing does not deliver at once; the current value arrives only after the main looper
        // runs.
        assertEquals(emptyList<Int>(), seen)
        idleMainLooper()
        // Setting a value equal to the current one is not delivered again, so only 1 and 2 are
        // seen.
        state.setValue(1)
        idleMainLooper()
        state.setValue(2)
        idleMainLooper()
        assertEquals(listOf(1, 2), seen)
        assertEquals(2, state.value)
    }

    @Test
    fun unsetStateDeliversNothingUntilSet() {
        // A state created without a value delivers nothing on observe. Setting null later is
        // delivered, even though value read null before.
        val state = mutableStateOf<String?>()
        val seen = mutableListOf<String?>()
        record(state, seen)
        idleMainLooper()
        assertEquals(null, state.value)
        state.setValue(null)
        idleMainLooper()
        assertEquals(listOf<String?>(null), seen)
    }

    @Test
    fun derivedStateRecomputesOnProducerChangeAndStopsAfterDestroy() {
        val a = mutableStateOf(1)
        val b = mutableStateOf(10)
        var computations = 0
        // Trace: the first computation gives 1+10 = 11, a=2 gives 12, and b=20 gives 22. That is
        // three computations, one per producer value seen.
        val sum = derivedStateOf { computations++; a.value!! + b.value!! }
        val seen = mutableListOf<Int>()
        record(sum, seen)
        idleMainLooper()
        a.setValue(2)
        idleMainLooper()
        b.setValue(20)
        idleMainLooper()
        assertEquals(listOf(11, 12, 22), seen)
        assertEquals(3, computations)

        // After destroy, changes to a producer neither recompute the sum nor reach its observer.
        sum.destroy()
        a.setValue(5)
        idleMainLooper()
        assertEquals(listOf(11, 12, 22), seen)
        assertEquals(3, computations)
        // Once the derived state is destroyed, disposeAll on both producers is expected to return
        // empty lists.
        assertEquals(emptyList<Any>(), a.disposeAll() + b.disposeAll())
    }

    @Test
    fun watchStatesRerunsEffectUntilDisposed() {
        val a = mutableStateOf("x")
        val seen = mutableListOf<String?>()
        // The effect runs once at start and again whenever a state it read changes.
        val watcher = watchStates { seen.add(a.value) }
        idleMainLooper()
        a.setValue("y")
        idleMainLooper()
        watcher.dispose()
        a.setValue("z")
        idleMainLooper()
        assertEquals(listOf("x", "y"), seen)
    }

    @Test
    fun eventDeliversEveryValueSyncOrAsync() {
        val event = MutableEvent<Int>()
        val seen = mutableListOf<Int>()
        event.observe { seen += it }
        // Events are delivered asynchronously by default and are not de-duplicated, so both 1s
        // arrive after idling.
        event.setValue(1)
        event.setValue(1)
        assertEquals(emptyList<Int>(), seen)
        idleMainLooper()
        // async(false) switches to synchronous delivery, so 2 is seen without running the looper.
        event.async(false)
        event.setValue(2)
        assertEquals(listOf(1, 1, 2), seen)
    }

    @Test
    fun relayToStopsAfterDispose() {
        val source = mutableStateOf(1)
        val event = MutableEvent<Int>()
        val toState = mutableStateOf(0)
        val toEvent = MutableEvent<Int>()
        val eventSeen = mutableListOf<Int>()
        toEvent.observe { eventSeen += it }
        val relays = listOf(source.relayTo(toState), event.relayTo(toEvent))
        idleMainLooper()
        event.setValue(7)
        idleMainLooper()
        // The state relay copies the source's current value into toState.
        assertEquals(1, toState.value)
        assertEquals(listOf(7), eventSeen)

        relays.forEach { it.dispose() }
        // After the relays are disposed, neither later value is forwarded.
        source.setValue(2)
        event.setValue(8)
        idleMainLooper()
        assertEquals(1, toState.value)
        assertEquals(listOf(7), eventSeen)

        // An event can also be relayed into a state; only 9, sent before dispose, lands in
        // toState.
        val eventToState = event.relayTo(toState)
        event.setValue(9)
        idleMainLooper()
        eventToState.dispose()
        event.setValue(10)
        idleMainLooper()
        assertEquals(9, toState.value)
    }

    @Test
    fun observeUntilViewDetachedStopsAfterDetach() {
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val root = FrameLayout(controller.get())
        controller.get().setContentView(root)
        // The activity must be started, resumed and visible so that the added view becomes
        // attached to a window.
        controller.start().resume().visible()
        val view = View(controller.get())
        root.addView(view)
        val state = mutableStateOf(1)
        val event = MutableEvent<Int>()
        val seen = mutableListOf<Int>()
        // Both observers are bound to the view's attachment, so the state's 1 and the event's
        // negated 1 arrive while it is attached.
        state.observeUntilViewDetached(view) { seen += it }
        event.observeUntilViewDetached(view) { seen += -it }
        idleMainLooper()
        event.setValue(1)
        idleMainLooper()
        // Removing the view detaches it, and the later state and event values must not reach
        // either observer.
        root.removeView(view)
        state.setValue(2)
        event.setValue(2)
        idleMainLooper()
        assertEquals(listOf(1, -1), seen)
    }
}
