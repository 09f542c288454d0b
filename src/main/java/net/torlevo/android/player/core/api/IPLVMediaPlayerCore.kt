/*
 * Contract for a pluggable playback engine. Callers set options, then a data source, then call
 * prepare, which finishes asynchronously with onPrepared. Callbacks arrive through the event
 * registry, and current values live in the state registry, rather than coming back as return
 * values.
 */
package net.torlevo.android.player.core.api

import net.torlevo.android.player.core.api.listener.PLVMediaPlayerEventListenerRegistry
import net.torlevo.android.player.core.api.listener.PLVMediaPlayerStateListenerRegistry
import net.torlevo.android.player.core.api.media.PLVMediaTrackInfo
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOption
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionStorage
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * 媒体播放器 Core：播放数据源，并通过事件、状态注册回调
 */
interface IPLVMediaPlayerCore {

    /**
     * 播放事件
     */
    val eventListenerRegistry: PLVMediaPlayerEventListenerRegistry

    /**
     * 播放状态
     */
    val stateListenerRegistry: PLVMediaPlayerStateListenerRegistry

    /**
     * Core 类型标识
     */
    fun identifier(): String

    /**
     * 设置播放器参数，替换之前设置的全部参数，在 [setDataSource] 之前调用
     */
    fun setPlayerOption(options: List<PLVMediaPlayerOption>)

    /**
     * 当前的播放器参数
     */
    fun getPlayerOptions(): PLVMediaPlayerOptionStorage

    /**
     * 设置数据源，之前的播放停止
     */
    fun setDataSource(dataSource: PLVMediaDataSource)

    /**
     * 异步准备，完成后回调 onPrepared
     */
    fun prepare()

    fun start()

    fun pause()

    /**
     * 跳转到 [position] 毫秒
     */
    fun seek(position: Long)

    /**
     * Sets the playback speed.
     */
    fun setSpeed(speed: Float)

    /**
     * 已下载的字节数
     */
    fun getTrafficByteCount(): Long

    /**
     * 当前数据源的轨道信息
     */
    fun getMediaTrackInfo(): List<PLVMediaTrackInfo>

    /**
     * 停止播放并销毁注册的监听
     */
    fun destroy()
}
