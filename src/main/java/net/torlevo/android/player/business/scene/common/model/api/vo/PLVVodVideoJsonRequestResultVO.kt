package net.torlevo.android.player.business.scene.common.model.api.vo

/**
 * 视频信息接口返回，body 为加密的视频信息，见 [decrypt]
 */
data class PLVVodVideoJsonRequestResultVO(
    val body: String?,
)
