/*
 * Wraps the HttpDns SDK behind IPLVHttpDnsService for one account. Every config setter changes one
 * shared InitConfig.Builder and then calls HttpDns.init again, so each new setting is sent along
 * with all earlier ones. Lookups go through a service fetched lazily by account id. They start an
 * async resolution whose IPv4 and IPv6 answers are saved into the repo, then return right away
 * with what the repo holds at that moment.
 */
package com.pelrinex.httpdns.inner

import android.content.Context
import com.alibaba.sdk.android.httpdns.HTTPDNSResult
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsCallback
import com.alibaba.sdk.android.httpdns.InitConfig
import com.alibaba.sdk.android.httpdns.RequestIpType
import com.alibaba.sdk.android.httpdns.log.HttpDnsLog
import com.pelrinex.httpdns.IPLVHttpDnsService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PLVHttpDnsService @JvmOverloads constructor(
    context: Context?,
    private val accountId: String,
    secretKey: String? = null
): IPLVHttpDnsService {

    /**
     * Shared store: the async resolve callback writes into it and the lookup getters read from it.
     */
    private val repo: PLVHttpDnsRepo = PLVHttpDnsRepo()

    /**
     * Kept for the object's whole life so settings build up; buildFor is called on it again after
     * every change.
     */
    private val httpdnsConfigBuilder: InitConfig.Builder = InitConfig.Builder().apply {
        setContext(context)
        setSecretKey(secretKey)
    }

    /**
     * getService is deferred until a method first needs the service, which is after init has
     * already called HttpDns.init.
     */
    private val httpdns = lazy {
        HttpDns.getService(accountId)
    }

    // Initialise only after the builder and the lazy service are in place
    init {
        updateConfig()
    }

    override fun setLogEnabled(enable: Boolean) {
        HttpDnsLog.enable(enable)
    }

    /**
     * These mirror what is passed to the repo; only dnsOptimizeEnabled is ever read back here.
     */
    private var dnsOptimizeEnabled = false
    private var ipv6Enable = false

    override fun setDnsOptimizeEnabled(enable: Boolean) {
        dnsOptimizeEnabled = enable
        repo.setDnsOptimizeEnabled(enable)
    }

    override fun setIpv6Enable(enable: Boolean) {
        ipv6Enable = enable
        repo.setIpv6Enable(enable)
    }

    override fun isDnsOptimizeEnabled(): Boolean = dnsOptimizeEnabled

    override fun setPreResolveHosts(hosts: ArrayList<String>) {
        httpdns.value.setPreResolveHosts(hosts)

        // Waits 2000 ms on the given scope, then resolves each host so the repo gets filled. The
        // list is read after the wait, so changes made to it meanwhile are seen.
        PLVHttpDnsCoroutine.testDelayScope.launch {
            delay(2000)
            hosts.forEach {
                resolveDns(it)
            }
        }
    }

    override fun getIpByHostAsync(host: String): String {
        // resolveDns only starts the request, so its answer serves later calls. For example, a
        // first call for "a.com" with nothing in the repo returns "a.com".
        resolveDns(host)
        return repo.getIpByHost(host) ?: host
    }

    override fun getIpsByHostAsync(host: String): Array<String> {
        resolveDns(host)
        // Like the single-IP lookup, this returns only what the repo held before the new request
        // finished.
        return repo.getIpsByHost(host).toTypedArray()
    }

    override fun setExpiredIPEnabled(enabled: Boolean) {
        httpdnsConfigBuilder.setEnableExpiredIp(enabled)
        updateConfig()
    }

    override fun setCachedIPEnabled(enabled: Boolean) {
        httpdnsConfigBuilder.setEnableCacheIp(enabled)
        updateConfig()
    }

    override fun setAuthCurrentTime(time: Long) {
        httpdns.value.setAuthCurrentTime(time)
    }

    override fun setPreResolveAfterNetworkChanged(enabled: Boolean) {
        httpdnsConfigBuilder.setPreResolveAfterNetworkChanged(enabled)
        updateConfig()
    }

    override fun setTimeoutInterval(timeout: Int) {
        httpdnsConfigBuilder.setTimeoutMillis(timeout)
        updateConfig()
    }

    override fun setHTTPSRequestEnabled(enabled: Boolean) {
        httpdnsConfigBuilder.setEnableHttps(enabled)
        updateConfig()
    }

    override fun getSessionId(): String = httpdns.value.sessionId

    private fun resolveDns(host: String) {
        // RequestIpType.both asks for both address families in one request.
        httpdns.value.getHttpDnsResultForHostAsync(host, RequestIpType.both, object : HttpDnsCallback {
            override fun onHttpDnsCompleted(httpDNSResult: HTTPDNSResult) {
                val ipv4 = httpDNSResult.ips
                // A null or empty list is skipped and never reaches the repo. IPv4 is saved before
                // IPv6, under the same host key.
                if (!ipv4.isNullOrEmpty()) {
                    repo.saveDnsResolveResult(host, ipv4.asList())
                }
                val ipv6 = httpDNSResult.ipv6s
                if (!ipv6.isNullOrEmpty()) {
                    repo.saveDnsResolveResult(host, ipv6.asList())
                }
            }
        })
    }


    private fun updateConfig() {
        // Builds from the full builder each time, so one setter's change goes out together with
        // every earlier setting.
        HttpDns.init(accountId, httpdnsConfigBuilder.buildFor(accountId))
    }
}
