/*
 * Checks that VodRememberPlayProgressUseCase stores the position while playing and removes it when
 * the position is close to either end. The video id includes nanoTime, so progress stored by
 * earlier runs cannot satisfy the assertions.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.business.scene.common.player.awaitMain
import net.torlevo.android.player.business.scene.vod.*
import net.torlevo.android.player.core.api.listener.state.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodRememberPlayProgressUseCaseTest {

    private val f = VodTestFixture(videoId = "r1e2m3e4m5_${System.nanoTime()}")
    private val useCase = VodRememberPlayProgressUseCase(f.scope, f.repo, f.mediator)

    @Test
    fun savedWhilePlayingAndDeletedNearTheEnds() = runBlocking {
        f.videoJson("""{"duration":"60"}""")
        f.state.durationState.setValue(60_000L)
        f.state.progressState.setValue(30_000L)
        f.state.playerState.setValue(PLVMediaPlayerState.STATE_PLAYING)
        f.state.playingState.setValue(PLVMediaPlayerPlayingState.PLAYING)
        useCase.start()
        // start saves in the background, so the stored value is polled until it reaches 30 s.
        awaitMain { runBlocking { useCase.getLastPlayProgress(f.resource, false) } == 30_000L }
        useCase.stop()

        // With a 60 s duration, 58 s (2 s before the end) and 2 s (2 s after the start) clear the
        // record, while 20 s is kept. updateCurrentProgress writes even after stop.
        for ((position, remembered) in listOf(58_000L to null, 20_000L to 20_000L, 2_000L to null)) {
            f.state.progressState.setValue(position)
            useCase.updateCurrentProgress()
            assertEquals(remembered, useCase.getLastPlayProgress(f.resource, false))
        }
    }
}
