/*
 * Common contract for the system and HTTP DNS resolvers, each configured through setup.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api

/**
 * 域名解析服务
 */
interface IPLVDnsService {
    val type: PLVDnsServiceType

    /**
     * 解析主机名，返回所有ip
     */
    suspend fun resolve(host: String): List<String>

    suspend fun setup(param: DnsServiceSetupParam)
}
