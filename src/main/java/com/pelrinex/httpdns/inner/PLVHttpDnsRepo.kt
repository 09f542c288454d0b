/*
 * Keeps the latest resolved addresses per host in two thread-safe maps, one for IPv4 and one for
 * IPv6. Reads return IPv4 first and add IPv6 only when ipv6Enable is on. A save replaces only one
 * address family. When dnsOptimizeEnabled is on, the save also reorders the list in the background
 * on PLVHttpDnsCoroutine.testDelayScope.
 */
package com.pelrinex.httpdns.inner

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.testDelayTask

/**
 * 内存中的解析结果：主机名 -> ipv4 列表与 ipv6 列表
 */
internal class PLVHttpDnsRepo {

    private val ipv4Map = ConcurrentHashMap<String, List<String>>()
    private val ipv6Map = ConcurrentHashMap<String, List<String>>()

    private var dnsOptimizeEnabled = false
    private var ipv6Enable = false

    fun setDnsOptimizeEnabled(enable: Boolean) {
        dnsOptimizeEnabled = enable
    }

    /**
     * 关闭时只返回 ipv4
     */
    fun setIpv6Enable(enable: Boolean) {
        ipv6Enable = enable
    }

    /**
     * IPv4 entries come first in the combined list, so an IPv6 address is returned only when the
     * host has no IPv4 entry. An unknown host gives null.
     */
    fun getIpByHost(host: String): String? = getIpsByHost(host).firstOrNull()

    fun getIpsByHost(host: String): List<String> =
        ipv4Map[host].orEmpty() + if (ipv6Enable) ipv6Map[host].orEmpty() else emptyList()

    /**
     * 保存一组同族的ip；开启优化时在后台按延时重新排序
     */
    fun saveDnsResolveResult(host: String, ips: List<String>) {
        // The family is chosen only from the first address: a colon means IPv6. An empty list
        // throws NoSuchElementException from first().
        val map = if (ips.first().contains(':')) ipv6Map else ipv4Map
        // The unsorted list is stored first so reads get a result at once. The sorted list then
        // overwrites it when the background task finishes.
        map[host] = ips
        if (!dnsOptimizeEnabled) return
        PLVHttpDnsCoroutine.testDelayScope.launch {
            // The list is sorted ascending by the value testDelayTask returns for each address, so
            // the lowest value comes first.
            map[host] = ips.sortedBy { testDelayTask(it) }
        }
    }
}
