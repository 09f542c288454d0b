/*
 * Policy for choosing one resolve result from a list; it may return null.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api

/**
 * 从多个解析结果中选取一个
 */
interface PickStrategy {
    fun pick(results: List<DnsResolveResult>): DnsResolveResult?
}
