/*
 * Plays a URL resource and then a Uri resource on one PLVUrlMediaPlayer, with the core's play
 * length set through a system property. The first must reach the core as its data source URL and
 * run to one completion, with progress equal to that length. The second must reuse the same core,
 * start playing and pause on request.
 */
package net.torlevo.android.player.business.scene.url

import android.net.Uri
import net.torlevo.android.player.business.scene.common.model.vo.PLVUriMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUrlMediaResource
import net.torlevo.android.player.business.scene.common.player.awaitMain
import net.torlevo.android.player.business.scene.common.player.playedDataSource
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerState
import net.torlevo.android.player.stubs.core.PLVStandInMediaPlayerCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVUrlMediaPlayerTest {

    private val player = PLVUrlMediaPlayer()

    /**
     * Destroying the player and clearing the process-wide property after each test keeps either
     * from carrying into the next test.
     */
    @After
    fun tearDown() {
        player.destroy()
        System.clearProperty(PLVStandInMediaPlayerCore.DURATION_PROPERTY)
    }

    @Test
    fun playsUrlToCompletionThenUriOnTheSameCore() {
        System.setProperty(PLVStandInMediaPlayerCore.DURATION_PROPERTY, "300")
        var completed = 0
        player.eventListenerRegistry.onCompleted.observe { completed++ }
        player.setMediaResource(PLVUrlMediaResource("https://example.invalid/a.mp4"))
        // Kept to prove that the second setMediaResource reuses this core instead of making a new
        // one.
        val core = player.core!!
        assertEquals("https://example.invalid/a.mp4", core.playedDataSource.url)
        // awaitMain steps the main looper along with the wall clock until the core's play of
        // length 300 finishes.
        awaitMain { completed == 1 }
        assertEquals(PLVMediaPlayerState.STATE_COMPLETED, player.stateListenerRegistry.playerState.value)
        assertEquals(300L, player.stateListenerRegistry.progressState.value)

        player.setMediaResource(PLVUriMediaResource(Uri.parse("file:///sdcard/b.mp4")))
        assertSame(core, player.core)
        assertEquals("file:///sdcard/b.mp4", core.playedDataSource.url)
        awaitMain { player.stateListenerRegistry.playerState.value == PLVMediaPlayerState.STATE_PLAYING }
        player.pause()
        awaitMain { player.stateListenerRegistry.playerState.value == PLVMediaPlayerState.STATE_PAUSED }
    }
}
