package net.torlevo.android.player.business.scene.common.model.vo

/**
 * <p>
 *  媒体路由
 * </p>
 *
 */
data class PLVMediaRoute(
    val name: String,
    val index: Int,
    val host: String?,
    val hostShort: String?,
    val probability: Double
)
