/*
 * Retrofit call adapter factory for API methods typed Call<Result<T>>: get extracts the body type
 * for the converter, and ResultCall wraps the real call, so every response, HTTP error and
 * transport failure reaches the caller as a successful Response that holds a Result.
 */
package net.torlevo.android.player.sdk.foundation.network.retrofit.adapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * 支持 API 方法返回 [Result]：成功响应给出 Result.success，HTTP 错误或网络异常给出 Result.failure
 */
object ResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit ask the next factory, for example for a raw Call or a Call
        // of any other type.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != Result::class.java || resultType !is ParameterizedType) return null
        // For Call<Result<User>> the body type is User, and the converter parses the body as that
        // type.
        val bodyType = getParameterUpperBound(0, resultType)
        return object : CallAdapter<Any, Call<Result<Any?>>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<Result<Any?>> = ResultCall(call)
        }
    }

    private class ResultCall<T>(private val delegate: Call<T>) : Call<Result<T?>> {

        /**
         * A successful response with no body, such as a 204, gives Result.success(null).
         */
        private fun toResult(response: Response<T>): Result<T?> =
            if (response.isSuccessful) Result.success(response.body()) else Result.failure(HttpException(response))

        override fun enqueue(callback: Callback<Result<T?>>) {
            delegate.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    callback.onResponse(this@ResultCall, Response.success(toResult(response)))
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    // Failures also go through onResponse, so this wrapper never calls
                    // callback.onFailure.
                    callback.onResponse(this@ResultCall, Response.success(Result.failure(t)))
                }
            })
        }

        /**
         * runCatching turns an IOException from the delegate into Result.failure instead of
         * throwing it.
         */
        override fun execute(): Response<Result<T?>> =
            Response.success(runCatching { toResult(delegate.execute()) }.getOrElse { Result.failure(it) })

        override fun clone(): Call<Result<T?>> = ResultCall(delegate.clone())
        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled(): Boolean = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
