/*
 * Mutable record of one resolved IP, its source service and its delay, which stays at the maximum
 * until measured.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api

import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 一条解析结果；延时未测时取最大解析耗时
 */
class DnsResolveResult {
    var hostname: String? = null
    var ip: String? = null
    var from: PLVDnsServiceType? = null
    var delay: Duration = DNS_RESOLVE_MAX_DELAY
}
