/*
 * Declares a player's business-level output. Two one-shot events cover business errors and
 * auto-continue. States hold the current resource, play stage, bitrates, routes, output mode,
 * subtitles, view statistics and on-demand video info. Most states allow null, but the output-mode
 * pair is non-null and always holds a value. The token request listener is the only writable
 * member, and resetListeners restores it.
 */
package net.torlevo.android.player.business.scene.common.player.listener

import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.common.libs.lang.state.MutableState
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonVO
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaOutputMode
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaRoute
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaSubtitle
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaSubtitleSetting
import net.torlevo.android.player.business.scene.common.model.vo.PLVViewLogStatisticsVO
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.listener.callback.IPLVVodMediaTokenRequestListener
import net.torlevo.android.player.business.scene.common.player.listener.event.PLVMediaPlayerAutoContinueEvent
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodSubtitleText

/**
 * 播放器业务事件与状态
 */
interface IPLVMediaPlayerBusinessListenerRegistry {
    val onBusinessErrorEvent: MutableEvent<PLVMediaPlayerBusinessError>
    val onAutoContinueEvent: MutableEvent<PLVMediaPlayerAutoContinueEvent>

    /**
     * Carries the same error enum as onBusinessErrorEvent, but as a nullable state value rather
     * than an event.
     */
    val businessErrorState: MutableState<PLVMediaPlayerBusinessError?>
    val currentMediaResource: MutableState<PLVMediaResource?>
    val currentPlayStage: MutableState<PLVMediaPlayStage?>
    val supportMediaBitRates: MutableState<List<PLVMediaBitRate>?>
    val currentMediaBitRate: MutableState<PLVMediaBitRate?>
    val targetMediaBitRate: MutableState<PLVMediaBitRate?>
    val supportMediaRoutes: MutableState<List<PLVMediaRoute>?>
    val currentMediaRoute: MutableState<PLVMediaRoute?>
    val supportMediaOutputModes: MutableState<List<PLVMediaOutputMode>>
    val currentMediaOutputMode: MutableState<PLVMediaOutputMode>
    val supportSubtitleSetting: MutableState<PLVMediaSubtitleSetting?>
    val currentShowSubTitles: MutableState<List<PLVMediaSubtitle>?>
    val viewLogStatistics: MutableState<PLVViewLogStatisticsVO?>
    val vodVideoJson: MutableState<PLVVodVideoJsonVO?>
    val vodCurrentSubTitleTexts: MutableState<List<PLVVodSubtitleText>?>

    /**
     * Assignable, so another token source can be supplied. It must invoke its callback once with a
     * Result.
     */
    var vodTokenRequestListener: IPLVVodMediaTokenRequestListener

    /**
     * 重置外部设置的监听（token 请求监听恢复为默认）
     */
    fun resetListeners()
}
