/*
 * Checks how the VOD video JSON value object is read. It covers decrypting a platform response by
 * video id, choosing the video type from keepsource, seed and fullmp4, and building playback
 * routes from CDN fields. It also covers picking a file size for a bit rate and reading teaser
 * settings. Most cases decode small JSON snippets, so only the fields in each snippet affect the
 * result.
 */
package net.torlevo.android.player.business.scene.common.model.api.vo

import kotlinx.coroutines.runBlocking
import net.torlevo.android.common.libs.encdec.decodeJson
import net.torlevo.android.player.business.scene.common.model.api.api_player_torlevo_net
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.stubs.platform.PLVPlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVVodVideoJsonRequestResultVOTest {

    /**
     * The non-null assertion fails the test at once if a snippet does not decode.
     */
    private fun vo(json: String) = json.decodeJson<PLVVodVideoJsonVO>()!!

    @Test
    fun videoJsonFromThePlatformDecrypts() = runBlocking {
        // Starts the stub platform server that answers the video JSON request below.
        PLVPlatformServer.start()
        val vid = "e1a2b3c4d5f0000000000000000000a1_e"
        // The response is decrypted with the video id, and decrypting the same response with a
        // different id returns null.
        val video = api_player_torlevo_net.getVideoJson(vid)!!.decrypt(vid)!!
        assertEquals("Demo encrypted video", video.title)
        assertEquals(PLVVodVideoType.ENCRYPTED_M3U8, video.videoType)
        assertNull(api_player_torlevo_net.getVideoJson(vid)!!.decrypt("e1a2b3c4d5f0000000000000000000b2_e"))
    }

    @Test
    fun videoTypeFollowsKeepSourceSeedAndFullMp4() {
        // keepsource "1" gives SOURCE even when seed is 1.
        assertEquals(PLVVodVideoType.SOURCE, vo("""{"keepsource":"1","seed":1}""").videoType)
        // Seed 0 gives MP4 unless fullmp4 is "1", which gives unencrypted m3u8. Seed 1, or fullmp4
        // "1" with no seed, gives encrypted m3u8, and an empty object gives MP4.
        assertEquals(PLVVodVideoType.MP4, vo("""{"seed":0,"fullmp4":"0"}""").videoType)
        assertEquals(PLVVodVideoType.UNENCRYPTED_M3U8, vo("""{"seed":0,"fullmp4":"1"}""").videoType)
        assertEquals(PLVVodVideoType.ENCRYPTED_M3U8, vo("""{"seed":1}""").videoType)
        assertEquals(PLVVodVideoType.ENCRYPTED_M3U8, vo("""{"fullmp4":"1"}""").videoType)
        assertEquals(PLVVodVideoType.MP4, vo("{}").videoType)
    }

    @Test
    fun availableRoutesPerVideoType() {
        // An MP4 video with no CDN fields gets two default lines.
        val mp4 = vo("""{"seed":0}""").availableRoutes()
        assertEquals(listOf("Line 1", "Line 2"), mp4.map { it.name })
        assertEquals(listOf("mpv.media-cdn.example", "freeovp.media-cdn.example"), mp4.map { it.host })

        // The empty entry between commas is dropped, and the remaining CDN types pair up in order
        // with the tsCdns hosts.
        val m3u8 = vo("""{"seed":1,"cdn_types":"mpv,,freeovp","tsCdns":"a.example,b.example"}""").availableRoutes()
        assertEquals(listOf("Line 1", "Line 2"), m3u8.map { it.name })
        assertEquals(listOf("a.example", "b.example"), m3u8.map { it.host })
        assertEquals(listOf("mpv", "freeovp"), m3u8.map { it.hostShort })

        // tsCdnConfig overrides cdn_types. Each prefix key followed by the mobile suffix forms a
        // host, and the prefix's value becomes that route's probability weight.
        val configured = vo(
            """{"seed":1,"cdn_types":"x","tsCdnConfig":{"prefix":{"ali":"3","tx":"1"},"suffix":{"mobile":".m.example"}}}"""
        ).availableRoutes()
        assertEquals(listOf("ali.m.example", "tx.m.example"), configured.map { it.host })
        assertEquals(listOf(3.0, 1.0), configured.map { it.probability })
        // With a prefix but no suffix, the single route's host is built from the prefix key in a
        // default form.
        assertEquals("k-mts.media-cdn.example", vo("""{"seed":1,"tsCdnConfig":{"prefix":{"k":"1"}}}""").availableRoutes().single().host)
    }

    @Test
    fun fileSizeMatchesVideoType() {
        // A keepsource video returns source_filesize whatever bit rate is asked for.
        assertEquals(7L, vo("""{"keepsource":"1","source_filesize":7,"filesize":[1]}""").fileSizeMatchVideoType(PLVMediaBitRate.VOD_FLUENCY))
        // Unencrypted video reads filesize by bit rate, with VOD_HIGH taking the second entry.
        // Encrypted video prefers tsfilesize and falls back to filesize, and BITRATE_AUTO gives 0.
        assertEquals(2L, vo("""{"seed":0,"filesize":[1,2],"tsfilesize":[5,6]}""").fileSizeMatchVideoType(PLVMediaBitRate.VOD_HIGH))
        assertEquals(6L, vo("""{"seed":1,"filesize":[1,2],"tsfilesize":[5,6]}""").fileSizeMatchVideoType(PLVMediaBitRate.VOD_HIGH))
        assertEquals(2L, vo("""{"seed":1,"filesize":[1,2]}""").fileSizeMatchVideoType(PLVMediaBitRate.VOD_HIGH))
        assertEquals(0L, vo("""{"seed":1,"filesize":[1,2]}""").fileSizeMatchVideoType(PLVMediaBitRate.BITRATE_AUTO))
    }

    @Test
    fun teaserSettingsPreferThePlayerBlock() {
        // Head teaser fields in the nested player block override the top-level ones, while tail
        // teaser fields come from the top level.
        val video = vo(
            """{"teaser_show":0,"teaser_url":"top.mp4","teaser_time":"9","tail_show":1,"tail_url":"tail.mp4",
               "player":{"teaser_show":1,"teaser_url":"head.mp4","teaser_time":"3"}}"""
        )
        assertTrue(video.isShowHeadTeaser())
        assertEquals("head.mp4", video.headTeaserUrl())
        assertEquals(3000L, video.headTeaserTime().toMillis())
        assertTrue(video.isShowTailTeaser())
        assertEquals("tail.mp4", video.tailTeaserUrl())
        // With no tail_time given, the tail teaser time is zero.
        assertEquals(0L, video.tailTeaserTime().toMillis())
        // A teaser_show of -1 does not show the head teaser.
        assertFalse(vo("""{"teaser_show":-1}""").isShowHeadTeaser())
    }
}
