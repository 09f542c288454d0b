/*
 * Models the platform's playback token reply and adds two checks on its data: whether the expiry
 * time is still ahead, and whether the token was issued for a given video and viewer. Both checks
 * are extensions on the non-null Data type, so a reply whose data is null must be handled before
 * either is called.
 */
package net.torlevo.android.player.business.scene.common.model.api.vo

import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource

/**
 * 播放 token 接口返回
 */
data class PLVVodVideoTokenRequestResultVO(
    val code: Int?,
    val data: Data?,
) {
    /**
     * token 数据，expires 为过期时刻（毫秒）
     */
    data class Data(
        val appId: String?,
        val createdTime: Long,
        val disposable: Boolean,
        val expires: Long,
        val extraParams: String?,
        val token: String,
        val ip: String?,
        val ttl: Int,
        val type: String?,
        val userId: String?,
        val videoId: String?,
        val viewerId: String?,
        val viewerIp: String?,
        val viewerName: String?,
    )
}

/**
 * token 是否未过期
 */
internal fun PLVVodVideoTokenRequestResultVO.Data.isValid(): Boolean {
    // The comparison is strict, so a token counts as expired at its expiry millisecond: expires
    // 5000 checked at 5000 gives false.
    return System.currentTimeMillis() < expires
}

/**
 * token 是否属于该资源（同一视频、同一观众）
 */
internal fun PLVVodVideoTokenRequestResultVO.Data.canUseTo(resource: PLVVodMediaResource): Boolean {
    // A null videoId or viewerId in the reply never matches, because the resource's ids are
    // non-null strings.
    return videoId == resource.videoId && viewerId == resource.viewerParam.viewerId
}
