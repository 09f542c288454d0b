package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoTokenRequestResultVO
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaOutputMode
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodMediaInfoUseCaseTest {

    private val m3u8 = """{"seed":1,"df_num":3,"hls":["https://v.example/a_1.m3u8?x=1","https://v.example/a_2.m3u8"],
        "cdn_types":"ali,tx","tsCdns":"ali.cdn.example,tx.cdn.example","aac_link":"https://v.example/a.aac"}"""

    @Test
    fun postMediaInfoListsBitRatesRoutesAndOutputModes() {
        val f = VodTestFixture()
        f.videoJson(m3u8)
        VodMediaInfoUseCase(f.repo, f.mediator).postMediaInfo()
        assertEquals(PLVMediaBitRate.entries.drop(1), f.business.supportMediaBitRates.value)
        assertEquals(listOf("ali.cdn.example", "tx.cdn.example"), f.business.supportMediaRoutes.value!!.map { it.host })
        assertEquals(PLVMediaOutputMode.entries.toList(), f.business.supportMediaOutputModes.value)

        f.videoJson("""{"keepsource":"1","df_num":3,"play_source_url":"https://s.example/src.mov"}""")
        VodMediaInfoUseCase(f.repo, f.mediator).postMediaInfo()
        assertEquals(listOf(PLVMediaBitRate.VOD_FLUENCY), f.business.supportMediaBitRates.value)
        assertEquals(listOf(PLVMediaOutputMode.AUDIO_VIDEO), f.business.supportMediaOutputModes.value)
    }

    @Test
    fun currentVideoUrlPerVideoType() {
        val f = VodTestFixture()
        val useCase = VodMediaInfoUseCase(f.repo, f.mediator)

        f.videoJson("""{"keepsource":"1","play_source_url":"https://s.example/src.mov"}""")
        val source = useCase.currentVideoUrl()!!.toHttpUrl()
        assertEquals("/src.mov", source.encodedPath)
        assertEquals(f.mediator.currentPlayId, source.queryParameter("pid"))
        assertEquals("s.example", f.mediator.currentDomain)

        // MP4: the chosen route's host replaces the url's CDN host
        f.videoJson("""{"seed":0,"df_num":2,"mp4":["https://mpv.media-cdn.example/v/a_1.mp4","https://mpv.media-cdn.example/v/a_2.mp4"]}""")
        useCase.postMediaInfo()
        f.business.currentMediaRoute.setValue(f.business.supportMediaRoutes.value!![1])
        f.business.currentMediaBitRate.setValue(PLVMediaBitRate.VOD_SUPER)
        val mp4 = useCase.currentVideoUrl()!!.toHttpUrl()
        assertEquals("freeovp.media-cdn.example", mp4.host)
        assertEquals("/v/a_2.mp4", mp4.encodedPath)
        assertEquals(PLVMediaBitRate.VOD_HIGH, f.business.currentMediaBitRate.value)

        // m3u8: route and token parameters are added, other parameters kept
        f.videoJson(m3u8)
        useCase.postMediaInfo()
        f.business.currentMediaRoute.setValue(f.business.supportMediaRoutes.value!![1])
        f.business.currentMediaBitRate.setValue(PLVMediaBitRate.VOD_FLUENCY)
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("net", tokenData("tk-1", false))
        val hls = useCase.currentVideoUrl()!!.toHttpUrl()
        assertEquals("/a_1.m3u8", hls.encodedPath)
        assertEquals(listOf("1", "tx", "tk-1"), listOf("x", "route", "token").map { hls.queryParameter(it) })
        assertNotNull(hls.queryParameter("pid"))
        assertEquals("tx.cdn.example", f.mediator.currentDomain)

        // audio only when asked for and offered
        f.business.currentMediaOutputMode.setValue(PLVMediaOutputMode.AUDIO_ONLY)
        assertEquals("/a.aac", useCase.currentVideoUrl()!!.toHttpUrl().encodedPath)
        f.videoJson("""{"seed":0,"mp4":["https://mpv.media-cdn.example/v/a_1.mp4"]}""")
        useCase.currentVideoUrl()
        assertEquals(PLVMediaOutputMode.AUDIO_VIDEO, f.business.currentMediaOutputMode.value)
    }

    @Test
    fun selectBitRatePrefersLocalDownload() = runBlocking {
        val root = Files.createTempDirectory("vod").toFile()
        val f = VodTestFixture(searchPaths = listOf(root.path))
        f.videoJson(m3u8.replace("\"hls\":[", "\"hls\":[\"https://v.example/a_0.m3u8\","))
        val useCase = VodMediaInfoUseCase(f.repo, f.mediator)
        useCase.postMediaInfo()
        useCase.selectBitRate()
        assertEquals(PLVMediaBitRate.VOD_FLUENCY, f.business.currentMediaBitRate.value)
        f.download(root, PLVMediaBitRate.VOD_HIGH)
        useCase.selectBitRate()
        assertEquals(PLVMediaBitRate.VOD_HIGH, f.business.currentMediaBitRate.value)
    }

    companion object {
        fun tokenData(token: String, disposable: Boolean, videoId: String = "a1b2c3d4e5_f") =
            PLVVodVideoTokenRequestResultVO.Data(
                null, 0L, disposable, Long.MAX_VALUE, null, token, null, 0, null, "user-1", videoId, "viewer-1", null, null
            )
    }
}
