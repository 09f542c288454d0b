/*
 * Caches DNS answers per hostname, merging IPs from a local resolver and an HTTP DNS service into
 * one list per host, and chooses among them by measured delay. resolve adds IPs not yet cached
 * and, only if it added one, refreshes delays for that host before returning; pick hands the
 * cached list to pickStrategy. Delays for every cached host are also refreshed on a 30-second
 * timer and on each network change, both set up in init. The Sync getters return the cache at once
 * while resolving in the background, so a first call for an unseen host gets null or an empty
 * list.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns.inter

import com.pelrinex.httpdns.inner.PLVHttpDnsCoroutine
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.torlevo.android.player.sdk.foundation.app.PLVNetworkManager
import net.torlevo.android.player.sdk.foundation.lang.Duration
import net.torlevo.android.player.sdk.foundation.lang.timer
import net.torlevo.android.player.sdk.foundation.log.logger
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DnsResolveResult
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DnsServiceSetupParam
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.IPLVDnsService
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.PLVDnsServiceType
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.PickStrategy
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.PickStrategySoftMax
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.coroutine.dnsServiceCoroutine
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.impl.PLVHttpDnsService
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.impl.PLVLocalDnsService
import okhttp3.internal.toImmutableList

private const val TAG = "PLVMediaPlayerHttpDns"

internal object PLVHttpDnsManager {

    /**
     * resolve walks this list in order and skips an IP it already holds, so an IP returned by both
     * services is recorded once with from set to the local service's type.
     */
    private val impls = listOf<IPLVDnsService>(PLVLocalDnsService, PLVHttpDnsService)

    /**
     * Keyed by hostname; each value is the list created by resolve, read by pick, the getIps
     * functions and refreshDelay.
     */
    private val resolveResultMap = ConcurrentHashMap<String, MutableList<DnsResolveResult>>()

    /**
     * Settable at runtime; a new strategy applies to the next pick without touching cached
     * results.
     */
    var pickStrategy: PickStrategy = PickStrategySoftMax

    init {
        timer(Duration.seconds(30)) {
            //定时探测延时
            dnsServiceCoroutine.launch { refreshDelay() }
        }
        PLVNetworkManager.registerNetworkChangeListener {
            dnsServiceCoroutine.launch { refreshDelay() }
        }
    }

    /**
     * 选取最优的解析结果
     * @param host String
     * @return String? 没有解析结果时返回null
     */
    private fun pick(host: String): String? {
        // orEmpty covers a host that has never been resolved.
        val dnsResults = resolveResultMap[host].orEmpty()
        if (dnsResults.isEmpty()) {
            logger.info(TAG, "pick: dns result for host $host, return null")
            return null
        }
        // The strategy may return null even for a non-empty list, which is logged the same way as
        // no results.
        val dnsResult = pickStrategy.pick(dnsResults)
        return if (dnsResult == null) {
            logger.info(TAG, "pick: dns result for host $host, return null")
            null
        } else {
            logger.info(TAG, "pick: dns result for host $host, return ip ${dnsResult.ip}, delay ${dnsResult.delay}, from ${dnsResult.from}")
            dnsResult.ip
        }
    }

    /**
     * 调用所有解析方法对主机名进行解析
     * @param host String
     */
    internal suspend fun resolve(host: String) {
        var hasChanged = false
        // A new CopyOnWriteArrayList is created when the host has no entry, so readers in pick and
        // getIps* can iterate while resolve appends. It is stored at once, so concurrent resolves
        // of a new host add to the same list.
        resolveResultMap[host].let {
            if (it == null) {
                val newList = CopyOnWriteArrayList<DnsResolveResult>()
                resolveResultMap.putIfAbsent(host, newList) ?: newList
            } else it
        }.run {
            impls.forEach { impl ->
                impl.resolve(host).forEach { synchronized(this) {
                    if (none { dnsResolveResult ->
                            dnsResolveResult.ip == it
                        }) {
                        add(DnsResolveResult().apply {
                            hostname = host
                            ip = it
                            from = impl.type
                        }.also {
                            logger.debug(TAG, "resolve host: $host success, ip ${it.ip}, from ${it.from}")
                        })
                        // Set only for newly added IPs; a repeat resolve that yields known IPs
                        // skips the delay refresh.
                        hasChanged = true
                    }
                } }
            }
            resolveResultMap[host] = this
        }
        if(hasChanged) {
            refreshDelay(host)
        }
    }

    /**
     * 测试指定ip延时
     * @param ip String
     * @return Duration
     */
    internal suspend fun testDelay(hostname: String, ip: String) = withContext(PLVHttpDnsCoroutine.testDelayScope.coroutineContext) {
        // Runs on the context of PLVHttpDnsCoroutine.testDelayScope and suspends the caller until
        // the probe returns.
        testDelayTask(ip)
    }

    /**
     * 刷新延时，hostname为null时刷新所有的延时
     */
    private suspend fun refreshDelay(hostname: String? = null) {
        // flatten builds a snapshot of all entries; a null hostname keeps every host, otherwise
        // only that host's entries. Entries lacking a hostname or IP are not probed, and awaitAll
        // waits for every probe.
        resolveResultMap.values.flatten().filter {
            hostname == null || it.hostname == hostname
        }.mapNotNull {
            if (it.hostname == null || it.ip == null) null else {
                dnsServiceCoroutine.async {
                    refreshDelayItem(it)
                }
            }
        }.awaitAll()
    }

    /**
     * 调用所有解析方法并同步阻塞，获取最优的结果
     * @param hostname String
     * @return String 有可能为null
     */
    suspend fun getIpAsync(hostname: String): String? {
        // resolve finishes its delay refresh first, so pick ranks newly found IPs with their
        // measured delays.
        resolve(hostname)
        return pick(hostname)
    }

    /**
     * 在后台重新解析，并从已缓存的解析结果中获取最优的结果
     */
    fun getIpSync(hostname: String): String? {
        // Not awaited: pick reads the cache as it is now, and the new results serve later calls.
        dnsServiceCoroutine.launch {
            resolve(hostname)
        }
        return pick(hostname)
    }

    /**
     * 同步阻塞，所有解析结果
     * @param hostname String
     * @return List<String>
     */
    suspend fun getIpsAsync(hostname: String): List<String> {
        resolve(hostname)
        // The list is copied before sorting by ascending delay, so concurrent appends cannot
        // change it mid-sort; entries without an IP are dropped.
        return (resolveResultMap[hostname].orEmpty().toImmutableList().sortedBy {
            it.delay
        }).mapNotNull {
            it.ip
        }
    }

    /**
     * 在后台重新解析，并返回已缓存的所有解析结果
     * @param hostname String
     * @return List<String>
     */
    fun getIpsSync(hostname: String): List<String> {
        dnsServiceCoroutine.launch {
            resolve(hostname)
        }
        return (resolveResultMap[hostname].orEmpty().toImmutableList().sortedBy {
            it.delay
        }).mapNotNull {
            it.ip
        }
    }

    /**
     * 设置指定类型的解析服务
     * @param type PLVDnsServiceType
     * @param param DnsServiceSetupParam
     */
    suspend fun setup(type: PLVDnsServiceType, param: DnsServiceSetupParam) {
        // Only services whose type matches are set up; with no match the call does nothing.
        impls.filter { it.type == type }.forEach {
            it.setup(param)
        }
    }

}
