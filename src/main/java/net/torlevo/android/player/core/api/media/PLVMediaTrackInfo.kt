package net.torlevo.android.player.core.api.media

/**
 * 轨道信息
 */
data class PLVMediaTrackInfo(val trackType: PLVMediaTrackType)
