/*
 * Produces a cold countdown flow that counts down from the given duration.
 */
package net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 广告倒计时
 */
class AuxiliaryCountDownUseCase {

    /**
     * 每秒发出一次剩余时长，从 [duration] 开始，时长用完后结束
     */
    fun countDown(duration: Duration): Flow<Duration> = flow {
        var timeLeft = duration
        while (timeLeft.value > 0) {
            emit(timeLeft)
            // The last step is shortened to what remains. For 2500 ms the flow emits 2500, 1500
            // and 500, and then ends after a 500 ms delay. A zero or negative duration emits
            // nothing.
            val step = Duration.millis(minOf(1000L, timeLeft.value))
            delay(step.value)
            timeLeft -= step
        }
    }
}
