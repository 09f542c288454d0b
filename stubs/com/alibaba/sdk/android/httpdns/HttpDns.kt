// Stand-in for the HTTPDNS client library (com.alibaba.sdk.android.httpdns), which no registry serves:
// the members com.pelrinex.httpdns.inner.PLVHttpDnsService calls. It resolves for real with the system
// resolver, on a background thread, and answers through the callback.
package com.alibaba.sdk.android.httpdns

import android.content.Context
import com.alibaba.sdk.android.httpdns.log.HttpDnsLog
import java.net.Inet6Address
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

enum class RequestIpType { v4, v6, both }

class HTTPDNSResult(val host: String, val ips: Array<String>?, val ipv6s: Array<String>?)

fun interface HttpDnsCallback {
    fun onHttpDnsCompleted(httpDNSResult: HTTPDNSResult)
}

class InitConfig private constructor(val builder: Builder) {
    class Builder {
        var context: Context? = null; private set
        var secretKey: String? = null; private set
        var enableExpiredIp = false; private set
        var enableCacheIp = false; private set
        var preResolveAfterNetworkChanged = false; private set
        var timeoutMillis = 2000; private set
        var enableHttps = false; private set

        fun setContext(context: Context?) = apply { this.context = context }
        fun setSecretKey(secretKey: String?) = apply { this.secretKey = secretKey }
        fun setEnableExpiredIp(enabled: Boolean) = apply { enableExpiredIp = enabled }
        fun setEnableCacheIp(enabled: Boolean) = apply { enableCacheIp = enabled }
        fun setPreResolveAfterNetworkChanged(enabled: Boolean) = apply { preResolveAfterNetworkChanged = enabled }
        fun setTimeoutMillis(timeout: Int) = apply { timeoutMillis = timeout }
        fun setEnableHttps(enabled: Boolean) = apply { enableHttps = enabled }
        fun buildFor(accountId: String) = InitConfig(this)
    }
}

/**
 * One resolver per account; lookups run on a single background thread.
 */
class HttpDnsService internal constructor(val accountId: String) {
    val sessionId: String = UUID.randomUUID().toString()
    var config: InitConfig? = null
        internal set
    var authCurrentTime = 0L
        private set

    fun setAuthCurrentTime(time: Long) {
        authCurrentTime = time
    }

    /**
     * Unlike the library, which keeps pre-resolved answers in its cache for later lookups, this
     * stub resolves each host once and drops the answer, so every later lookup of it resolves
     * again.
     */
    fun setPreResolveHosts(hosts: ArrayList<String>) {
        hosts.forEach { getHttpDnsResultForHostAsync(it, RequestIpType.both) {} }
    }

    fun getHttpDnsResultForHostAsync(host: String, type: RequestIpType, callback: HttpDnsCallback) {
        executor.execute {
            // Unlike the library, this stub reads none of the InitConfig settings (timeout, HTTPS,
            // cached or expired IPs), nor the secret key or auth time; each lookup is a plain
            // InetAddress.getAllByName.
            val addresses = runCatching { InetAddress.getAllByName(host).toList() }.getOrDefault(emptyList())
            val (v6, v4) = addresses.partition { it is Inet6Address }
            val ips = v4.mapNotNull { it.hostAddress }.takeIf { type != RequestIpType.v6 }
            val ipv6s = v6.mapNotNull { it.hostAddress }.takeIf { type != RequestIpType.v4 }
            HttpDnsLog.log("resolved $host: $ips $ipv6s")
            callback.onHttpDnsCompleted(HTTPDNSResult(host, ips?.toTypedArray(), ipv6s?.toTypedArray()))
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor { Thread(it, "HttpDnsStandIn").apply { isDaemon = true } }
    }
}

object HttpDns {
    private val services = ConcurrentHashMap<String, HttpDnsService>()

    @JvmStatic
    fun init(accountId: String, config: InitConfig) {
        getService(accountId).config = config
    }

    @JvmStatic
    fun getService(accountId: String): HttpDnsService = services.getOrPut(accountId) { HttpDnsService(accountId) }
}
