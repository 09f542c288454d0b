/*
 * HTTP DNS resolver backed by an external client: setup creates the client for an account key, and
 * resolve forwards the host to it, giving an empty list until setup has run.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.impl

import com.pelrinex.httpdns.IPLVHttpDnsService
import net.torlevo.android.player.sdk.foundation.app.PLVApplicationContext
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DnsServiceSetupParam
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.IPLVDnsService
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.PLVDnsServiceType
import com.pelrinex.httpdns.inner.PLVHttpDnsService as HttpDnsServiceImpl

/**
 * HttpDns 解析服务；设置账号前解析结果为空，之后返回服务已缓存的结果
 */
internal object PLVHttpDnsService : IPLVDnsService {
    override val type = PLVDnsServiceType.HTTP_DNS

    /**
     * Volatile, so a client created by setup on one thread is seen by resolve on another.
     */
    @Volatile
    private var service: IPLVHttpDnsService? = null
    private var httpDnsKey: String? = null

    override suspend fun resolve(host: String): List<String> =
        service?.getIpsByHostAsync(host)?.toList().orEmpty()

    override suspend fun setup(param: DnsServiceSetupParam) {
        // The same key returns early, so repeated setup calls keep the existing client; a
        // different key replaces it.
        if (param.httpDnsKey == httpDnsKey) return
        httpDnsKey = param.httpDnsKey
        service = HttpDnsServiceImpl(PLVApplicationContext.applicationContext, param.httpDnsKey)
    }
}
