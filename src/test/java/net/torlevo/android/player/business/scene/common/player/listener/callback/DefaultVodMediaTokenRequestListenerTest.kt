/*
 * Drives DefaultVodMediaTokenRequestListener against the local PLVPlatformServer. Each request
 * builds a resource for one video and viewer, calls onRequestToken and blocks on a future that the
 * callback completes. Main-account and child-account credentials must each yield a token carrying
 * the resource's video and viewer data. A wrong secret must yield a failed Result.
 */
package net.torlevo.android.player.business.scene.common.player.listener.callback

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import net.torlevo.android.player.business.scene.common.model.vo.PLVViewerParam
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodChildAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMainAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.player.stubs.platform.PLVPlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultVodMediaTokenRequestListenerTest {

    private fun request(authentication: PLVVodAuthentication): Result<PLVVodVideoTokenVO> {
        PLVPlatformServer.start()
        val resource = PLVVodMediaResource(
            "e1a2b3c4d5f0000000000000000000a1_e", PLVViewerParam("viewer01", "Ann"), authentication
        )
        val result = CompletableFuture<Result<PLVVodVideoTokenVO>>()
        DefaultVodMediaTokenRequestListener.onRequestToken(resource) { result.complete(it) }
        // get turns the asynchronous callback into a return value. If the callback never comes,
        // get throws TimeoutException after 20 seconds and the test fails.
        return result.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun getsASignedTokenForTheResource() {
        val token = request(PLVVodMainAccountAuthentication("e1a2b3c4d5", "demoSecretKey0123456789abcdef000")).getOrThrow()
        assertEquals("hls.videocc.net", token.serverHost)
        assertEquals("e1a2b3c4d5f0000000000000000000a1_e", token.tokenData.videoId)
        assertEquals("viewer01", token.tokenData.viewerId)
        assertEquals("Ann", token.tokenData.viewerName)
        assertTrue(token.tokenData.token.isNotEmpty())

        val child = request(PLVVodChildAccountAuthentication("childapp01", "childSecretKey0123456789abcdef00")).getOrThrow()
        assertEquals("childapp01", child.tokenData.appId)
        // received lists what the server logged for a path, so a non-empty list shows the child
        // account's request went to /child/token.
        assertTrue(PLVPlatformServer.received("/child/token").isNotEmpty())
    }

    @Test
    fun aWrongSecretFails() {
        assertTrue(request(PLVVodMainAccountAuthentication("e1a2b3c4d5", "wrong")).isFailure)
    }
}
