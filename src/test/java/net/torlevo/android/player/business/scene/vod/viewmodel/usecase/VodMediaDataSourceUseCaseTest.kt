/*
 * Tests VodMediaDataSourceUseCase, which posts the play stages of a VOD resource to an event, over
 * a video JSON with advert matter, an opening teaser, two hls addresses and an ending. One test
 * follows the stage order, the reuse of stages when only the bit rate changes, and what is posted
 * after playback completes. The other checks the player options drawn from the stored token and
 * the saved progress.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.runBlocking
import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.player.business.scene.common.model.vo.*
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.*
import net.torlevo.android.player.business.scene.vod.*
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaInfoUseCaseTest.Companion.tokenData
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnCompletedEvent
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum.Companion.SEEK_AT_START
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum.Internal
import net.torlevo.android.player.core.api.vo.PLVVodMediaDataSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodMediaDataSourceUseCaseTest {

    private val f = VodTestFixture(videoId = "d5c4b3a2e1_${System.nanoTime()}")
    private val bridge = VodAuxiliaryBindingBridge()
    private val info = VodMediaInfoUseCase(f.repo, f.mediator)
    private val useCase = VodMediaDataSourceUseCase(f.repo, info, VodRememberPlayProgressUseCase(f.scope, f.repo, f.mediator), bridge, f.mediator)
    /**
     * With async(false), observers run inline, so played is filled by the time
     * setupPlayTargetContent returns.
     */
    private val out = MutableEvent<PLVMediaPlayTargetContent>().apply { async(false) }
    private val played = mutableListOf<PLVMediaPlayTargetContent>().also { list -> out.observe { list += it } }

    init {
        f.videoJson(
            """{"seed":1,"df_num":2,"duration":"100","httpDns":0,"hls":["https://v.example/a_1.m3u8","https://v.example/a_2.m3u8"],
            "cdn_types":"ali","tsCdns":"ali.cdn.example","seed_const":7,"adMatter":[{"location":"1","matterurl":"https://a/h.mp4","timesize":5},
            {"location":"3","matterurl":"https://a/t.png","timesize":5}],"teaser_show":1,"teaser_url":"https://a/o.mp4","teaser_time":"3",
            "tail_show":1,"tail_url":"https://a/e.m3u8","tail_time":"3"}"""
        )
        info.postMediaInfo()
    }

    /**
     * Drops any query string so that only the hls address is compared.
     */
    private fun url(i: Int) = (played[i].dataSource as PLVVodMediaDataSource).url.substringBefore("?")
    private fun options() = played.last().playerOptions.associate { it.option.key to it.value }

    @Test
    fun unboundSkipsToMainThenRunsOnAfterCompletion() = runBlocking {
        useCase.setupPlayTargetContent(out)
        // With nothing bound on the bridge, setup goes past the head advert and opening straight
        // to MAIN_CONTENT at the first hls address.
        assertEquals(listOf(HEAD_ADVERT, PLAYER_OPENING, MAIN_CONTENT), played.map { it.stage })
        assertEquals("https://v.example/a_1.m3u8", url(2))

        // same video, new bit rate: only the main content is new
        f.business.currentMediaBitRate.setValue(PLVMediaBitRate.VOD_HIGH)
        useCase.setupPlayTargetContent(out)
        // The head advert and opening are posted again as the very same objects, and the main
        // content moves to the second hls address for VOD_HIGH.
        assertSame(played[0], played[3])
        assertSame(played[1], played[4])
        assertEquals("https://v.example/a_2.m3u8", url(5))

        f.events.onCompleted.setValue(PLVMediaPlayerOnCompletedEvent())
        // Runs the completion handling queued on the main looper, which posts the ending and then
        // the tail advert.
        idleMain()
        assertEquals(listOf(PLAYER_ENDING, TAIL_ADVERT), played.drop(6).map { it.stage })
        assertEquals(END_STAGE, f.business.currentPlayStage.value)
    }

    @Test
    fun optionsFollowTokenAndProgress() = runBlocking {
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("net", tokenData("tk-net", false))
        useCase.setupPlayTargetContent(out, MAIN_CONTENT)
        val network = options()
        // A network token gives seed_const 7 as the seed and its text as the token, with no
        // signature option.
        assertEquals(listOf("7", "tk-net", "", null), listOf(Internal.KEY_SEED, Internal.KEY_TOKEN, SEEK_AT_START, Internal.SIGNATURE).map { network[it.key] })

        // 40 000 lies inside the ten-second margins of the 100-second video, so it becomes the
        // start position.
        f.repo.updatePlayProgress(f.resource, 40_000L)
        // A token from host local turns the checksum into the signature and splits the pool id,
        // pool, off the videoId pool_2.
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("local", tokenData("checksum", false, videoId = "pool_2"))
        useCase.setupPlayTargetContent(out, MAIN_CONTENT)
        val local = options()
        assertEquals(listOf("local", "pool", "checksum", "40000"), listOf(Internal.KEY_TOKEN, Internal.VIDEO_POOL_ID, Internal.SIGNATURE, SEEK_AT_START).map { local[it.key] })
    }
}
