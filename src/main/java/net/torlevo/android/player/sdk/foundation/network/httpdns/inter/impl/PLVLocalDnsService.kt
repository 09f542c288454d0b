/*
 * Resolver that uses the platform InetAddress lookup; setup has nothing to configure.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.impl

import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DnsServiceSetupParam
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.IPLVDnsService
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.PLVDnsServiceType

/**
 * 系统解析服务；解析失败时返回空列表
 */
internal object PLVLocalDnsService : IPLVDnsService {
    override val type = PLVDnsServiceType.LOCAL_DNS

    /**
     * getAllByName blocks, so it runs on the IO dispatcher; an unknown host throws and becomes an
     * empty list, and null hostAddress values are dropped.
     */
    override suspend fun resolve(host: String): List<String> = withContext(Dispatchers.IO) {
        runCatching { InetAddress.getAllByName(host).mapNotNull { it.hostAddress } }.getOrDefault(emptyList())
    }

    override suspend fun setup(param: DnsServiceSetupParam) {}
}
