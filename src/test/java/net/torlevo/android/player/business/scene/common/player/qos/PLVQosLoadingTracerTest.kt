package net.torlevo.android.player.business.scene.common.player.qos

import org.junit.Assert.assertEquals
import org.junit.Test

class PLVQosLoadingTracerTest {

    @Test
    fun durationIsTheSumOfEndedEventsPerCategory() {
        var now = 0L
        val tracer = PLVQosLoadingTracer { now }
        val json = tracer.startEvent(PLVQosLoadingTraceEventType.REQUEST_VIDEO_JSON)
        now = 100
        tracer.endEvent(json)
        val token = tracer.startEvent(PLVQosLoadingTraceEventType.REQUEST_VIDEO_TOKEN)
        val prepare = tracer.startEvent(PLVQosLoadingTraceEventType.PLAYER_PREPARE)
        tracer.startEvent(PLVQosLoadingTraceEventType.PLAYER_FIRST_FRAME)
        now = 130
        tracer.endEvent(token)
        now = 400
        tracer.endEvent(prepare)
        now = 999
        tracer.endEvent(json)

        assertEquals(130L, tracer.calculateDuration(PLVQosLoadingTraceEventCategory.TIME_BUSINESS))
        assertEquals(300L, tracer.calculateDuration(PLVQosLoadingTraceEventCategory.TIME_PLAYER))
    }
}
