/*
 * One timed loading phase. Only module code (the tracer) sets endTime, and it keeps the first
 * value set.
 */
package net.torlevo.android.player.business.scene.common.player.qos

/**
 * 一次加载阶段的起止时刻（毫秒），未结束时 endTime 为 null
 */
class PLVQosLoadingTraceEvent(
    val type: PLVQosLoadingTraceEventType,
    val startTime: Long,
) {
    var endTime: Long? = null
        internal set
}
