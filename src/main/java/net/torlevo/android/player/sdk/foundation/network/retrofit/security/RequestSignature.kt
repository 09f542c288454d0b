/*
 * Computes the sign parameter after parameters are parsed and before the request is rebuilt; the
 * context's method handler must be set, since the result goes into its sign map.
 */
package net.torlevo.android.player.sdk.foundation.network.retrofit.security

import net.torlevo.android.common.libs.encdec.md5

/**
 * 请求签名，声明在 Retrofit 接口方法上；签名密钥由请求的 [RequestSignatureHandler] 标签给出
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RequestSignature {
    companion object {
        const val PARAM_SIGN = "sign"

        /**
         * 对参数（排除 signExcludeParamKeySet）按名称排序，以 name=value 用 & 连接，
         * 首尾加上密钥后取 md5，作为 [PARAM_SIGN] 参数加入请求；没有签名处理器时不签名
         */
        internal fun handleRequest(context: PLVSecurityRequestContext) {
            val key = context.requestSignatureHandler?.signatureKey() ?: return
            // Form values override URL values of the same name; for example, url a=2, form b=1 and
            // key K sign "Ka=2&b=1K".
            val params = (context.urlRequestParamMap + context.formRequestParamMap)
                .filterKeys { it !in context.signExcludeParamKeySet }
                .toSortedMap()
            val raw = params.entries.joinToString("&") { "${it.key}=${it.value}" }
            context.requestMethodHandler!!.signParamMap(context)[PARAM_SIGN] = md5(key + raw + key)
        }
    }
}
