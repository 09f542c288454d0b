package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.business.scene.vod.idleMain
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnErrorEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnInfoEvent
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnPreparedEvent
import net.torlevo.android.player.stubs.platform.PLVPlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodQosTraceUseCaseTest {

    private fun <T> awaitServer(read: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 8000
        while (!done(read()) && System.currentTimeMillis() < deadline) {
            idleMain()
            Thread.sleep(50)
        }
        return read()
    }

    @Test
    fun qosEventsAndStartPlayElogReachTheServer() {
        PLVPlatformServer.start()
        val f = VodTestFixture()
        val playId = "qos-${System.nanoTime()}"
        f.mediator.currentPlayId = playId
        f.mediator.getStartTraceContent = { "start-trace" }
        VodQosTraceUseCase(f.scope, f.mediator, f.repo).notifyPlayerStart()
        VodPlayerErrorHandleUseCase(f.scope, f.mediator).notifyPlayerStart()

        f.events.onPrepared.setValue(PLVMediaPlayerOnPreparedEvent())
        f.events.onInfo.setValue(PLVMediaPlayerOnInfoEvent(PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_START))
        idleMain()
        Thread.sleep(120)
        f.events.onInfo.setValue(PLVMediaPlayerOnInfoEvent(PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_END))
        f.events.onError.setValue(PLVMediaPlayerOnErrorEvent(1, -1004))

        val qos = awaitServer({ PLVPlatformServer.received("/qos").filter { it.params["playId"] == playId } }) { it.size >= 4 }
        assertEquals(setOf("loading", "buffer", "stalling", "error"), qos.map { it.params["type"] }.toSet())
        assertTrue(qos.first { it.params["type"] == "buffer" }.params["time"]!!.toLong() >= 100)
        assertEquals("load_video_failure", qos.first { it.params["type"] == "error" }.params["error"])
        assertEquals(PLVMediaPlayerBusinessError.ERROR_GENERAL_PLAYER_ERROR, f.business.businessErrorState.value)

        val elog = awaitServer({ PLVPlatformServer.received("/save-elog").filter { playId in it.params["elog"].orEmpty() } }) { it.isNotEmpty() }
        assertTrue(elog.single().params["elog"]!!.contains("start-trace"))
        assertTrue(elog.single().params["elog"]!!.contains(PLVMediaPlayerBusinessError.TRACE_MEDIA_PLAYER_START_PLAY.eventType))
    }
}
