/*
 * Holds shared playback state and callbacks that the model and view layers read and write, and
 * builds basic telemetry records from them. The registries, token, play ID, data source and domain
 * are plain mutable fields that callers fill in. The derived listener getters read
 * businessListenerRegistry again on each access, so they give null until a registry is assigned.
 * Both factory methods copy these values at call time, so fields not yet set appear as nulls or
 * empty strings.
 */
package net.torlevo.android.player.business.scene.vod.model.mediator

import net.torlevo.android.player.business.scene.common.model.api.vo.PLVQosEventVO
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMainAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.listener.IPLVMediaPlayerBusinessListenerRegistry
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodElogStatisticsData
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.player.core.api.listener.IPLVMediaPlayerEventListenerRegistry
import net.torlevo.android.player.core.api.listener.IPLVMediaPlayerStateListenerRegistry
import net.torlevo.android.player.core.api.media.PLVMediaTrackInfo
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionStorage
import net.torlevo.android.player.core.api.vo.PLVVodMediaDataSource
import net.torlevo.android.common.libs.encdec.encodeToJson

/**
 * 数据中介，用于与 model 层知会 view 层一些必要的动态数据，包括 UI 监听器等...
 */
class PLVVodMediaPlayerDataMediator {

    // UI 监听器 - 点播业务
    var businessListenerRegistry: IPLVMediaPlayerBusinessListenerRegistry? = null

    // UI 监听器 - 标准状态
    var stateListenerRegistry: IPLVMediaPlayerStateListenerRegistry? = null

    // UI 监听器 - 标准事件
    var eventListenerRegistry: IPLVMediaPlayerEventListenerRegistry? = null

    // 最新的视频 token
    var currentVideoToken: PLVVodVideoTokenVO? = null

    // 一次完整的播放流程中拥有一个相同的播放ID
    var currentPlayId: String? = null

    // 当前播放资源
    var currentDataSource: PLVVodMediaDataSource? = null

    // 当前播放使用的域名
    var currentDomain: String? = null

    /**
     * Traffic byte count supplier; it stays null until a caller assigns it, so readers must handle
     * null.
     */
    var getTrafficByteCount: (() -> Long)? = null

    /**
     * Media track info supplier; it is null until assigned.
     */
    var getMediaTrackInfo: (() -> List<PLVMediaTrackInfo>)? = null

    /**
     * Start trace content supplier; it is null until assigned.
     */
    var getStartTraceContent: (() -> String)? = null

    // 播放器参数
    var getPlayerOptions: (() -> PLVMediaPlayerOptionStorage?)? = null

    // 默认开启自动续播
    var isAutoContinueEnable: () -> Boolean = { true }

    /**
     * Builds an elog record from the current state; video, viewer and user fields come from
     * vodMediaResource, which is null unless the current resource is a PLVVodMediaResource. The
     * userId is filled only when authentication is a PLVVodMainAccountAuthentication.
     */
    fun createBasicElogStatisticsData(): PLVVodElogStatisticsData {
        // Bit rate falls back to index 0 when no current bit rate is known. playerParam becomes a
        // JSON array of type, name and value maps, one for each stored option, or null when there
        // is no options supplier or it returns null.
        return PLVVodElogStatisticsData(
            mediaBitRate = this.currentMediaBitRate?.value?.index ?: 0,
            videoId = this.vodMediaResource?.videoId,
            null,
            null,
            playId = this.currentPlayId,
            userId = (this.vodMediaResource?.authentication as? PLVVodMainAccountAuthentication)?.userId,
            viewerId = this.vodMediaResource?.viewerParam?.viewerId,
            viewerName = this.vodMediaResource?.viewerParam?.viewerName,
        ).also { data ->
            // 设置信息
            data.logFile.information = ""
            // 设置异常
            data.logFile.exception = ""
            // 设置播放器参数
            data.logFile.playerParam = getPlayerOptions?.invoke()?.let { options ->
                encodeToJson(
                    options.values.map { item ->
                        mapOf(
                            "type" to item.option.category.type,
                            "name" to item.option.key,
                            "value" to item.value
                        )
                    }
                )
            }
        }
    }

    /**
     * Builds a QoS event that, unlike the elog record, turns every missing value into an empty
     * string.
     */
    fun createBasicQosEvent(): PLVQosEventVO {
        // catonType starts empty for callers to set, and sdkVersion is a fixed literal.
        return PLVQosEventVO(
            playId = this.currentPlayId ?: "",
            userId = (this.vodMediaResource?.authentication as? PLVVodMainAccountAuthentication)?.userId ?: "",
            videoId = this.vodMediaResource?.videoId ?: "",
            domain = this.currentDomain ?: "",
            url = this.currentDataSource?.url ?: "",
            viewerId = this.vodMediaResource?.viewerParam?.viewerId ?: "",
            catonType = "",
            sdkVersion = "torlevo-android-media-player-sdk2.7.4-20260513",
        )
    }

    // 当前码率监听器
    val currentMediaBitRate get() = this.businessListenerRegistry?.currentMediaBitRate

    // 目标码率监听器
    val targetMediaBitRate get() = this.businessListenerRegistry?.targetMediaBitRate

    // 可用码率监听器
    val supportMediaBitRates get() = this.businessListenerRegistry?.supportMediaBitRates

    // 浏览日志反馈数据监听器
    val viewLogStatistics get() = this.businessListenerRegistry?.viewLogStatistics

    // 当前输出模式监听器
    val currentMediaOutputMode get() = this.businessListenerRegistry?.currentMediaOutputMode

    // 可用输出模式监听器
    val supportMediaOutputModes get() = this.businessListenerRegistry?.supportMediaOutputModes

    // 当前路线监听器
    val currentMediaRoute get() = this.businessListenerRegistry?.currentMediaRoute

    // 可用路线列表监听器
    val supportMediaRoutes get() = this.businessListenerRegistry?.supportMediaRoutes

    // 当前资源监听器
    val currentMediaResource get() = this.businessListenerRegistry?.currentMediaResource

    // 业务错误事件
    val onBusinessErrorEvent get() = businessListenerRegistry?.onBusinessErrorEvent

    // 当前点播资源
    val vodMediaResource get() = this.currentMediaResource?.value as? PLVVodMediaResource

    // 点播视频在线 json
    val currentVideoJson get() = this.businessListenerRegistry?.vodVideoJson
}
