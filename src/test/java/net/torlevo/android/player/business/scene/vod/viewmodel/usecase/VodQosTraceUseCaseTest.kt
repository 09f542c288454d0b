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

        f.events.onPrepared.setValue(PLVMediaPlayerOnPreparedEvent())
        f.events.onInfo.setValue(PLVMediaPlayerOnInfoEvent(PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_START))
        idleMain()
        Thread.sleep(120)
        f.events.onInfo.setValue(PLVMediaPlayerOnInfoEvent(PLVMediaPlayerOnInfoEvent.MEDIA_INFO_BUFFERING_END))
        f.events.onError.setValue(PLVMediaPlayerOnErrorEvent(1, -1004))

        val qos = { PLVPlatformServer.received("/qos").filter { it.params["playId"] == playId } }
        awaitMain { qos().size >= 4 }
        assertEquals(setOf("loading", "buffer", "stalling", "error"), qos().map { it.params["type"] }.toSet())
        assertTrue(qos().first { it.params["type"] == "buffer" }.params["time"]!!.toLong() >= 100)
        assertEquals(PLVMediaPlayerBusinessError.ERROR_GENERAL_PLAYER_ERROR, f.business.businessErrorState.value)

        awaitMain { PLVPlatformServer.received("/save-elog").any { playId in it.params["elog"]!! && "start-trace" in it.params["elog"]!! } }
    }
}
