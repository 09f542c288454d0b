/*
 * Fetches VOD data over the network and uploads playback statistics for the player. The reads for
 * video JSON, subtitles and pdx bytes run inside runCatching and hand any failure to getOrThrow
 * with their own fallback, while getPlayProgress turns every failure into null. The video token
 * comes from an externally registered listener that resumes a suspended continuation. Settings
 * such as the secure-path option and the current video JSON are read from the shared mediator. The
 * upload methods send QoS, view-log and elog reports, and only the elog upload retries.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource

import android.util.Base64

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry

import net.torlevo.android.common.libs.lang.isLiteralTrue
import net.torlevo.android.player.business.scene.common.model.api.api_base_network_request
import net.torlevo.android.player.business.scene.common.model.api.api_elog_torlevo_net
import net.torlevo.android.player.business.scene.common.model.api.api_player_torlevo_net
import net.torlevo.android.player.business.scene.common.model.api.api_player_torlevo_other
import net.torlevo.android.player.business.scene.common.model.api.api_prtas_videocc_net
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVQosEventVO
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonVO
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodViewLogVO
import net.torlevo.android.player.business.scene.common.model.api.vo.decrypt
import net.torlevo.android.player.business.scene.common.model.api.vo.toQueryMap
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodElogStatisticsData
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum
import net.torlevo.android.player.sdk.foundation.app.ensureNetworkConnected
import net.torlevo.android.common.libs.encdec.decodeFromJson
import net.torlevo.android.common.libs.encdec.encodeToJson
import net.torlevo.android.player.sdk.foundation.lang.Duration
import net.torlevo.android.player.sdk.foundation.lang.getOrThrow
import net.torlevo.android.player.sdk.foundation.log.logger
import net.torlevo.android.player.sdk.foundation.network.httpdns.PLVMediaPlayerHttpDns
import net.torlevo.android.player.sdk.foundation.network.retrofit.security.RequestSignatureHandler

/**
 * Keeps no state of its own: each call reads the mediator at the moment it runs.
 */
internal class PLVVodMediaNetworkDataSource(
    private val mediator: PLVVodMediaPlayerDataMediator,
) {
    companion object {
        private const val TAG = "PLVVodMediaNetworkDataSource"
    }

    /**
     * 获取点播视频信息
     */
    suspend fun getVideoJson(videoId: String): PLVVodVideoJsonVO? {
        return runCatching {
            ensureNetworkConnected()
            // The secure endpoint is used only when the option value is literally true. A missing
            // option provider, a missing option or any other value selects the plain endpoint.
            val apiResult = if (mediator.getPlayerOptions?.invoke()
                    ?.getOrDefault(PLVMediaPlayerOptionEnum.USE_SECURE_PLAY_PATH)?.value?.isLiteralTrue() == true
            ) {
                //使用安全地址
                api_player_torlevo_net.getVideoJsonSecure(videoId)
            } else {
                //不使用安全地址
                api_player_torlevo_net.getVideoJson(videoId)
            }
            // The raw response is decrypted with the same videoId used to request it. A null
            // response gives a null result, which is returned rather than treated as a failure.
            val result = apiResult?.decrypt(videoId)
            val httpDnsKey = result?.httpDnsKey
            // The key is stored globally as a side effect before the result is returned. When the
            // response has no key, any key set earlier is left unchanged.
            if (httpDnsKey != null) {
                //设置HttpDnsKey
                PLVMediaPlayerHttpDns.setHttpDnsKey(httpDnsKey)
            }
            result
        }.getOrThrow(VideoJsonErrorFallback)
    }

    /**
     * 获取点播播放token
     */
    @Throws(InterruptedException::class, PLVMediaPlayerBusinessException::class)
    suspend fun getVideoToken(mediaResource: PLVVodMediaResource): PLVVodVideoTokenVO =
        suspendCoroutine { continuation ->
            val listener = mediator.businessListenerRegistry?.vodTokenRequestListener
                ?: throw PLVMediaPlayerBusinessException(
                    PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN,
                    "request video token, but listener is null"
                )
            // The coroutine stays suspended until the callback resumes the continuation. A missing
            // listener throws before any request is made, and that exception reaches the caller.
            listener.onRequestToken(mediaResource, VideoTokenRequestCallback(continuation))
        }

    /**
     * 获取进度接口
     */
    suspend fun getPlayProgress(mediaResource: PLVVodMediaResource): Long? = runCatching {
        // A missing video JSON throws inside runCatching, so the method returns null instead of
        // failing.
        val videoJson = requireNotNull(mediator.currentVideoJson?.value)
        // Resuming playback is supported only when keep_play equals exactly 1; any other value
        // ends in null.
        require(videoJson.keep_play == 1) {
            "VideoJson not support keep play."
        }
        // The pool id is the text before the first underscore. For example, "abc_1" becomes "abc",
        // and an id with no underscore is used whole.
        val videoPoolId = mediaResource.videoId.substringBefore("_")
        val viewerId = mediaResource.viewerParam.viewerId
        // If the request takes longer than 3 seconds, the timeout exception is caught like any
        // other failure and the method returns null.
        val response = withTimeout(Duration.seconds(3).toMillis()) {
            api_player_torlevo_other.watchProgressCrossDomain(videoPoolId, viewerId)
        }
        requireNotNull(response) { "Response is null, videoPoolId $videoPoolId, viewerId $viewerId" }
        // The server value is read as seconds and converted to milliseconds. For example, 90
        // becomes 90000.
        Duration.seconds(response).toMillis()
    }.getOrElse {
        logger.info(TAG, "getPlayProgress return null", it)
        null
    }

    /**
     * 请求字幕文件
     */
    suspend fun getSubtitleSrtRawString(url: String) = runCatching {
        // The whole response body is read into one string, and any failure goes to the subtitle
        // fallback.
        api_base_network_request.get(url).string()
    }.getOrThrow(SubtitleErrorFallback)

    /**
     * 请求pdx数据，返回body字段Base64解码后的内容
     */
    suspend fun getPdxBytes(url: String) = runCatching {
        api_base_network_request.get(url).let { responseBody ->
            val bodyJs = responseBody.string()
            val bodyJsonObject = decodeFromJson<JsonObject?>(
                bodyJs, object : TypeToken<JsonObject?>() {}.type
            )
            // A missing "body" field or a JSON null document leads to a null result, not an
            // exception.
            val bodyJsonElement = bodyJsonObject?.get("body")
            // asString throws if "body" is an object or array; runCatching catches this and passes
            // it to the pdx fallback.
            val bodyJsonString: String? = bodyJsonElement?.asString
            // The text is decoded as standard Base64. Malformed input throws and is handled by the
            // same fallback.
            bodyJsonString?.let { Base64.decode(it, Base64.DEFAULT) }
        }
    }.getOrThrow(PdxBytesErrorFallback)

    /**
     * Fields with no counterpart in the event are sent as empty strings. Failures are not caught
     * here and reach the caller.
     */
    suspend fun sendQosEvent(qosEventVO: PLVQosEventVO) {
        api_prtas_videocc_net.sendQosEvent(
            playId = qosEventVO.playId,
            userId = qosEventVO.userId,
            videoId = qosEventVO.videoId,
            channelId = "",
            time = qosEventVO.duration,
            timeBusiness = qosEventVO.loadingTimeStat,
            timePlayer = qosEventVO.playerPrepareTime,
            error = qosEventVO.errorType,
            type = qosEventVO.stat,
            domain = qosEventVO.domain,
            sessionId = "",
            pn = "",
            pv = qosEventVO.sdkVersion,
            param1 = qosEventVO.viewerId,
            param2 = qosEventVO.url,
            param3 = qosEventVO.catonType,
            param4 = "",
            param5 = "",
        )
    }

    suspend fun sendViewLog(viewLogVO: PLVVodViewLogVO) {
        // The view log is flattened into a query map, and errors reach the caller.
        api_prtas_videocc_net.sendVodViewLog(viewLogVO.toQueryMap())
    }

    suspend fun sendElog(elogData: PLVVodElogStatisticsData) {
        // The flow emits the result of a single upload. retry(2) runs the upload again up to two
        // more times, three attempts in total, but only while ElogRetryAction allows it. collect
        // starts the flow, so without it no request is sent.
        flow {
            emit(
                api_elog_torlevo_net.sendVodElog(
                    signatureHandler = RequestSignatureHandler.constantKey("<SIGNATURE_KEY>"),
                    app = "2.7.4-20260513",
                    userId = elogData.userId.orEmpty(),
                    elog = encodeToJson(elogData),
                    defaultCDNControl = 2,
                    ts = System.currentTimeMillis()
                )
            )
        }.retry(2L, ElogRetryAction()).collect()
    }
}
