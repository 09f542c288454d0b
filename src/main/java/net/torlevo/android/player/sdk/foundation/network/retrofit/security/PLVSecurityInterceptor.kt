/*
 * Signs the Retrofit requests that opt in and passes every other request through unchanged. Each
 * intercept fills a fresh context from the call's Invocation tag. If the context lacks a method
 * handler or a RequestSignature annotation, the original request proceeds. Otherwise three steps
 * share that context in order: the handler parses the request parameters,
 * RequestSignature.handleRequest runs, and the handler builds the replacement request.
 */
package net.torlevo.android.player.sdk.foundation.network.retrofit.security

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import retrofit2.Invocation
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 安全拦截器
 * 对请求添加签名
 */
internal object PLVSecurityInterceptor : Interceptor {

    /**
     * 注解解析
     */
    private fun parseAnnotations(
        context: PLVSecurityRequestContext,
        request: Request,
    ) {
        // Retrofit 接口的函数信息
        val invocation = request.tag(Invocation::class.java) ?: return
        // Without an Invocation tag (a request not made by Retrofit) nothing is set here, so
        // shouldIntercept returns false.
        context.run {
            requestMethodHandler = RequestMethodHandler.parseMethod(invocation.method())
            requestSignature = invocation.method().getAnnotation(RequestSignature::class.java)
            requestSignatureHandler = request.tag(RequestSignatureHandler::class.java)
            // 对 @SignExclude 注解的字段，加入排除签名的集合中。
            invocation.method().parameterAnnotations.forEachIndexed { index, annotations ->
                if (!annotations.any { annotation -> annotation is SignExclude }) {
                    return@forEachIndexed
                }
                val excludeParamKeys = mutableSetOf<String>()
                annotations.forEach {
                    // For a @Field or @Query parameter, the annotation's name is excluded. For a
                    // @FieldMap or @QueryMap parameter, the keys of the map passed at call time
                    // are excluded. For example, @SignExclude @QueryMap {a=1, b=2} excludes a and
                    // b. Other annotations add nothing.
                    when (it) {
                        is Field -> {
                            // @Field
                            excludeParamKeys += it.value
                        }

                        is FieldMap -> {
                            // @FieldMap
                            @Suppress("UNCHECKED_CAST")
                            excludeParamKeys += (invocation.arguments()[index] as Map<String, *>).keys
                        }

                        is Query -> {
                            // @Query
                            excludeParamKeys += it.value
                        }

                        is QueryMap -> {
                            // @QueryMap
                            @Suppress("UNCHECKED_CAST")
                            excludeParamKeys += (invocation.arguments()[index] as Map<String, *>).keys
                        }
                    }
                }
                // Keys build up across all parameters, and duplicates collapse because the target
                // is a set.
                signExcludeParamKeySet.addAll(excludeParamKeys)
            }
        }
    }

    /**
     * The interceptor is a single shared object, so all per-request state lives in a new context
     * made on each call.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val context = PLVSecurityRequestContext()
        val request = chain.request()
        // 注解解析，若方法上没有相关注解则直接跳过整段逻辑处理
        parseAnnotations(context, request)
        // Requests that don't qualify proceed unmodified, with no parsing or signing.
        if (!context.shouldIntercept()) {
            return chain.proceed(chain.request())
        }
        // 请求方法处理
        context.requestMethodHandler!!.parseRequestParam(context, request)
        // 请求签名处理
        RequestSignature.handleRequest(context)
        // 用新的请求替换旧的请求
        val newRequest =
            context.requestMethodHandler!!.newRequest(context, chain.request())
        return chain.proceed(newRequest)
    }

}
