/*
 * Declares the Retrofit interfaces for the player's HTTP calls and their lazy singleton instances.
 * Every base URL, and every full URL sent through the generic API, passes through platformUrl. A
 * base URL set in a system property can therefore redirect all requests. The fixed-base interfaces
 * rewrite their base once, when first accessed. The generic API rewrites each URL at call time.
 */
package net.torlevo.android.player.business.scene.common.model.api

import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonRequestResultVO
import net.torlevo.android.player.sdk.foundation.network.retrofit.createRetrofitApi
import net.torlevo.android.player.sdk.foundation.network.retrofit.security.RequestSignature
import net.torlevo.android.player.sdk.foundation.network.retrofit.security.RequestSignatureHandler
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Tag
import retrofit2.http.Url

/**
 * 平台地址：设置了系统属性 torlevo.platform.baseUrl 时，https://HOST/PATH 改为 <baseUrl>/HOST/PATH
 */
internal fun platformUrl(url: String): String {
    // When the property is unset the URL is returned unchanged. Trailing slashes are trimmed so
    // the joined URL has exactly one slash.
    val baseUrl = System.getProperty("torlevo.platform.baseUrl")?.trimEnd('/') ?: return url
    // Only a leading http or https scheme is replaced, so the host becomes the first path segment
    // under the base. A URL without a scheme is left as it is.
    return url.replaceFirst(Regex("^https?://"), "$baseUrl/")
}

/**
 * 任意地址的请求（字幕、pdx、token 等），地址按 [platformUrl] 转换
 */
internal interface PLVBaseNetworkRequestApi {
    @GET
    suspend fun get(@Url url: String): ResponseBody

    @FormUrlEncoded
    @POST
    suspend fun post(@Url url: String, @FieldMap fields: Map<String, String>): ResponseBody
}

/**
 * 视频信息
 */
internal interface PLVPlayerTorlevoNetApi {
    @GET("videojson/{videoId}.json")
    suspend fun getVideoJson(@Path("videoId") videoId: String): PLVVodVideoJsonRequestResultVO?

    @GET("secure/{videoId}.json")
    suspend fun getVideoJsonSecure(@Path("videoId") videoId: String): PLVVodVideoJsonRequestResultVO?
}

/**
 * 观看进度，返回秒数
 */
internal interface PLVPlayerTorlevoOtherApi {
    @GET("watchprogress/crossdomain")
    suspend fun watchProgressCrossDomain(@Query("vid") videoPoolId: String, @Query("viewerId") viewerId: String): Long?
}

/**
 * QoS 与播放日志
 */
internal interface PLVPrtasVideoccNetApi {
    @GET("qos")
    suspend fun sendQosEvent(
        @Query("playId") playId: String,
        @Query("userId") userId: String,
        @Query("videoId") videoId: String,
        @Query("channelId") channelId: String,
        @Query("time") time: Long,
        @Query("timeBusiness") timeBusiness: Long,
        @Query("timePlayer") timePlayer: Long,
        @Query("error") error: String,
        @Query("type") type: String,
        @Query("domain") domain: String,
        @Query("sessionId") sessionId: String,
        @Query("pn") pn: String,
        @Query("pv") pv: String,
        @Query("param1") param1: String,
        @Query("param2") param2: String,
        @Query("param3") param3: String,
        @Query("param4") param4: String,
        @Query("param5") param5: String,
    )

    @GET("v2/view")
    suspend fun sendVodViewLog(@QueryMap map: Map<String, String>)
}

/**
 * elog 上报，参数签名
 */
internal interface PLVElogTorlevoNetApi {
    /**
     * Retrofit attaches the handler to the request as a tag keyed by its type, so
     * request-processing code can read it while handling this call.
     */
    @RequestSignature
    @FormUrlEncoded
    @POST("v4/vod/save-elog")
    suspend fun sendVodElog(
        @Tag signatureHandler: RequestSignatureHandler,
        @Field("app") app: String,
        @Field("userId") userId: String,
        @Field("elog") elog: String,
        @Field("defaultCDNControl") defaultCDNControl: Int,
        @Field("ts") ts: Long,
    )
}

internal val api_base_network_request: PLVBaseNetworkRequestApi by lazy {
    // Retrofit replaces the base with any absolute @Url, so this base only needs to be valid. The
    // wrapper below rewrites each URL before the call.
    val api = createRetrofitApi<PLVBaseNetworkRequestApi>("https://player.torlevo.net/")
    object : PLVBaseNetworkRequestApi {
        override suspend fun get(url: String) = api.get(platformUrl(url))
        override suspend fun post(url: String, fields: Map<String, String>) = api.post(platformUrl(url), fields)
    }
}

internal val api_player_torlevo_net: PLVPlayerTorlevoNetApi by lazy {
    // The property is read only at first access. Setting it later does not move an API that was
    // already created.
    createRetrofitApi(platformUrl("https://player.torlevo.net/"))
}

internal val api_player_torlevo_other: PLVPlayerTorlevoOtherApi by lazy {
    createRetrofitApi(platformUrl("https://player.torlevo.com/"))
}

internal val api_prtas_videocc_net: PLVPrtasVideoccNetApi by lazy {
    createRetrofitApi(platformUrl("https://prtas.videocc.net/"))
}

internal val api_elog_torlevo_net: PLVElogTorlevoNetApi by lazy {
    createRetrofitApi(platformUrl("https://elog.torlevo.net/"))
}
