/*
 * Mutable holder for a single request's signing state. PLVSecurityInterceptor creates and fills
 * it, and the handler and signing steps read it. Its collections start empty.
 */
package net.torlevo.android.player.sdk.foundation.network.retrofit.security

/**
 * 请求安全验证过程上下文
 */
internal data class PLVSecurityRequestContext(
    /**
     * [RequestMethodHandler] 请求方法处理器
     */
    var requestMethodHandler: RequestMethodHandler? = null,
    /**
     * [RequestSignature] 请求签名注解，在方法上声明
     */
    var requestSignature: RequestSignature? = null,
    /**
     * [RequestSignatureHandler] 请求签名处理器
     */
    var requestSignatureHandler: RequestSignatureHandler? = null,
    /**
     * 路径请求参数
     */
    val urlRequestParamMap: MutableMap<String, String> = mutableMapOf(),
    /**
     * 表单请求参数
     */
    val formRequestParamMap: MutableMap<String, String> = mutableMapOf(),
    /**
     * 包含在签名计算中需要排除的字段标识集合
     */
    val signExcludeParamKeySet: MutableSet<String> = mutableSetOf(),
    /**
     * 安全处理过程中需要添加到 header 中的参数
     */
    val securityExtraHeaderMap: MutableMap<String, String> = mutableMapOf(),
) {

    /**
     * 是否应该拦截进行额外处理，未设置 [requestMethodHandler] 或 [requestSignature] 时将不拦截
     */
    fun shouldIntercept(): Boolean {
        // The handler is required, plus at least one listed annotation. Since the list holds only
        // requestSignature, both must be non-null, while requestSignatureHandler is optional.
        return requestMethodHandler != null &&
                listOf(
                    requestSignature,
                ).any { it != null }
    }

}
