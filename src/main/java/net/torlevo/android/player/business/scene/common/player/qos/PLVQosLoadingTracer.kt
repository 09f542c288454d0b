/*
 * Times loading phases with a monotonic millisecond clock and sums the finished ones per category.
 */
package net.torlevo.android.player.business.scene.common.player.qos

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 记录加载阶段，按归类汇总已结束阶段的耗时
 */
class PLVQosLoadingTracer {
    /**
     * A copy-on-write list, so summing iterates a snapshot that concurrent starts do not disturb.
     */
    private val events = CopyOnWriteArrayList<PLVQosLoadingTraceEvent>()

    fun startEvent(type: PLVQosLoadingTraceEventType): PLVQosLoadingTraceEvent {
        return PLVQosLoadingTraceEvent(type, now()).also { events += it }
    }

    /**
     * Ending a phase twice keeps the first end time.
     */
    fun endEvent(event: PLVQosLoadingTraceEvent) {
        if (event.endTime == null) {
            event.endTime = now()
        }
    }

    /**
     * 该归类下已结束阶段的耗时之和（毫秒），未结束的阶段不计
     */
    fun calculateDuration(category: PLVQosLoadingTraceEventCategory): Long {
        // Example: PLAYER_PREPARE from 100 to 250 plus an unfinished PLAYER_FIRST_FRAME gives
        // TIME_PLAYER = 150.
        return events.filter { it.type.category == category }
            .sumOf { event -> event.endTime?.let { it - event.startTime } ?: 0L }
    }

    /**
     * nanoTime is monotonic, so these times are meaningful only as differences, not as wall-clock
     * moments.
     */
    private fun now() = System.nanoTime() / 1_000_000
}
