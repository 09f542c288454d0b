/*
 * Runs PLVVodMediaPlayer end to end against the local PLVPlatformServer, recording every play
 * stage posted through mediaPlayTargetContent. The tests cover a first play on network data, with
 * its core options and one .pdx fetch per bit rate, and a replay at a new target bit rate on the
 * same core. They also cover a server error that becomes a business error with an error report and
 * no core, a finished local download played from its .mp4 file, and a retry after a token failure
 * that clears the error and plays.
 */
package net.torlevo.android.player.business.scene.vod.player

import java.net.URL
import java.nio.file.Files
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage
import net.torlevo.android.player.business.scene.common.model.vo.PLVViewerParam
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMainAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.awaitMain
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.playedDataSource
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerState
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum
import net.torlevo.android.player.stubs.platform.PLVPlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVVodMediaPlayerTest {

    private val player = PLVVodMediaPlayer()
    private val stages = mutableListOf<PLVMediaPlayStage>()

    private fun resource(
        videoId: String = "e1a2b3c4d5f0000000000000000000a1_e",
        secretKey: String = "demoSecretKey0123456789abcdef000",
        searchPaths: List<String> = emptyList(),
    ) = PLVVodMediaResource(
        videoId, PLVViewerParam("viewer01", "Viewer"), PLVVodMainAccountAuthentication("e1a2b3c4d5", secretKey), searchPaths,
    )

    @Before
    fun setUp() {
        PLVPlatformServer.start()
        player.mediaPlayTargetContent.observe { stages += it.stage }
    }

    @After
    fun tearDown() = player.destroy()

    @Test
    fun playsTheMainContentOnACoreThenReplaysItAtTheTargetBitRate() {
        // Counts the requests the server logged for one rate's .pdx file. Taking the counts before
        // play lets each check see exactly one new fetch.
        val pdx = { rate: Int -> PLVPlatformServer.received("a1_$rate.pdx").size }
        val (pdx1, pdx3) = pdx(1) to pdx(3)
        player.setMediaResource(resource())
        awaitMain { player.stateListenerRegistry.playerState.value == PLVMediaPlayerState.STATE_PLAYING }
        // unbound: the head teaser is skipped
        assertEquals(listOf(PLVMediaPlayStage.PLAYER_OPENING, PLVMediaPlayStage.MAIN_CONTENT), stages)
        val core = player.core!!
        val options = core.getPlayerOptions()
        assertEquals("12345", options.getOrDefault(PLVMediaPlayerOptionEnum.Internal.KEY_SEED).value)
        assertTrue(options.getOrDefault(PLVMediaPlayerOptionEnum.Internal.KEY_TOKEN).value.isNotEmpty())
        // 30000 matches the network progress that PLVVodMediaPlayerRepoTest reads for this video
        // and viewer, so play starts from the server's saved position.
        assertEquals("30000", options.getOrDefault(PLVMediaPlayerOptionEnum.SEEK_AT_START).value)
        assertNotNull(core.playedDataSource.encryptData)
        assertEquals(pdx1 + 1, pdx(1))
        assertNull(player.businessListenerRegistry.businessErrorState.value)

        val first = core.playedDataSource
        // A target bit rate set before the same resource is given again makes the player fetch
        // rate 3's .pdx and rebuild the core's data source.
        player.businessListenerRegistry.targetMediaBitRate.setValue(PLVMediaBitRate.VOD_SUPER)
        player.setMediaResource(resource())
        // The data source object changes when the replay reaches the core, and waiting on that
        // avoids racing the asynchronous setup.
        awaitMain { core.playedDataSource !== first }
        assertSame(core, player.core)
        assertEquals(pdx3 + 1, pdx(3))
        assertEquals(PLVMediaBitRate.VOD_SUPER, player.businessListenerRegistry.currentMediaBitRate.value)
        // The replay adds only MAIN_CONTENT, and the opening is not played again for the same
        // resource.
        assertEquals(listOf(PLVMediaPlayStage.PLAYER_OPENING, PLVMediaPlayStage.MAIN_CONTENT, PLVMediaPlayStage.MAIN_CONTENT), stages)
    }

    @Test
    fun serverErrorsReachTheBusinessErrorState() {
        val errors = mutableListOf<PLVMediaPlayerBusinessError>()
        player.businessListenerRegistry.onBusinessErrorEvent.observe { errors += it }
        val vid = "e1a2b3c4d5f00000000000000000000f_e"
        // The server fails the video JSON request for this id, so play stops at its first step.
        player.setMediaResource(resource(vid))
        awaitMain { errors.isNotEmpty() }
        assertEquals(listOf(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON), errors)
        assertEquals(errors[0], player.businessListenerRegistry.businessErrorState.value)
        // The error report to /qos is sent asynchronously, so it is awaited rather than asserted
        // at once.
        awaitMain { PLVPlatformServer.received("/qos").any { it.params["type"] == "error" && it.params["videoId"] == vid } }
        assertNull(player.core)
    }

    @Test
    fun aLocalDownloadPlaysFromTheLocalFile() {
        val vid = "e1a2b3c4d5f0000000000000000000b2_e"
        val root = Files.createTempDirectory("vod").toFile()
        val dir = VodTestFixture(vid, viewerId = "viewer01").download(root, PLVMediaBitRate.VOD_FLUENCY)
        // start returns the server's base address, so the local JSON is the server's own response
        // for this video.
        dir.resolve("${dir.name}.json").writeText(URL("${PLVPlatformServer.start()}/player.torlevo.net/videojson/$vid.json").readText())
        dir.resolve("${dir.name}.checksums").writeText("local-checksum")
        val mp4 = dir.resolve("${dir.name}.mp4").apply { writeText("mp4") }
        player.setMediaResource(resource(vid, searchPaths = listOf(root.path)))
        awaitMain { player.stateListenerRegistry.playerState.value == PLVMediaPlayerState.STATE_PLAYING }
        // The core is given the .mp4 file's absolute path instead of a network address.
        assertEquals(mp4.absolutePath, player.core!!.playedDataSource.url)
    }

    @Test
    fun aRetryAfterAFailurePlaysAfresh() {
        player.setMediaResource(resource(secretKey = "wrongSecretKey"))
        awaitMain { player.businessListenerRegistry.businessErrorState.value != null }
        assertEquals(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN, player.businessListenerRegistry.businessErrorState.value)
        player.setMediaResource(resource())
        awaitMain { player.stateListenerRegistry.playerState.value == PLVMediaPlayerState.STATE_PLAYING }
        // Setting the resource again clears the earlier error, and the new play also loads this
        // video's single English subtitle track.
        assertNull(player.businessListenerRegistry.businessErrorState.value)
        assertEquals(listOf("English"), player.businessListenerRegistry.currentShowSubTitles.value?.map { it.name })
    }
}
