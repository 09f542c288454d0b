package net.torlevo.android.player.business.scene.common.model.vo

import android.net.Uri

/**
 * 媒体资源，播放器池按具体类型选择播放器
 */
sealed class PLVMediaResource

/**
 * 点播资源
 */
data class PLVVodMediaResource(
    val videoId: String,
    val viewerParam: PLVViewerParam,
    val authentication: PLVVodAuthentication,
    val localVideoSearchPaths: List<String> = emptyList(),
) : PLVMediaResource()

/**
 * 网络地址资源
 */
data class PLVUrlMediaResource(val url: String) : PLVMediaResource()

/**
 * 本地 Uri 资源
 */
data class PLVUriMediaResource(val uri: Uri) : PLVMediaResource()

/**
 * 直播资源
 */
data class PLVLiveStreamMediaResource(val channelId: String) : PLVMediaResource()

/**
 * 直播回放资源
 */
data class PLVLivePlaybackMediaResource(val channelId: String, val videoId: String) : PLVMediaResource()

/**
 * 观众信息，用于 token 请求与播放日志
 */
data class PLVViewerParam(
    val viewerId: String,
    val viewerName: String? = null,
    val viewerAvatar: String? = null,
    val viewLogParam3: String? = null,
    val viewLogParam4: String? = null,
    val viewLogParam5: String? = null,
)

/**
 * 点播账号鉴权信息，secretKey 用于签名 token 请求
 */
sealed class PLVVodAuthentication(val userIdOrAppId: String, val secretKey: String)

/**
 * 主账号鉴权
 */
class PLVVodMainAccountAuthentication(val userId: String, secretKey: String) :
    PLVVodAuthentication(userId, secretKey)

/**
 * 子账号鉴权
 */
class PLVVodChildAccountAuthentication(val appId: String, secretKey: String) :
    PLVVodAuthentication(appId, secretKey)
