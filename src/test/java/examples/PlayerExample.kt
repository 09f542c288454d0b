package examples

import net.torlevo.android.player.business.PLVMediaPlayerPool
import net.torlevo.android.player.business.scene.auxiliary.player.PLVAuxiliaryMediaPlayer
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVUrlMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVViewerParam
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMainAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.awaitMain
import net.torlevo.android.player.business.scene.common.player.playedDataSource
import net.torlevo.android.player.business.scene.url.PLVUrlMediaPlayer
import net.torlevo.android.player.business.scene.vod.player.PLVVodMediaPlayer
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerState
import net.torlevo.android.player.stubs.platform.PLVPlatformServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A caller playing a VOD video of the platform (with its head teaser shown by an auxiliary player), then a URL. */
@RunWith(RobolectricTestRunner::class)
class PlayerExample {

    /**
     * A single resource object is used for acquiring, for both plays and for the printout, so the
     * second play requests the same video.
     */
    private val resource = PLVVodMediaResource(
        "e1a2b3c4d5f0000000000000000000a1_e", PLVViewerParam("viewer01", "Viewer One"),
        PLVVodMainAccountAuthentication("e1a2b3c4d5", "demoSecretKey0123456789abcdef000"),
    )

    @Test
    fun run() {
        println("platform stand-in at ${PLVPlatformServer.start()}")
        // The cast relies on the pool returning a VOD player for a VOD resource.
        val player = PLVMediaPlayerPool.acquireMediaPlayer(resource) as PLVVodMediaPlayer
        val business = player.businessListenerRegistry
        val auxiliary = PLVAuxiliaryMediaPlayer()
        auxiliary.listenerRegistry.onShowAdvertEvent.observe { println("auxiliary shows ${it.dataSource.url}") }
        auxiliary.listenerRegistry.onTimeLeftCountDownEvent.observe { println("  teaser time left ${it.timeLeft}") }
        auxiliary.listenerRegistry.onFinishAdvertEvent.observe { println("auxiliary finished ${it.dataSource.url}") }
        player.bindAuxiliaryPlayer(auxiliary)
        // The observers skip null values, so only real stages and errors print.
        business.currentPlayStage.observe { it?.let { println("stage $it") } }
        business.vodCurrentSubTitleTexts.observe { texts -> texts?.forEach { println("subtitle \"${it.text}\"") } }
        business.onAutoContinueEvent.observe { println("continues at ${it.progress} ms") }
        business.businessErrorState.observe { it?.let { println("business error $it") } }

        println("== VOD ${resource.videoId}")
        player.setMediaResource(resource)
        // Bit rates, routes and the played source are read only once the state registry reports
        // playing.
        awaitMain { player.stateListenerRegistry.playerState.value == PLVMediaPlayerState.STATE_PLAYING }
        println("bit rates ${business.supportMediaBitRates.value}, current ${business.currentMediaBitRate.value}")
        println("routes ${business.supportMediaRoutes.value}, current ${business.currentMediaRoute.value?.name}")
        printPlayed(player)
        // a view log goes out every 10 s (reportFreq)
        awaitMain(20_000) { PLVPlatformServer.received("/v2/view").isNotEmpty() }
        println("position ${player.stateListenerRegistry.progressState.value} ms of ${player.stateListenerRegistry.durationState.value}")

        println("== target bit rate VOD_SUPER, same video again")
        val core = player.core!!
        // The data source in use now; the identity check below detects when the same core switches
        // to a new one.
        val before = core.playedDataSource
        // The target is set before the resource is set again, so the new play request carries it;
        // currentMediaBitRate then shows the rate actually chosen.
        business.targetMediaBitRate.setValue(PLVMediaBitRate.VOD_SUPER)
        player.setMediaResource(resource)
        awaitMain { core.playedDataSource !== before }
        println("current bit rate ${business.currentMediaBitRate.value}")
        printPlayed(player)
        println("== the platform server received")
        // Output follows the order of this suffix list, not the order in which requests arrived.
        listOf("/token", ".json", "/crossdomain", ".pdx", ".srt", "/qos", "/v2/view", "/save-elog").forEach { suffix ->
            PLVPlatformServer.received(suffix).forEach { println("  ${it.method} ${it.host}${it.path} ${it.params}") }
        }
        // The auxiliary player is destroyed before the VOD player goes back to the pool.
        auxiliary.destroy()
        PLVMediaPlayerPool.releaseMediaPlayer(player)

        println("== URL")
        val url = PLVUrlMediaResource("https://media.example/clip.mp4")
        // The released VOD player is passed as the second argument, and the cast expects a URL
        // player for a URL resource.
        val urlPlayer = PLVMediaPlayerPool.acquireMediaPlayer(url, player) as PLVUrlMediaPlayer
        urlPlayer.setMediaResource(url)
        awaitMain { urlPlayer.stateListenerRegistry.playerState.value == PLVMediaPlayerState.STATE_PLAYING }
        // core is non-null here because playback has already reached playing.
        val urlCore = urlPlayer.core!!
        println("core ${urlCore.identifier()} plays ${urlCore.playedDataSource.url}, ${urlPlayer.stateListenerRegistry.durationState.value} ms")
        PLVMediaPlayerPool.releaseMediaPlayer(urlPlayer)
    }

    /**
     * Prints the core's played URL, the size of its pdx data (null when there is none), the latest
     * .pdx request rebuilt as a URL, and each player option; last() requires that at least one
     * .pdx request has been recorded.
     */
    private fun printPlayed(player: PLVVodMediaPlayer) {
        val core = player.core!!
        println("core ${core.identifier()} plays ${core.playedDataSource.url} (pdx ${core.playedDataSource.encryptData?.size} bytes)")
        PLVPlatformServer.received(".pdx").last().let { println("play url https://${it.host}${it.path}?${it.params.entries.joinToString("&")}") }
        core.getPlayerOptions().values.forEach { println("  option ${it.option.key}=${it.value}") }
    }
}
