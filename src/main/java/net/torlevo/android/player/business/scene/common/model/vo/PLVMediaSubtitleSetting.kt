package net.torlevo.android.player.business.scene.common.model.vo

/**
 * 字幕设置：是否显示、可选字幕、默认显示的字幕、双语字幕（上、下）
 */
data class PLVMediaSubtitleSetting(
    val enable: Boolean,
    val availableSubtitles: List<PLVMediaSubtitle>,
    val defaultShowSubtitles: List<PLVMediaSubtitle>?,
    val doubleSubtitles: List<PLVMediaSubtitle>?,
)
