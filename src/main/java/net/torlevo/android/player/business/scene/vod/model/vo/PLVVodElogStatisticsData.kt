/*
 * Payload for one elog report. The LogFile holder is mutable, and a data-class copy shares the
 * same instance, so an edit to one copy's log shows in every copy.
 */
package net.torlevo.android.player.business.scene.vod.model.vo

/**
 * 点播 elog 上报数据；copy 时 logFile 为同一对象
 */
data class PLVVodElogStatisticsData(
    val mediaBitRate: Int,
    val videoId: String?,
    val eventType: String? = null,
    val errorCode: String? = null,
    val playId: String?,
    val userId: String?,
    val viewerId: String?,
    val viewerName: String?,
    val logFile: LogFile = LogFile(),
) {
    /**
     * 日志内容：信息、异常与播放器参数
     */
    class LogFile {
        var information: String? = null
        var exception: String? = null
        var playerParam: String? = null
    }
}
