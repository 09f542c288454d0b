/*
 * Moves request parameters into and out of a PLVSecurityRequestContext: parseRequestParam fills
 * its maps, signing code writes into the map that signParamMap returns, and newRequest rebuilds
 * the request from those maps and the extra headers, so the three steps run in that order.
 * parseMethod picks the handler from the Retrofit annotations.
 */
package net.torlevo.android.player.sdk.foundation.network.retrofit.security

import java.lang.reflect.Method
import okhttp3.FormBody
import okhttp3.Request
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 请求方法处理器：读取请求参数，并以处理后的参数重建请求
 */
internal sealed class RequestMethodHandler {

    /**
     * 读取请求参数到 [PLVSecurityRequestContext] 中
     */
    open fun parseRequestParam(context: PLVSecurityRequestContext, request: Request) {
        // queryParameter returns the first value, so a repeated name keeps only that value; a name
        // with no value is stored as "".
        request.url.queryParameterNames.forEach { name ->
            context.urlRequestParamMap[name] = request.url.queryParameter(name).orEmpty()
        }
    }

    /**
     * 签名等附加参数写入的参数表
     */
    abstract fun signParamMap(context: PLVSecurityRequestContext): MutableMap<String, String>

    /**
     * 以处理后的参数与附加 header 重建请求
     */
    open fun newRequest(context: PLVSecurityRequestContext, request: Request): Request {
        val url = request.url.newBuilder().apply {
            // setQueryParameter replaces every existing value, so "?a=1&a=2" ends up with a single
            // a.
            context.urlRequestParamMap.forEach { (name, value) -> setQueryParameter(name, value) }
        }.build()
        return request.newBuilder().url(url).apply {
            // header replaces any existing header of the same name.
            context.securityExtraHeaderMap.forEach { (name, value) -> header(name, value) }
        }.build()
    }

    /**
     * GET 请求，参数在 url 中
     */
    object Get : RequestMethodHandler() {
        override fun signParamMap(context: PLVSecurityRequestContext) = context.urlRequestParamMap
    }

    /**
     * POST 表单请求，参数在表单中
     */
    object PostForm : RequestMethodHandler() {
        override fun parseRequestParam(context: PLVSecurityRequestContext, request: Request) {
            super.parseRequestParam(context, request)
            // A body that is not a FormBody leaves the form map empty, and newRequest then posts
            // an empty form.
            val body = request.body as? FormBody ?: return
            for (i in 0 until body.size) {
                context.formRequestParamMap[body.name(i)] = body.value(i)
            }
        }

        override fun signParamMap(context: PLVSecurityRequestContext) = context.formRequestParamMap

        override fun newRequest(context: PLVSecurityRequestContext, request: Request): Request {
            val body = FormBody.Builder().apply {
                context.formRequestParamMap.forEach { (name, value) -> add(name, value) }
            }.build()
            // The new form body is set first, and super then rewrites the URL parameters and
            // headers on that request.
            return super.newRequest(context, request.newBuilder().post(body).build())
        }
    }

    companion object {
        /**
         * 按 Retrofit 方法注解选择处理器，不支持的方法返回 null
         */
        fun parseMethod(method: Method): RequestMethodHandler? = when {
            method.isAnnotationPresent(GET::class.java) -> Get
            // A POST without @FormUrlEncoded, and any other HTTP method, gets no handler.
            method.isAnnotationPresent(POST::class.java) && method.isAnnotationPresent(FormUrlEncoded::class.java) -> PostForm
            else -> null
        }
    }
}
