package net.torlevo.android.player.business.scene.url

import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUriMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUrlMediaResource
import net.torlevo.android.player.business.scene.common.player.IPLVMediaPlayer
import net.torlevo.android.player.business.scene.common.player.PLVMediaPlayerCoreHolder
import net.torlevo.android.player.core.api.listener.IPLVMediaPlayerEventListenerRegistry
import net.torlevo.android.player.core.api.listener.IPLVMediaPlayerStateListenerRegistry
import net.torlevo.android.player.core.api.vo.PLVVodMediaDataSource

/**
 * 网络地址与本地 Uri 播放器：地址直接交给 Core 播放
 */
class PLVUrlMediaPlayer : IPLVMediaPlayer {

    internal val coreHolder = PLVMediaPlayerCoreHolder()

    override val eventListenerRegistry: IPLVMediaPlayerEventListenerRegistry get() = coreHolder.eventListenerRegistry
    override val stateListenerRegistry: IPLVMediaPlayerStateListenerRegistry get() = coreHolder.stateListenerRegistry

    override fun setMediaResource(mediaResource: PLVMediaResource) {
        val url = when (mediaResource) {
            is PLVUrlMediaResource -> mediaResource.url
            is PLVUriMediaResource -> mediaResource.uri.toString()
            else -> return
        }
        coreHolder.play(PLVVodMediaDataSource(url), emptyList())
    }

    override fun start() {
        coreHolder.core?.start()
    }

    override fun pause() {
        coreHolder.core?.pause()
    }

    override fun seek(position: Long) {
        coreHolder.core?.seek(position)
    }

    override fun destroy() = coreHolder.destroy()
}
