/*
 * Pushes fake player events into VodQosTraceUseCase and VodPlayerErrorHandleUseCase and checks
 * which QoS reports reach the stub platform server, plus the start elog. Both use cases are
 * started with notifyPlayerStart before any event is sent. Reports are filtered by a play id
 * unique to this run, so entries from other tests on the same server are ignored.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.awaitMain
import net.torlevo.android.player.business.scene.vod.*
import net.torlevo.android.player.core.api.listener.event.*
import net.torlevo.android.player.stubs.platform.PLVPlatformServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodQosTraceUseCaseTest {

    @Test
    fun eventsAndStartPlayElogReachTheServer() {
        PLVPlatformServer.start()
        val f = VodTestFixture()
        val playId = "qos-${System.nanoTime()}"
        f.mediator.currentPlayId = playId
        f.mediator.getStartTraceContent = { "start-trace" }
        VodQosTraceUseCase(f.scope, f.mediator, f.repo).notifyPlayerStart()
        VodPlayerErrorHandleUseCase(f.scope, f.mediator).notifyPlayerStart()

        // The lambda re-reads the server on each call and yields a (type, time) pair for each
        // report.
        val qos = { PLVPlatformServer.received("/qos").filter { it.params["playId"] == playId }.map { it.params["type"] to it.params["time"] } }
        val info = { what: Int -> f.events.onInfo.setValue(PLVMediaPlayerOnInfoEvent(what)) }
        // Buffering longer than 100 ms is expected to be reported as a stall whose time is the
        // threshold.
        f.videoJson("""{"stallingThreshold":100}""")
        f.events.onPrepared.setValue(PLVMediaPlayerOnPreparedEvent())
        info(701)
        // Waiting for the stall report before sending 702 keeps the first buffering open for at
        // least 100 ms, which the buffer time assertion relies on.
        awaitMain { qos().any { it.first == "stalling" } }
        info(702)
        info(701) // a short buffering later: no stall, not the first buffering
        info(702)
        f.events.onError.setValue(PLVMediaPlayerOnErrorEvent(1, -1004))
        awaitMain { qos().size >= 4 }
        // The pause lets any extra report arrive, so the exact list check below would catch it.
        Thread.sleep(300)
        // Sorting makes the check independent of send order and requires exactly one report of
        // each type.
        assertEquals(listOf("buffer", "error", "loading", "stalling"), qos().map { it.first }.sortedBy { it })
        assertEquals("100", qos().toMap()["stalling"])
        assertTrue(qos().toMap()["buffer"]!!.toLong() >= 100)
        // The player error event is also expected to surface as the general player business error.
        assertEquals(PLVMediaPlayerBusinessError.ERROR_GENERAL_PLAYER_ERROR, f.business.businessErrorState.value)

        awaitMain { PLVPlatformServer.received("/save-elog").any { playId in it.params["elog"]!! && "start-trace" in it.params["elog"]!! } }
    }
}
