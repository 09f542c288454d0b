/*
 * Builds one shared OkHttpClient and hands it to every Retrofit service made by createRetrofitApi.
 * Each request resolves hosts through PLVMediaPlayerHttpDns, can use a disk cache, and passes the
 * security interceptor and then the logging interceptor. It is retried on connection failure and
 * must finish within 10 seconds. Every createRetrofitApi call builds a new Retrofit, but all of
 * them share this client.
 */
package net.torlevo.android.player.sdk.foundation.network.retrofit

import android.content.pm.ApplicationInfo
import java.io.File
import java.util.concurrent.TimeUnit

import net.torlevo.android.player.sdk.foundation.app.PLVApplicationContext
import net.torlevo.android.player.sdk.foundation.log.logger
import net.torlevo.android.player.sdk.foundation.network.httpdns.PLVMediaPlayerHttpDns
import net.torlevo.android.player.sdk.foundation.network.retrofit.adapter.ResultCallAdapterFactory
import net.torlevo.android.player.sdk.foundation.network.retrofit.security.PLVSecurityInterceptor

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The application context is read once, when this file's top-level state is first initialized. It
 * must therefore be set before the first createRetrofitApi call, and a later change is not picked
 * up.
 */
private val okHttpClient: OkHttpClient = run {
    val app = PLVApplicationContext.applicationContext
    // The cache holds 30 × 1024 × 1024 = 31,457,280 bytes. With a null context the parent is null,
    // so the cache path falls back to the relative path HttpCache.
    val cache = Cache(File(app?.cacheDir, "HttpCache"), 30 * 1024 * 1024)
    OkHttpClient.Builder()
        .dns(PLVMediaPlayerHttpDns)
        .cache(cache)
        .addInterceptor(PLVSecurityInterceptor)
        .apply {
            val loggingInterceptor = HttpLoggingInterceptor { message ->
                logger.info("OkHttp", message)
            }.apply {
                // BODY level logs full request and response bodies, and it runs after the security
                // interceptor, so it sees the signed request: only a debuggable app logs them.
                val debuggable = ((app?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            }
            addInterceptor(loggingInterceptor)
        }
        .retryOnConnectionFailure(true)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()
}

inline fun <reified T> createRetrofitApi(baseUrl: String): T = createRetrofitApi(T::class.java, baseUrl)
fun <T> createRetrofitApi(clazz: Class<T>, baseUrl: String): T {
    val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .apply {
            // Retrofit tries call adapter factories in the order they were added and uses the
            // first that returns an adapter, so RxJava2 return types are matched before
            // ResultCallAdapterFactory.
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            // 使用自定义的CallAdapterFactory
            addCallAdapterFactory(ResultCallAdapterFactory)
            addConverterFactory(GsonConverterFactory.create())
        }
        .build()
    return retrofit.create(clazz)
}
