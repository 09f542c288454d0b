package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.runBlocking
import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.player.business.scene.auxiliary.model.vo.PLVAdvertMediaDataSource
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.HEAD_ADVERT
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.MAIN_CONTENT
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.PLAYER_ENDING
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.PLAYER_OPENING
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage.TAIL_ADVERT
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayTargetContent
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.business.scene.vod.idleMain
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaInfoUseCaseTest.Companion.tokenData
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnCompletedEvent
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum.Internal
import net.torlevo.android.player.core.api.vo.PLVVodMediaDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodMediaDataSourceUseCaseTest {

    private val f = VodTestFixture(videoId = "d5c4b3a2e1_${System.nanoTime()}")
    private val bridge = VodAuxiliaryBindingBridge()
    private val info = VodMediaInfoUseCase(f.repo, f.mediator)
    private val useCase = VodMediaDataSourceUseCase(
        f.repo, info, VodRememberPlayProgressUseCase(f.scope, f.repo, f.mediator), bridge, f.mediator
    )
    private val out = MutableEvent<PLVMediaPlayTargetContent>().apply { async(false) }
    private val played = mutableListOf<PLVMediaPlayTargetContent>().also { list -> out.observe { list += it } }

    private fun videoJson(extra: String = "") = f.videoJson(
        """{"seed":1,"df_num":2,"duration":"100","httpDns":0,"hls":["https://v.example/a_1.m3u8","https://v.example/a_2.m3u8"],
        "cdn_types":"ali","tsCdns":"ali.cdn.example","seed_const":7,
        "adMatter":[{"location":"1","matterurl":"https://ad.example/h.mp4","timesize":5},
                    {"location":"3","matterurl":"https://ad.example/t.png","timesize":5}],
        "teaser_show":1,"teaser_url":"https://t.example/o.mp4","teaser_time":"3",
        "tail_show":1,"tail_url":"https://t.example/e.m3u8","tail_time":"3"$extra}"""
    ).also { info.postMediaInfo() }

    private fun options(content: PLVMediaPlayTargetContent) = content.playerOptions.associate { it.option.key to it.value }

    @Test
    fun unboundPlayerSkipsToMainAndRunsThroughTheRestOnCompletion() = runBlocking {
        videoJson()
        useCase.setupPlayTargetContent(out)
        assertEquals(listOf(HEAD_ADVERT, PLAYER_OPENING, MAIN_CONTENT), played.map { it.stage })
        assertEquals(MAIN_CONTENT, f.business.currentPlayStage.value)
        assertEquals("https://v.example/a_1.m3u8", (played[2].dataSource as PLVVodMediaDataSource).url.substringBefore("?"))

        // same video again after a bit-rate change: only the main content is new
        f.business.currentMediaBitRate.setValue(PLVMediaBitRate.VOD_HIGH)
        useCase.setupPlayTargetContent(out)
        assertSame(played[0], played[3])
        assertSame(played[1], played[4])
        assertNotSame(played[2], played[5])
        assertEquals("https://v.example/a_2.m3u8", (played[5].dataSource as PLVVodMediaDataSource).url.substringBefore("?"))

        f.events.onCompleted.setValue(PLVMediaPlayerOnCompletedEvent())
        idleMain()
        assertEquals(listOf(PLAYER_ENDING, TAIL_ADVERT), played.drop(6).map { it.stage })
        assertEquals(PLVMediaPlayStage.END_STAGE, f.business.currentPlayStage.value)
    }

    @Test
    fun boundAuxiliaryPlayerShowsEachStageUntilItMovesOn() = runBlocking {
        videoJson()
        bridge.bind()
        useCase.setupPlayTargetContent(out)
        assertEquals(listOf(HEAD_ADVERT), played.map { it.stage })
        assertSame(played[0], bridge.mediaPlayTargetContent.value)
        (played[0].dataSource as PLVAdvertMediaDataSource).clickHandler()
        (played[1].dataSource as PLVAdvertMediaDataSource).clickHandler()
        assertEquals(listOf(HEAD_ADVERT, PLAYER_OPENING, MAIN_CONTENT), played.map { it.stage })
        assertEquals(MAIN_CONTENT, f.business.currentPlayStage.value)
    }

    @Test
    fun playerOptionsFollowTokenAndRememberedProgress() = runBlocking {
        videoJson()
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("net", tokenData("tk-net", false))
        useCase.setupPlayTargetContent(out, MAIN_CONTENT)
        val network = options(played.last())
        assertEquals(listOf("7", "tk-net", ""), listOf(Internal.KEY_SEED, Internal.KEY_TOKEN, PLVMediaPlayerOptionEnum.SEEK_AT_START).map { network[it.key] })
        assertEquals(null, network[Internal.SIGNATURE.key])
        assertEquals(null, network[Internal.IP_ADDR.key])

        f.repo.updatePlayProgress(f.resource, 40_000L)
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("local", tokenData("checksum", false, videoId = "pool_2"))
        useCase.setupPlayTargetContent(out, MAIN_CONTENT)
        val local = options(played.last())
        assertEquals(
            listOf("local", "pool", "checksum", "40000"),
            listOf(Internal.KEY_TOKEN, Internal.VIDEO_POOL_ID, Internal.SIGNATURE, PLVMediaPlayerOptionEnum.SEEK_AT_START).map { local[it.key] }
        )
    }
}
