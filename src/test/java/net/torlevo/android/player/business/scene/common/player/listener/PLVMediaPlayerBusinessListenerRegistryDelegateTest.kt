/*
 * Checks that PLVMediaPlayerBusinessListenerRegistryDelegate mirrors whichever registry its
 * delegate holds. Values and events set on the held registry reach the delegate's own after the
 * main looper idles. A listener assigned on the delegate is written into the held registry and
 * moved to the next one on a swap. Once swapped, the old registry's changes no longer arrive.
 */
package net.torlevo.android.player.business.scene.common.player.listener

import android.os.Looper
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.listener.callback.IPLVVodMediaTokenRequestListener
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PLVMediaPlayerBusinessListenerRegistryDelegateTest {

    /**
     * Runs the tasks queued on the main looper, so relayed values are in place before they are
     * read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun relaysTheOutsideRegistryUntilItIsSwapped() {
        val registry = PLVMediaPlayerBusinessListenerRegistryDelegate()
        val first = PLVMediaPlayerBusinessListenerRegistry()
        val second = PLVMediaPlayerBusinessListenerRegistry()
        val errors = mutableListOf<PLVMediaPlayerBusinessError>()
        registry.onBusinessErrorEvent.observe { errors += it }

        registry.delegate.set(first)
        first.currentPlayStage.setValue(PLVMediaPlayStage.MAIN_CONTENT)
        first.onBusinessErrorEvent.setValue(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON)
        idle()
        assertEquals(PLVMediaPlayStage.MAIN_CONTENT, registry.currentPlayStage.value)
        assertEquals(listOf(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON), errors)

        val listener = object : IPLVVodMediaTokenRequestListener {
            override fun onRequestToken(mediaResource: PLVVodMediaResource, callback: (Result<PLVVodVideoTokenVO>) -> Unit) = Unit
        }
        registry.vodTokenRequestListener = listener
        // The assignment goes straight through to the registry held at that moment.
        assertSame(listener, first.vodTokenRequestListener)

        registry.delegate.set(second)
        idle()
        // The swap resets the mirrored stage to null instead of keeping the first registry's
        // MAIN_CONTENT, and it carries the listener over.
        assertNull(registry.currentPlayStage.value)
        assertSame(listener, second.vodTokenRequestListener)
        first.currentPlayStage.setValue(PLVMediaPlayStage.END_STAGE)
        first.onBusinessErrorEvent.setValue(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN)
        second.currentPlayStage.setValue(PLVMediaPlayStage.TAIL_ADVERT)
        idle()
        assertEquals(PLVMediaPlayStage.TAIL_ADVERT, registry.currentPlayStage.value)
        // Only the first error is seen. The one set on the old registry after the swap is dropped,
        // while the new registry's stage does come through.
        assertEquals(1, errors.size)
    }
}
