/*
 * Builds the objects a VOD player wires around its use cases: three listener registries, a data
 * mediator holding them, a repo whose local and network data sources share that mediator, a
 * coroutine scope, and a VOD resource published as the current media resource. videoJson parses
 * JSON and publishes it as the registry's video JSON, so a partial object overrides what use cases
 * read. download makes root/PLVVIEWERID_<SHA256 of viewer id>/<video id before the
 * underscore>_<rate index + 1> holding an empty .downloadFinish file. With the defaults and a rate
 * at index 2, that folder ends in a1b2c3d4e5_3.
 */
package net.torlevo.android.player.business.scene.vod

import android.os.Looper
import com.google.gson.Gson
import java.io.File
import net.torlevo.android.common.libs.encdec.SHA256
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonVO
import net.torlevo.android.player.business.scene.common.model.vo.*
import net.torlevo.android.player.business.scene.common.player.listener.PLVMediaPlayerBusinessListenerRegistry
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.datasource.*
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.viewmodel.coroutine.PLVVodMediaPlayerCoroutineScope
import net.torlevo.android.player.core.api.listener.*
import org.robolectric.Shadows.shadowOf

/** What a VOD player sets up around its use cases. */
internal class VodTestFixture(videoId: String = "a1b2c3d4e5_f", searchPaths: List<String> = emptyList(), viewerId: String = "viewer-1") {
    val business = PLVMediaPlayerBusinessListenerRegistry()
    val state = PLVMediaPlayerStateListenerRegistry()
    val events = PLVMediaPlayerEventListenerRegistry()
    /**
     * Because the mediator is given these same registries, the values tests set on business, state
     * or events are what the use cases see through it.
     */
    val mediator = PLVVodMediaPlayerDataMediator().also {
        it.businessListenerRegistry = business
        it.stateListenerRegistry = state
        it.eventListenerRegistry = events
    }
    val repo = PLVVodMediaPlayerRepo(mediator, PLVVodMediaLocalDataSource(mediator), PLVVodMediaNetworkDataSource(mediator))
    val scope = PLVVodMediaPlayerCoroutineScope()
    val resource = PLVVodMediaResource(videoId, PLVViewerParam(viewerId, "Viewer"), PLVVodMainAccountAuthentication("user-1", "s"), searchPaths)

    init {
        business.currentMediaResource.setValue(resource)
    }

    fun videoJson(json: String): PLVVodVideoJsonVO =
        Gson().fromJson(json, PLVVodVideoJsonVO::class.java).also { business.vodVideoJson.setValue(it) }

    /** A finished download of [rate] under [root]. */
    fun download(root: File, rate: PLVMediaBitRate) =
        root.resolve("PLVVIEWERID_${SHA256(resource.viewerParam.viewerId)}/${resource.videoId.substringBefore("_")}_${rate.index + 1}")
            .apply { mkdirs(); resolve(".downloadFinish").createNewFile() }
}

internal fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
