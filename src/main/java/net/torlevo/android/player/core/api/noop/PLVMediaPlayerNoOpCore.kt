/*
 * Null-object core. Every command is ignored, and every query returns an empty value: 0 bytes, no
 * tracks or empty option storage. Callers can therefore use it without null checks, and nothing
 * here fires its registries.
 */
package net.torlevo.android.player.core.api.noop

import net.torlevo.android.player.core.api.IPLVMediaPlayerCore
import net.torlevo.android.player.core.api.listener.PLVMediaPlayerEventListenerRegistry
import net.torlevo.android.player.core.api.listener.PLVMediaPlayerStateListenerRegistry
import net.torlevo.android.player.core.api.media.PLVMediaTrackInfo
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOption
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionStorage
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * 没有可用 Core 时使用：不播放，也不回调任何事件
 */
class PLVMediaPlayerNoOpCore : IPLVMediaPlayerCore {

    override val eventListenerRegistry = PLVMediaPlayerEventListenerRegistry()

    override val stateListenerRegistry = PLVMediaPlayerStateListenerRegistry()

    override fun identifier(): String = "noop"

    override fun setPlayerOption(options: List<PLVMediaPlayerOption>) {}

    /**
     * Returns a new empty storage on each call, so options passed to setPlayerOption are not kept.
     * getOrDefault on it always yields the defaults.
     */
    override fun getPlayerOptions(): PLVMediaPlayerOptionStorage = PLVMediaPlayerOptionStorage()

    override fun setDataSource(dataSource: PLVMediaDataSource) {}

    override fun prepare() {}

    override fun start() {}

    override fun pause() {}

    override fun seek(position: Long) {}

    override fun setSpeed(speed: Float) {}

    override fun getTrafficByteCount(): Long = 0

    override fun getMediaTrackInfo(): List<PLVMediaTrackInfo> = emptyList()

    override fun destroy() {}
}
