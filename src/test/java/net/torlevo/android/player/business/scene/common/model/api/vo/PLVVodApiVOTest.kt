package net.torlevo.android.player.business.scene.common.model.api.vo

import net.torlevo.android.player.business.scene.common.model.vo.PLVViewerParam
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMainAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PLVVodApiVOTest {

    private fun token(expires: Long, videoId: String = "v1", viewerId: String = "u1") =
        PLVVodVideoTokenRequestResultVO.Data(
            "app", 0L, false, expires, null, "t", null, 600, null, "user", videoId, viewerId, null, null
        )

    @Test
    fun tokenIsValidUntilItExpiresAndOnlyForItsVideoAndViewer() {
        val now = System.currentTimeMillis()
        assertTrue(token(now + 60_000).isValid())
        assertFalse(token(now - 1).isValid())

        val resource = PLVVodMediaResource("v1", PLVViewerParam("u1"), PLVVodMainAccountAuthentication("user", "s"))
        assertTrue(token(now).canUseTo(resource))
        assertFalse(token(now, videoId = "v2").canUseTo(resource))
        assertFalse(token(now, viewerId = "u2").canUseTo(resource))
    }

    @Test
    fun viewLogQueryMapDropsNullsAndWritesFlagsAsDigits() {
        val log = PLVVodViewLogVO(
            "p", "user", "v1", 10L, 5L, 6L, 4L, 60L, 7L, "http://x", "1.0", "u1", null, 1, "Ann",
            "p3", null, null, "sdk", "", null, true, 1.5f, -1L,
        )
        val map = log.toQueryMap()
        assertEquals("1", map["engagement"])
        assertEquals("1.5", map["speed"])
        assertEquals("-1", map["preProgress"])
        assertEquals("", map["appId"])
        assertFalse(map.containsKey("viewerAvatar") || map.containsKey("ad") || map.containsKey("viewLogParam4"))
        assertEquals(20, map.size)
        assertEquals("0", log.copy(engagement = false).toQueryMap()["engagement"])
    }
}
