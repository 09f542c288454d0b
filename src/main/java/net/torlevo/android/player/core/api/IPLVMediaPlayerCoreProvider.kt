package net.torlevo.android.player.core.api

import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * 媒体播放器 Core 提供者，通过 ServiceLoader 注册
 */
interface IPLVMediaPlayerCoreProvider {

    /**
     * @return 对 [dataSource] 的支持程度，分值最高的提供者被选用
     */
    fun probe(dataSource: PLVMediaDataSource): Float

    /**
     * @return 所提供 Core 的标识，与 [IPLVMediaPlayerCore.identifier] 相同
     */
    fun coreIdentifier(): String

    /**
     * 创建新的 Core
     */
    fun provide(): IPLVMediaPlayerCore
}
