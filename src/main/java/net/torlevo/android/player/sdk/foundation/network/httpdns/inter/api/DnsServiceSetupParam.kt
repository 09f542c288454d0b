package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api

/**
 * 解析服务设置参数
 *
 * @param httpDnsKey HttpDns 服务的账号
 */
data class DnsServiceSetupParam(
    val httpDnsKey: String,
)
