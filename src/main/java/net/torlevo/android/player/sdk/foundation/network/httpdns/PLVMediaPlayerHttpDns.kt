/*
 * OkHttp resolver for the player: lookup asks PLVHttpDnsManager for addresses and uses the system
 * resolver when it has none, and setHttpDnsKey configures the HTTP DNS service on the DNS
 * coroutine scope.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns

import java.net.InetAddress
import kotlinx.coroutines.launch
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.PLVHttpDnsManager
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DnsServiceSetupParam
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.PLVDnsServiceType
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.coroutine.dnsServiceCoroutine
import okhttp3.Dns

/**
 * 播放器的域名解析：使用已缓存的解析结果（按延时排序），尚无结果时使用系统解析
 */
object PLVMediaPlayerHttpDns : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        val ips = PLVHttpDnsManager.getIpsSync(hostname)
        if (ips.isEmpty()) return Dns.SYSTEM.lookup(hostname)
        // getByName on an IP literal only parses it, so no second network lookup happens here.
        return ips.map { InetAddress.getByName(it) }
    }

    /**
     * 设置 HttpDns 服务的账号
     */
    fun setHttpDnsKey(key: String) {
        // Setup runs asynchronously, and this call returns before it finishes.
        dnsServiceCoroutine.launch {
            PLVHttpDnsManager.setup(PLVDnsServiceType.HTTP_DNS, DnsServiceSetupParam(key))
        }
    }

    /**
     * 选取主机名的最优ip，尚无解析结果时返回 null
     */
    fun getIp(host: String): String? = PLVHttpDnsManager.getIpSync(host)
}
