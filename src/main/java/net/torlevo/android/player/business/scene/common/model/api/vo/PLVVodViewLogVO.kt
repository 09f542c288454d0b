/*
 * Holds one on-demand view log record and turns it into string query parameters for sending.
 * Property names become the keys unchanged, so renaming a property changes what is reported.
 */
package net.torlevo.android.player.business.scene.common.model.api.vo

/**
 * 点播播放日志，时长单位为秒
 */
data class PLVVodViewLogVO(
    val playId: String,
    val userId: String,
    val vid: String,
    val download: Long,
    val elapsedTime: Long,
    val duration: Long,
    val playedTime: Long,
    val totalTime: Long,
    val cataId: Long,
    val ptime: String,
    val version: String,
    val viewId: String?,
    val viewerAvatar: String?,
    val keepPlay: Int?,
    val viewerName: String?,
    val viewLogParam3: String?,
    val viewLogParam4: String?,
    val viewLogParam5: String?,
    val playerType: String,
    val appId: String,
    val ad: String?,
    val engagement: Boolean,
    val speed: Float,
    val preProgress: Long,
)

/**
 * 转为请求参数（以字段名为键），空值不上报，布尔值为 1/0
 */
internal fun PLVVodViewLogVO.toQueryMap(): Map<String, String> {
    /**
     * The linked map keeps declaration order, and toMap over the filtered list keeps it too, so
     * parameters come out in field order. Null entries are dropped rather than sent as "null";
     * these are viewId, viewerAvatar, keepPlay, viewerName, the three viewLogParam fields and ad.
     * Every other value goes through toString, so speed 1.5f becomes "1.5" and engagement true
     * becomes "1".
     */
    return linkedMapOf(
        "playId" to playId,
        "userId" to userId,
        "vid" to vid,
        "download" to download,
        "elapsedTime" to elapsedTime,
        "duration" to duration,
        "playedTime" to playedTime,
        "totalTime" to totalTime,
        "cataId" to cataId,
        "ptime" to ptime,
        "version" to version,
        "viewId" to viewId,
        "viewerAvatar" to viewerAvatar,
        "keepPlay" to keepPlay,
        "viewerName" to viewerName,
        "viewLogParam3" to viewLogParam3,
        "viewLogParam4" to viewLogParam4,
        "viewLogParam5" to viewLogParam5,
        "playerType" to playerType,
        "appId" to appId,
        "ad" to ad,
        "engagement" to if (engagement) 1 else 0,
        "speed" to speed,
        "preProgress" to preProgress,
    ).mapNotNull { (key, value) -> value?.let { key to it.toString() } }.toMap()
}
