/*
 * Holds the player business layer's observable state and one-shot notifications in one registry.
 * It has two MutableEvent streams, for business errors and auto-continue. MutableState holders
 * keep the current resource, play stage, bit rates, routes, output modes, subtitles, view log
 * statistics and VOD video JSON. A replaceable token request listener sits alongside them. Callers
 * read and observe these holders. destroy disposes them all through MutableSource, while
 * resetListeners only restores the default token listener.
 */
package net.torlevo.android.player.business.scene.common.player.listener

import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.common.libs.lang.state.MutableSource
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
import net.torlevo.android.player.business.scene.common.player.listener.callback.DefaultVodMediaTokenRequestListener
import net.torlevo.android.player.business.scene.common.player.listener.callback.IPLVVodMediaTokenRequestListener
import net.torlevo.android.player.business.scene.common.player.listener.event.PLVMediaPlayerAutoContinueEvent
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodSubtitleText

internal class PLVMediaPlayerBusinessListenerRegistry : IPLVMediaPlayerBusinessListenerRegistry {

    override val onBusinessErrorEvent = MutableEvent<PLVMediaPlayerBusinessError>()
    override val onAutoContinueEvent = MutableEvent<PLVMediaPlayerAutoContinueEvent>()

    /**
     * Null here means no business error is currently held.
     */
    override val businessErrorState = MutableState<PLVMediaPlayerBusinessError?>(null)
    override val currentMediaResource = MutableState<PLVMediaResource?>(null)
    override val currentPlayStage = MutableState<PLVMediaPlayStage?>(null)
    /**
     * The supported bit-rate and route lists start as empty lists rather than null, although their
     * type still allows null.
     */
    override val supportMediaBitRates = MutableState<List<PLVMediaBitRate>?>(emptyList())
    override val currentMediaBitRate = MutableState<PLVMediaBitRate?>(null)
    /**
     * The target bit rate starts at BITRATE_AUTO while the current bit rate starts null, so the
     * requested choice exists before any actual rate is reported.
     */
    override val targetMediaBitRate = MutableState<PLVMediaBitRate?>(PLVMediaBitRate.BITRATE_AUTO)
    override val supportMediaRoutes = MutableState<List<PLVMediaRoute>?>(emptyList())
    override val currentMediaRoute = MutableState<PLVMediaRoute?>(null)
    /**
     * Output modes start with only AUDIO_VIDEO supported and selected, and these two holders are
     * typed non-null, unlike the others.
     */
    override val supportMediaOutputModes = MutableState(listOf(PLVMediaOutputMode.AUDIO_VIDEO))
    override val currentMediaOutputMode = MutableState(PLVMediaOutputMode.AUDIO_VIDEO)
    /**
     * These holders are created without an initial value argument, unlike the ones above that pass
     * null explicitly.
     */
    override val supportSubtitleSetting = MutableState<PLVMediaSubtitleSetting?>()
    override val currentShowSubTitles = MutableState<List<PLVMediaSubtitle>?>()
    override val viewLogStatistics = MutableState<PLVViewLogStatisticsVO?>()
    override val vodVideoJson = MutableState<PLVVodVideoJsonVO?>(null)
    override val vodCurrentSubTitleTexts = MutableState<List<PLVVodSubtitleText>?>()

    /**
     * Starts as DefaultVodMediaTokenRequestListener. resetListeners puts that same object back,
     * and the delegate class copies this value into each delegate registry it switches to.
     */
    override var vodTokenRequestListener: IPLVVodMediaTokenRequestListener = DefaultVodMediaTokenRequestListener

    /**
     * Disposes every MutableSource owned by this registry in one call. The holders are vals and
     * are not recreated afterwards.
     */
    fun destroy() {
        MutableSource.disposeAllSource(this)
    }
    /**
     * Only the token listener is reset; state values and event observers are left untouched.
     */
    override fun resetListeners(){
        vodTokenRequestListener = DefaultVodMediaTokenRequestListener
    }
}
