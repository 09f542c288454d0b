/*
 * Tests how VodMediaInfoUseCase turns a video JSON into supported bit rates, routes and output
 * modes, and into the URL the player should open. Each case follows the same order. It loads JSON
 * through the shared VodTestFixture, then calls postMediaInfo to fill the business state, then may
 * pick a route or bit rate, and only then reads currentVideoUrl. The url helper keeps that order.
 * selectBitRate is checked with a separate fixture whose search path can hold a downloaded copy.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoTokenRequestResultVO
import net.torlevo.android.player.business.scene.common.model.vo.*
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodMediaInfoUseCaseTest {

    private val f = VodTestFixture()
    private val useCase = VodMediaInfoUseCase(f.repo, f.mediator)
    /**
     * Two hls entries with an existing x=1 query, two CDN types whose hosts sit in the same
     * positions in tsCdns, and an aac link for audio-only output.
     */
    private val m3u8 = """{"seed":1,"df_num":3,"hls":["https://v.example/a_1.m3u8?x=1","https://v.example/a_2.m3u8"],
        "cdn_types":"ali,tx","tsCdns":"ali.cdn.example,tx.cdn.example","aac_link":"https://v.example/a.aac"}"""

    /**
     * route is an index into supportMediaRoutes, so it can only be applied after postMediaInfo has
     * filled that list. Setting route and bit rate after posting overrides whatever postMediaInfo
     * chose. The !! makes a missing URL fail the test, and parsing lets callers compare single URL
     * parts.
     */
    private fun url(json: String, route: Int? = null, bitRate: PLVMediaBitRate? = null): okhttp3.HttpUrl {
        f.videoJson(json)
        useCase.postMediaInfo()
        route?.let { f.business.currentMediaRoute.setValue(f.business.supportMediaRoutes.value!![it]) }
        bitRate?.let { f.business.currentMediaBitRate.setValue(it) }
        return useCase.currentVideoUrl()!!.toHttpUrl()
    }

    @Test
    fun postMediaInfoLists() {
        f.videoJson(m3u8)
        useCase.postMediaInfo()
        // The expected bit rates are every PLVMediaBitRate entry except the first.
        assertEquals(PLVMediaBitRate.entries.drop(1), f.business.supportMediaBitRates.value)
        assertEquals(listOf("ali.cdn.example", "tx.cdn.example"), f.business.supportMediaRoutes.value!!.map { it.host })
        assertEquals(PLVMediaOutputMode.entries.toList(), f.business.supportMediaOutputModes.value)
    }

    @Test
    fun currentVideoUrlPerVideoType() {
        // keepsource "1" makes the source file the URL, with the current play id appended as pid.
        val source = url("""{"keepsource":"1","play_source_url":"https://s.example/src.mov"}""")
        assertEquals("https://s.example/src.mov?pid=${f.mediator.currentPlayId}", source.toString())

        // VOD_SUPER is requested but only two mp4 entries exist. The assertions expect the second
        // file, a host rewritten for route 1, and the current bit rate lowered to VOD_HIGH.
        val mp4 = url("""{"seed":0,"df_num":2,"mp4":["https://mpv.media-cdn.example/v/a_1.mp4","https://mpv.media-cdn.example/v/a_2.mp4"]}""", 1, PLVMediaBitRate.VOD_SUPER)
        assertEquals("freeovp.media-cdn.example/v/a_2.mp4", mp4.host + mp4.encodedPath)
        assertEquals(PLVMediaBitRate.VOD_HIGH, f.business.currentMediaBitRate.value)

        // The token must be set before the URL is built for it to appear as the token query
        // parameter.
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("net", tokenData("tk-1", false))
        val hls = url(m3u8, 1, PLVMediaBitRate.VOD_FLUENCY)
        // For route index 1 with VOD_FLUENCY, the URL keeps the first hls path and its x=1 query,
        // and gains route=tx (second cdn_types entry) and token=tk-1.
        assertEquals(listOf("/a_1.m3u8", "1", "tx", "tk-1"), listOf(hls.encodedPath) + listOf("x", "route", "token").map { hls.queryParameter(it) })
        // Building the URL also records the chosen route's host on the mediator.
        assertEquals("tx.cdn.example", f.mediator.currentDomain)

        // With AUDIO_ONLY the URL switches to aac_link, with no new post needed.
        f.business.currentMediaOutputMode.setValue(PLVMediaOutputMode.AUDIO_ONLY)
        assertEquals("/a.aac", useCase.currentVideoUrl()!!.toHttpUrl().encodedPath)
        // Posting a JSON that has no aac_link is expected to reset the output mode to AUDIO_VIDEO.
        url("""{"seed":0,"mp4":["https://mpv.media-cdn.example/v/a_1.mp4"]}""")
        assertEquals(PLVMediaOutputMode.AUDIO_VIDEO, f.business.currentMediaOutputMode.value)
    }

    @Test
    fun selectBitRatePrefersLocalDownload() = runBlocking {
        // An empty temp directory acts as the local download search path, so the first
        // selectBitRate finds nothing downloaded.
        val root = Files.createTempDirectory("vod").toFile()
        val local = VodTestFixture(searchPaths = listOf(root.path))
        val useCase = VodMediaInfoUseCase(local.repo, local.mediator)
        local.videoJson(m3u8)
        useCase.postMediaInfo()
        useCase.selectBitRate()
        assertEquals(PLVMediaBitRate.VOD_FLUENCY, local.business.currentMediaBitRate.value)
        // Once a VOD_HIGH download exists under the search path, selectBitRate switches to it
        // instead of keeping VOD_FLUENCY.
        local.download(root, PLVMediaBitRate.VOD_HIGH)
        useCase.selectBitRate()
        assertEquals(PLVMediaBitRate.VOD_HIGH, local.business.currentMediaBitRate.value)
    }

    companion object {
        /**
         * Only the token, the disposable flag and the video id vary. The other positional fields
         * are fixed, with Long.MAX_VALUE in the fourth slot.
         */
        fun tokenData(token: String, disposable: Boolean, videoId: String = "a1b2c3d4e5_f") = PLVVodVideoTokenRequestResultVO.Data(
            null, 0L, disposable, Long.MAX_VALUE, null, token, null, 0, null, "user-1", videoId, "viewer-1", null, null
        )
    }
}
