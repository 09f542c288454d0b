/*
 * Requests a playback token from the platform on a global IO coroutine and reports the outcome
 * once through the callback. Child accounts send appId to their own endpoint, and main accounts
 * send userId. Every request is signed with SHA-1 over selected parameters, wrapped in the
 * account's secret key. A network error, a parse failure or a non-200 code all reach the callback
 * as a failed Result and are never thrown to the caller.
 */
package net.torlevo.android.player.business.scene.common.player.listener.callback

import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.torlevo.android.common.libs.encdec.decodeJson
import net.torlevo.android.common.libs.encdec.encodeBase64
import net.torlevo.android.common.libs.encdec.sha1
import net.torlevo.android.player.business.scene.common.coroutine.PLVMediaPlayerGlobalCoroutineScope
import net.torlevo.android.player.business.scene.common.model.api.api_base_network_request
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoTokenRequestResultVO
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodChildAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO

/**
 * 默认的 token 请求：用资源的账号信息向平台请求播放 token，参数以账号 secretKey 签名
 */
object DefaultVodMediaTokenRequestListener : IPLVVodMediaTokenRequestListener {

    private const val TOKEN_URL = "https://hls.videocc.net/service/v1/token"
    private const val CHILD_TOKEN_URL = "https://hls.videocc.net/service/v1/child/token"

    /**
     * 参与签名的参数及其拼接顺序
     */
    private val SIGN_KEYS = listOf("extraParams", "appId", "ts", "userId", "videoId", "viewerId", "viewerName")

    override fun onRequestToken(
        mediaResource: PLVVodMediaResource,
        callback: (Result<PLVVodVideoTokenVO>) -> Unit,
    ) {
        // The callback runs on an IO dispatcher thread, not on the caller's thread.
        PLVMediaPlayerGlobalCoroutineScope.launch(Dispatchers.IO) {
            callback(runCatching { requestToken(mediaResource) })
        }
    }

    private suspend fun requestToken(resource: PLVVodMediaResource): PLVVodVideoTokenVO {
        val authentication = resource.authentication
        val isChild = authentication is PLVVodChildAccountAuthentication
        val params = mutableMapOf(
            (if (isChild) "appId" else "userId") to authentication.userIdOrAppId,
            "ts" to System.currentTimeMillis().toString(),
            "videoId" to resource.videoId,
            "viewerId" to resource.viewerParam.viewerId.encodeBase64(),
        )
        resource.viewerParam.viewerName?.let { params["viewerName"] = it.encodeBase64() }
        // For each SIGN_KEYS entry present in params, this joins the key and its value, in that
        // list's order, and skips absent keys. extraParams is never set here, so it never
        // contributes. Example: a main account with ts 1000, userId u1, videoId v1 and no viewer
        // name gives "ts1000userIdu1videoIdv1viewerId" followed by the encoded viewer id.
        val signData = SIGN_KEYS.mapNotNull { key -> params[key]?.let { key + it } }.joinToString("")
        // sign is added only after signData is built, so it does not sign itself. The digest
        // covers secret + data + secret and is upper-cased.
        params["sign"] = sha1(authentication.secretKey + signData + authentication.secretKey).uppercase()

        val url = if (isChild) CHILD_TOKEN_URL else TOKEN_URL
        // use closes the response once its body has been read as a string.
        val body = api_base_network_request.post(url, params).use { it.string() }
        val result = body.decodeJson<PLVVodVideoTokenRequestResultVO>()
        // A null parse, a null data or any code other than 200 all end in ERROR_GET_VIDEO_TOKEN,
        // with the raw body in the message.
        val data = result?.data?.takeIf { result.code == 200 } ?: throw PLVMediaPlayerBusinessException(
            PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN,
            "request video token failed: $body"
        )
        // The token is paired with the host of whichever endpoint was called.
        return PLVVodVideoTokenVO(URL(url).host, data)
    }
}
