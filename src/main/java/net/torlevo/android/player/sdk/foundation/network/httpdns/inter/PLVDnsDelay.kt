/*
 * Measures the reachability delay of one IP and stores a fresh measurement on a DnsResolveResult
 * through PLVHttpDnsManager.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns.inter

import java.net.InetAddress
import net.torlevo.android.player.sdk.foundation.lang.Duration
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DNS_RESOLVE_MAX_DELAY
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DnsResolveResult

/**
 * 测量到 [ip] 的往返耗时；不可达时为最大解析耗时
 */
internal fun testDelayTask(ip: String): Duration {
    val start = System.nanoTime()
    val reachable = runCatching {
        InetAddress.getByName(ip).isReachable(DNS_RESOLVE_MAX_DELAY.toMillis().toInt())
    }.getOrDefault(false)
    // Unreachable hosts and exceptions both give the maximum delay, the same value an unmeasured
    // result holds.
    if (!reachable) return DNS_RESOLVE_MAX_DELAY
    // Integer division truncates: 23_900_000 ns gives 23 ms.
    return Duration.millis((System.nanoTime() - start) / 1_000_000)
}

/**
 * 重新测量一条解析结果的延时
 */
internal suspend fun refreshDelayItem(result: DnsResolveResult) {
    result.delay = PLVHttpDnsManager.testDelay(result.hostname!!, result.ip!!)
}
