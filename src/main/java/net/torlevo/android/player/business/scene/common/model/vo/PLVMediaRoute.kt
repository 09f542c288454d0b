/*
 * Describes a media route with a selection weight, and picks one route at random in proportion to
 * those weights.
 */
package net.torlevo.android.player.business.scene.common.model.vo

import kotlin.random.Random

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

internal fun List<PLVMediaRoute>.probabilityRandom(): PLVMediaRoute? {
    if (isEmpty()) {
        return null
    }
    val totalProbability = sumOf { it.probability }
    /**
     * With weights 0.2, 0.3 and 0.5 and a draw of 0.45, subtracting leaves 0.25 and then -0.05, so
     * the second route is picked.
     */
    var random = Random.nextDouble(0.0, totalProbability)

    run {
        // 遍历一次，如果没有找到，那么就取最后一个元素
        forEachIndexed { index, mediaRoute ->
            random -= mediaRoute.probability
            if (random < 0) {
                return mediaRoute
            }
        }
    }

    return lastOrNull()
}
