/*
 * Drives PLVAuxiliaryMediaPlayer through a VOD play sequence whose video JSON holds one head image
 * advert and a one-second head teaser. The VOD data-source use case emits play stages and reaches
 * the player through a shared VodAuxiliaryBindingBridge, so the player must be bound before
 * startVod runs. The tests record shown adverts, countdown seconds, skip-button visibility and
 * finish events. Time moves forward by idling the main looper in 100 ms steps.
 */
package net.torlevo.android.player.business.scene.auxiliary.player

import android.graphics.Bitmap
import android.os.Looper
import java.awt.image.BufferedImage
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.IPLVAuxiliaryImageLoader
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.IPLVAuxiliaryOnBeforeAdvertListener
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.PLVAuxiliaryDefaultImageLoaderFactory
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.HEAD_ADVERT
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.MAIN_CONTENT
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.PLAYER_OPENING
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayTargetContent
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodAuxiliaryBindingBridge
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaDataSourceUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaInfoUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodRememberPlayProgressUseCase
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PLVAuxiliaryMediaPlayerTest {

    /**
     * The same bridge is passed to the use case and bound by the player, which is how the two are
     * connected.
     */
    private val bridge = VodAuxiliaryBindingBridge()
    private val stages = mutableListOf<PLVMediaPlayStage>()
    private val player = PLVAuxiliaryMediaPlayer()
    /**
     * Each entry pairs the shown data source's URL with the image loaded for it, which is null
     * when there is none.
     */
    private val shown = mutableListOf<Pair<String, Bitmap?>>()
    /**
     * Countdown values are stored in whole seconds, truncated from milliseconds.
     */
    private val secondsLeft = mutableListOf<Long>()
    private val skipShown = mutableListOf<Boolean>()
    private val finished = mutableListOf<Boolean>()
    /**
     * A fixed 2×1 bitmap that the default test loader returns for every advert image.
     */
    private val image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)

    init {
        // The loader returns the fixed bitmap, so no network is used unless a test replaces it.
        player.listenerRegistry.imageLoader = IPLVAuxiliaryImageLoader { image }
        player.listenerRegistry.onShowAdvertEvent.observe { shown += it.dataSource.url to it.image }
        player.listenerRegistry.onTimeLeftCountDownEvent.observe {
            secondsLeft += it.timeLeft.value / 1000
            skipShown += it.isDisengageButtonShown
        }
        player.listenerRegistry.onFinishAdvertEvent.observe { finished += it.isDisengaged }
    }

    /** Starts the VOD target sequence: a head image advert, a head teaser, the main content. */
    private fun startVod(advert: String = """"timesize":2""") {
        // nanoTime makes each call's video id different from every other call's.
        val f = VodTestFixture(videoId = "e1f2a3b4c5_${System.nanoTime()}")
        // Auto-continue is turned off for this fixture.
        f.mediator.isAutoContinueEnable = { false }
        val info = VodMediaInfoUseCase(f.repo, f.mediator)
        val useCase = VodMediaDataSourceUseCase(
            f.repo, info, VodRememberPlayProgressUseCase(f.scope, f.repo, f.mediator), bridge, f.mediator
        )
        // The JSON declares one image advert with adtype 3 at location 1, plus a head teaser
        // lasting 1 second. The advert string is spliced into the advert object to set its
        // duration and skip options.
        f.videoJson(
            """{"seed":0,"fullmp4":"1","df_num":1,"hls":["https://v.example/a_1.m3u8"],
            "cdn_types":"ali","tsCdns":"ali.cdn.example","teaser_show":1,"teaser_time":"1",
            "teaser_url":"https://ad/t.mp4","adMatter":[{"adid":"ad","location":"1","adtype":3,"matterurl":"https://ad/a.png",$advert}]}"""
        )
        info.postMediaInfo()
        // Synchronous delivery records each stage the moment setupPlayTargetContent emits it.
        val out = MutableEvent<PLVMediaPlayTargetContent>().apply { async(false) }
        out.observe { stages += it.stage }
        runBlocking { useCase.setupPlayTargetContent(out) }
    }

    /** Runs the main looper for [millis] of simulated time, letting the IO dispatcher finish its work. */
    private fun advance(millis: Long) {
        // Each step sleeps 10 ms of real time so background work can finish, then advances the
        // looper by 100 ms. Values below 100 do nothing, and 1500 gives 15 steps.
        repeat((millis / 100).toInt()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun boundShowsAdvertThenTeaserCountingDown() {
        player.bind(bridge)
        startVod()
        advance(1500)
        // After 1.5 s only the head advert stage has been emitted, and it shows the fixed bitmap.
        assertEquals(listOf(HEAD_ADVERT), stages)
        assertEquals(listOf("https://ad/a.png" to image), shown)
        advance(3000)
        assertEquals(listOf(HEAD_ADVERT, PLAYER_OPENING, MAIN_CONTENT), stages)
        assertEquals("https://ad/t.mp4", shown[1].first)
        // The teaser is shown with no image.
        assertNull(shown[1].second)
        assertNotNull(player.auxiliaryMediaAdapter.mediaPlayerCore)
        // The 2-second advert counts 2 then 1, and the 1-second teaser counts 1.
        assertEquals(listOf(2L, 1L, 1L), secondsLeft)
        // One finish for the advert and one for the teaser, and neither was disengaged.
        assertEquals(listOf(false, false), finished)
        assertEquals(false, player.listenerRegistry.advertShowingState.value)
        player.destroy()
        // destroy also unbinds the player from the bridge.
        assertFalse(bridge.isBinding())
    }

    @Test
    fun disengageOnlyAfterButtonShowsAndFailedImageStillCountsDown() {
        // The image loader fails, yet the advert is still shown, with a null image, and still
        // counts down.
        player.listenerRegistry.imageLoader = IPLVAuxiliaryImageLoader { error("offline") }
        player.bind(bridge)
        startVod(""""timesize":5,"skipenabled":true,"skiptime":2""")
        advance(1500)
        // The advert sets skiptime 2, so disengage is refused at 1.5 s, before the skip button
        // appears.
        assertFalse(player.disengage())
        advance(1200)
        assertEquals(listOf("https://ad/a.png" to null), shown)
        // The skip button shows from the third countdown tick on, so disengage then succeeds.
        assertEquals(listOf(false, false, true), skipShown)
        assertTrue(player.disengage())
        advance(500)
        // Disengaging ends the advert and moves on to the teaser, which is still playing 500 ms
        // later, so the main content stage is not yet reached.
        assertEquals(listOf(HEAD_ADVERT, PLAYER_OPENING), stages)
        // Only the advert has finished, and it is marked as disengaged.
        assertEquals(listOf(true), finished)
    }

    @Test
    fun beforeAdvertListenerCanSkipAdvert() {
        val asked = mutableListOf<String>()
        // Returning false for the advert id "ad" skips that advert. The teaser is also offered to
        // the listener, with its URL as id, and it is kept.
        player.listenerRegistry.onBeforeAdvertListener = IPLVAuxiliaryOnBeforeAdvertListener { asked += it.id; it.id != "ad" }
        player.bind(bridge)
        startVod()
        advance(500)
        assertEquals(listOf(HEAD_ADVERT, PLAYER_OPENING), stages)
        assertEquals(listOf("ad", "https://ad/t.mp4"), asked)
        assertEquals(listOf("https://ad/t.mp4"), shown.map { it.first })
    }

    @Test
    fun defaultImageLoaderDecodesHttpBytes() {
        // Writes a 3×2 PNG into an okio Buffer to serve as the HTTP response body.
        val png = Buffer().apply { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", outputStream()) }
        System.clearProperty("torlevo.platform.baseUrl")
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(png))
            // The default loader fetches the URL over HTTP and decodes the bytes, so a width of 3
            // shows the PNG was read.
            val loaded = PLVAuxiliaryDefaultImageLoaderFactory.createDefault().loadImage(server.url("/a.png").toString())
            assertEquals(3, loaded?.width)
        }
    }
}
