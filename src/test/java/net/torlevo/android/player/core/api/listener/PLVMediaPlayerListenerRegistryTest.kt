/*
 * Checks that destroy on the event and state listener registries stops observer callbacks.
 * Delivery goes through the Robolectric main looper, so idle() must run before each check for
 * pending callbacks to reach the observer.
 */
package net.torlevo.android.player.core.api.listener

import android.os.Looper
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnInfoEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PLVMediaPlayerListenerRegistryTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun eventRegistryStopsNotifyingAfterDestroy() {
        val registry = PLVMediaPlayerEventListenerRegistry()
        val received = mutableListOf<Int>()
        registry.onInfo.observe { received += it.what }
        registry.onInfo.setValue(PLVMediaPlayerOnInfoEvent(PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_START))
        idle()
        registry.destroy()
        registry.onInfo.setValue(PLVMediaPlayerOnInfoEvent(PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_END))
        idle()
        // 701 is the buffering start code. The end event, sent after destroy, never arrives.
        assertEquals(listOf(701), received)
    }

    @Test
    fun stateRegistryStopsNotifyingAfterDestroyButKeepsValue() {
        val registry = PLVMediaPlayerStateListenerRegistry()
        val received = mutableListOf<Long>()
        // Unlike the event registry, the state observer also receives the current value, 0, once
        // the looper runs.
        registry.progressState.observe { received += it }
        idle()
        registry.progressState.setValue(1000)
        idle()
        registry.destroy()
        registry.progressState.setValue(2000)
        idle()
        assertEquals(listOf(0L, 1000L), received)
        // After destroy, setValue still updates the stored value even though no observer is
        // called.
        assertEquals(2000L, registry.progressState.value)
    }
}
