/*
 * Observable counter driven by a java.util.Timer: after initDelay it sets the value to 1, 2, 3 and
 * so on at a fixed rate of one per interval. cancel stops the timer and disposes all observers.
 * The Timer thread is not a daemon, so it keeps running until cancelled.
 */
package net.torlevo.android.player.sdk.foundation.lang

import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate
import net.torlevo.android.common.libs.lang.state.MutableEvent

class PLVTimer(
    name: String = "Timer",
    initDelay: Duration = Duration.seconds(0),
    interval: Duration
) : MutableEvent<Long>() {

    private val timer: Timer

    private var count = 0L

    init {
        val initDelayMillis = initDelay.toMillis()
        val intervalMillis = interval.toMillis()
        timer = Timer(name, false)
        timer.scheduleAtFixedRate(initDelayMillis, intervalMillis) {
            count++
            setValue(count)
        }
    }

    fun cancel() {
        timer.cancel()
        disposeAll()
    }

}
