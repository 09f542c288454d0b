package net.torlevo.android.player.business.scene.common.player.error

/**
 * 携带业务错误类型的异常
 */
class PLVMediaPlayerBusinessException(
    val error: PLVMediaPlayerBusinessError,
    message: String,
) : Exception(message)
