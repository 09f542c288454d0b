/*
 * Checks the periodic view log sent by VodViewLogUseCase to the stub server and the statistics it
 * keeps in business state. The play id, playing state, speed and progress are set before
 * startViewLogTimer, so the first report already carries them.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import net.torlevo.android.player.business.scene.common.player.awaitMain
import net.torlevo.android.player.business.scene.vod.*
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerPlayingState
import net.torlevo.android.player.stubs.platform.PLVPlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodViewLogUseCaseTest {

    @Test
    fun sentEveryReportFreqSecondsWithCounters() {
        PLVPlatformServer.start()
        val f = VodTestFixture()
        // Reports are due every 2 seconds.
        f.videoJson("""{"reportFreq":2,"keep_play":1}""")
        val playId = "view-${System.nanoTime()}"
        f.mediator.currentPlayId = playId
        f.state.playingState.setValue(PLVMediaPlayerPlayingState.PLAYING)
        f.state.speed.setValue(1.5f)
        // 12 999 ms is reported as 12, so progress is truncated to whole seconds.
        f.state.progressState.setValue(12_999L)
        val useCase = VodViewLogUseCase(f.scope, f.repo, f.mediator)
        useCase.startViewLogTimer()
        val sent = { PLVPlatformServer.received("/v2/view").filter { it.params["playId"] == playId } }
        awaitMain { sent().size >= 2 }
        val (first, second) = sent().map { it.params }
        useCase.stopViewLogTimer()
        // The first report, after 2 s, shows 2 s of duration and elapsed time, playedTime 12, and
        // -1 because no earlier progress exists.
        assertEquals(listOf("2", "2", "12", "-1"), listOf("duration", "elapsedTime", "playedTime", "preProgress").map { first[it] })
        // The second report doubles the counters to 4 and carries the first report's progress, 12,
        // as preProgress.
        assertEquals(listOf("4", "4", "12"), listOf("duration", "elapsedTime", "preProgress").map { second[it] })
        val statistics = f.business.viewLogStatistics.value!!
        // At 1.5× speed the observer duration is playDuration × 3 / 2.
        assertEquals(statistics.playDuration.toMillis() * 3 / 2, statistics.observerPlayDuration.toMillis())
    }

    @Test
    fun aZeroReportFreqKeepsTheTimerRunning() {
        val f = VodTestFixture()
        // A reportFreq of 0 must not stop the timer: play duration still has to pass 2 s.
        f.videoJson("""{"reportFreq":0}""")
        f.mediator.currentPlayId = "view-zero"
        f.state.playingState.setValue(PLVMediaPlayerPlayingState.PLAYING)
        val useCase = VodViewLogUseCase(f.scope, f.repo, f.mediator)
        useCase.startViewLogTimer()
        awaitMain { (f.business.viewLogStatistics.value?.playDuration?.toMillis() ?: 0) >= 2_000 }
        useCase.stopViewLogTimer()
    }
}
