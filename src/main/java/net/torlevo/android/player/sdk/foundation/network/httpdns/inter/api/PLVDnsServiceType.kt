/*
 * Identifies which resolver produced a result or is being configured.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api

/**
 * 解析服务类型
 */
enum class PLVDnsServiceType {
    LOCAL_DNS,
    HTTP_DNS,
}
