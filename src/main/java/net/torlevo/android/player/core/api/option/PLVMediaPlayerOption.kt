package net.torlevo.android.player.core.api.option

/**
 * 一项播放器配置及其取值
 */
data class PLVMediaPlayerOption(
    val option: PLVMediaPlayerOptionEnum,
    val value: String,
)
