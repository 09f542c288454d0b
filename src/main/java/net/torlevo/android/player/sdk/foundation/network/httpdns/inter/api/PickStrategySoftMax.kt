package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api

import kotlin.math.exp

/**
 * Softmax 加权随机选取，耗时越短被选中的概率越大
 * */
internal object PickStrategySoftMax : PickStrategy {
    /**
     * Scores each result by 10 * (1 - delay / 2s), so 0ms scores 10 and 2s scores 0; delays past
     * 2s go negative but keep a positive weight after exp.
     */
    override fun pick(results: List<DnsResolveResult>): DnsResolveResult? {
        return results.map {
            val delayRate = it.delay.toMillis().toDouble() / DNS_RESOLVE_MAX_DELAY.toMillis().toDouble()
            (1 - delayRate) * 10
        }.map {
            exp(it)
        }.let {
            val sum = it.sum()
            it.map { weight ->
                weight / sum
            }
        }.run {
            // Walks the cumulative probabilities; an empty list, or rounding leaving remaining unspent,
            // gives -1, which getOrNull turns into null.
            var remaining = Math.random()
            forEachIndexed { index, probability ->
                remaining -= probability
                if (remaining < 0) {
                    return@run index
                }
            }
            return@run -1
        }.run {
            results.getOrNull(this)
        }
    }
}
