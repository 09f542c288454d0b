/*
 * Scaling modes for fitting video into its view.
 */
package net.torlevo.android.player.core.api.render

/**
 * 画面缩放方式
 */
enum class PLVMediaPlayerAspectRatio {
    FIT_PARENT,
    FILL_PARENT,
    WRAP_CONTENT,
    MATCH_PARENT,
    RATIO_16_9,
    RATIO_4_3,
}
