/*
 * flowTimer is a cold flow that emits Unit after initDelay and then after every interval until
 * collection is cancelled; timer builds a PLVTimer with the observer already attached.
 */
@file:JvmName("PLVTimerKt")

package net.torlevo.android.player.sdk.foundation.lang

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun flowTimer(
    initDelay: Duration = Duration.seconds(0),
    interval: Duration
): Flow<Unit> {
    return flow {
        delay(initDelay.toMillis())
        emit(Unit)
        while (true) {
            // The wait starts only after the previous emit returns, so a slow collector stretches
            // the period, unlike the fixed-rate PLVTimer.
            delay(interval.toMillis())
            emit(Unit)
        }
    }
}

fun timer(initDelay: Duration = Duration.seconds(0), interval: Duration, observer: (Long) -> Unit): PLVTimer {
    val timer = PLVTimer(initDelay = initDelay, interval = interval)
    timer.observe(observer)
    return timer
}

fun timer(interval: Duration, observer: (Long) -> Unit): PLVTimer {
    return timer(Duration.seconds(0), interval, observer)
}
