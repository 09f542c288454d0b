package net.torlevo.android.player.business.scene.vod.model.vo

/**
 * 一条字幕，显示区间为 [startTime, endTime)，单位毫秒
 */
data class PLVVodSubtitleText(
    val startTime: Long,
    val endTime: Long,
    val text: String,
)
