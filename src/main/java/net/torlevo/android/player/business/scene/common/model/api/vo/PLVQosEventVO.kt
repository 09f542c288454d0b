package net.torlevo.android.player.business.scene.common.model.api.vo

/**
 * QoS 事件，duration 等时长单位为毫秒
 */
data class PLVQosEventVO(
    val playId: String,
    val userId: String,
    val videoId: String,
    val domain: String,
    val url: String,
    val viewerId: String,
    val catonType: String,
    val sdkVersion: String,
    val duration: Long = 0L,
    val stat: String = "",
    val errorType: String = "",
    val loadingTimeStat: Long = 0L,
    val playerPrepareTime: Long = 0L,
)
