/*
 * Describes the HttpDns resolver the client stores through PolyvSDKClient.setHttpDnsService;
 * TorlevoDnsUtil treats any stored instance as HttpDns being on. The contract is made of
 * configuration setters, two cached lookups and a session id getter.
 */
package com.pelrinex.httpdns

/**
 * HttpDns 解析服务
 */
interface IPLVHttpDnsService {
    fun setLogEnabled(enable: Boolean)

    /**
     * 开启后，已解析的ip按测得的延时排序
     */
    fun setDnsOptimizeEnabled(enable: Boolean)

    fun setIpv6Enable(enable: Boolean)

    fun isDnsOptimizeEnabled(): Boolean

    fun setPreResolveHosts(hosts: ArrayList<String>)

    /**
     * 返回已缓存的ip，尚无缓存时返回主机名本身；解析在后台进行
     */
    fun getIpByHostAsync(host: String): String

    /**
     * 返回已缓存的所有ip，尚无缓存时为空；解析在后台进行
     */
    fun getIpsByHostAsync(host: String): Array<String>

    fun setExpiredIPEnabled(enabled: Boolean)

    fun setCachedIPEnabled(enabled: Boolean)

    fun setAuthCurrentTime(time: Long)

    fun setPreResolveAfterNetworkChanged(enabled: Boolean)

    fun setTimeoutInterval(timeout: Int)

    fun setHTTPSRequestEnabled(enabled: Boolean)

    fun getSessionId(): String
}
