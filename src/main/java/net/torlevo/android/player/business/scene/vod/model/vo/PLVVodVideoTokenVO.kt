package net.torlevo.android.player.business.scene.vod.model.vo

import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoTokenRequestResultVO

/**
 * 播放 token 与签发它的服务器；serverHost 为 "local" 时是离线下载的 token
 */
data class PLVVodVideoTokenVO(
    val serverHost: String,
    val tokenData: PLVVodVideoTokenRequestResultVO.Data,
)
