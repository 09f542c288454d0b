/*
 * Track kinds reported in PLVMediaTrackInfo; only VIDEO is defined.
 */
package net.torlevo.android.player.core.api.media

/**
 * 轨道类型
 */
enum class PLVMediaTrackType {
    VIDEO,
}
