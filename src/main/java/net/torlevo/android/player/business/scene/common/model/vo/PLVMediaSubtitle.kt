package net.torlevo.android.player.business.scene.common.model.vo

/**
 * 字幕
 */
data class PLVMediaSubtitle(
    val name: String,
    val url: String,
)
