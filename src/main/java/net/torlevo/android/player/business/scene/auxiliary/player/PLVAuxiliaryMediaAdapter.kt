/*
 * Plays video adverts on one player core that it keeps between adverts. The core is replaced only
 * when the factory hands back a different one.
 */
package net.torlevo.android.player.business.scene.auxiliary.player

import net.torlevo.android.player.core.api.IPLVMediaPlayerCore
import net.torlevo.android.player.core.api.PLVMediaPlayerFactory
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * 在自己的 Core 上播放视频广告、片头和片尾
 */
class PLVAuxiliaryMediaAdapter {

    /**
     * 播放视频广告的 Core，还没有播放过视频广告时为 null
     */
    var mediaPlayerCore: IPLVMediaPlayerCore? = null
        private set

    fun play(dataSource: PLVMediaDataSource) {
        val oldCore = mediaPlayerCore
        // The previous core is offered to the factory, so it can be reused. A different result
        // means the old core is destroyed before the switch.
        val core = PLVMediaPlayerFactory.create(dataSource, oldCore)
        if (core !== oldCore) oldCore?.destroy()
        mediaPlayerCore = core
        // The new source must be set before prepare, and prepare must run before start.
        core.setDataSource(dataSource)
        core.prepare()
        core.start()
    }

    fun stop() {
        // stop only pauses, keeping the core for the next play. destroy releases it and clears the
        // field, so the next play passes null to the factory.
        mediaPlayerCore?.pause()
    }

    fun destroy() {
        mediaPlayerCore?.destroy()
        mediaPlayerCore = null
    }
}
