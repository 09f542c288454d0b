/*
 * Loading phases, each fixed to the category it is summed under: three are business phases and two
 * are player phases.
 */
package net.torlevo.android.player.business.scene.common.player.qos

/**
 * 加载阶段
 */
enum class PLVQosLoadingTraceEventType(val category: PLVQosLoadingTraceEventCategory) {
    REQUEST_VIDEO_JSON(PLVQosLoadingTraceEventCategory.TIME_BUSINESS),
    REQUEST_VIDEO_TOKEN(PLVQosLoadingTraceEventCategory.TIME_BUSINESS),
    GENERATE_DATA_SOURCE(PLVQosLoadingTraceEventCategory.TIME_BUSINESS),
    PLAYER_PREPARE(PLVQosLoadingTraceEventCategory.TIME_PLAYER),
    PLAYER_FIRST_FRAME(PLVQosLoadingTraceEventCategory.TIME_PLAYER),
}
