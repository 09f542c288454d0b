/*
 * Checks that PLVMediaPlayerPool hands back the old player when its type suits the new resource
 * and creates a new player otherwise. VOD resources get a PLVVodMediaPlayer, while URL and URI
 * resources share PLVUrlMediaPlayer. Live stream and live playback resources throw
 * NotImplementedError.
 */
package net.torlevo.android.player.business

import android.net.Uri
import net.torlevo.android.player.business.scene.common.model.vo.PLVLivePlaybackMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVLiveStreamMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUriMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUrlMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVViewerParam
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMainAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.url.PLVUrlMediaPlayer
import net.torlevo.android.player.business.scene.vod.player.PLVVodMediaPlayer
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVMediaPlayerPoolTest {

    /**
     * One VOD, one URL and one URI resource are used across the tests to check which player type
     * each one needs.
     */
    private val vod = PLVVodMediaResource("a1b2c3d4e5_a", PLVViewerParam("v"), PLVVodMainAccountAuthentication("u", "s"))
    private val url = PLVUrlMediaResource("https://example.invalid/a.mp4")
    private val uri = PLVUriMediaResource(Uri.parse("file:///sdcard/a.mp4"))

    @Test
    fun reusesAnOldPlayerOnlyOfTheResourcesType() {
        val vodPlayer = PLVMediaPlayerPool.acquireMediaPlayer(vod)
        // Passing the VOD player as the old player to a URL resource still yields a URL player.
        val urlPlayer = PLVMediaPlayerPool.acquireMediaPlayer(url, vodPlayer)
        assertTrue(vodPlayer is PLVVodMediaPlayer)
        assertTrue(urlPlayer is PLVUrlMediaPlayer)
        assertSame(vodPlayer, PLVMediaPlayerPool.acquireMediaPlayer(vod, vodPlayer))
        // A URI resource is served by the same player type as a URL resource, so the URL player is
        // reused.
        assertSame(urlPlayer, PLVMediaPlayerPool.acquireMediaPlayer(uri, urlPlayer))
        // A VOD resource cannot reuse a URL player, so a fresh VOD player is returned.
        assertNotSame(vodPlayer, PLVMediaPlayerPool.acquireMediaPlayer(vod, urlPlayer))
        PLVMediaPlayerPool.releaseMediaPlayer(vodPlayer)
        PLVMediaPlayerPool.releaseMediaPlayer(urlPlayer)
    }

    @Test
    fun liveResourcesAreNotImplemented() {
        // This player is created directly rather than through the pool, so the test destroys it
        // itself at the end.
        val old = PLVUrlMediaPlayer()
        listOf(PLVLiveStreamMediaResource("c"), PLVLivePlaybackMediaResource("c", "v")).forEach {
            assertTrue(runCatching { PLVMediaPlayerPool.acquireMediaPlayer(it, old) }.exceptionOrNull() is NotImplementedError)
        }
        old.destroy()
    }
}
