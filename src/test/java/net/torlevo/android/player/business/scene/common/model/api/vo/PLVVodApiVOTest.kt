/*
 * Checks that a VOD video token is valid only before its expiry time and can be used only for a
 * resource with the same video id and viewer id.
 */
package net.torlevo.android.player.business.scene.common.model.api.vo

import net.torlevo.android.player.business.scene.common.model.vo.PLVViewerParam
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMainAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PLVVodApiVOTest {

    /**
     * Builds the token data positionally; only the expiry time and the video and viewer ids vary
     * between cases.
     */
    private fun token(expires: Long, videoId: String = "v1", viewerId: String = "u1") =
        PLVVodVideoTokenRequestResultVO.Data(
            "app", 0L, false, expires, null, "t", null, 600, null, "user", videoId, viewerId, null, null
        )

    @Test
    fun tokenIsValidUntilItExpiresAndOnlyForItsVideoAndViewer() {
        val now = System.currentTimeMillis()
        assertTrue(token(now + 60_000).isValid())
        // A token that expired one millisecond ago is invalid.
        assertFalse(token(now - 1).isValid())

        val resource = PLVVodMediaResource("v1", PLVViewerParam("u1"), PLVVodMainAccountAuthentication("user", "s"))
        // canUseTo passes with an expiry of exactly now, so here it is decided by the video id and
        // viewer id only.
        assertTrue(token(now).canUseTo(resource))
        assertFalse(token(now, videoId = "v2").canUseTo(resource))
        assertFalse(token(now, viewerId = "u2").canUseTo(resource))
    }
}
