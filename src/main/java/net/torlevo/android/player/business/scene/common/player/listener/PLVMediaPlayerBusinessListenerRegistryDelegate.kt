/*
 * Presents a local registry and an optional delegate registry as one
 * IPLVMediaPlayerBusinessListenerRegistry. Whenever the delegate value changes, the init block
 * first cuts the relays to the previous delegate. It then relays every event and state of the new
 * delegate into the local registry and hands the new delegate the local token listener. Every
 * public member reads or writes through registryProxy, a dynamic proxy over the local registry and
 * a proxy that follows the mutable delegate. destroy disposes the local holders and then clears
 * the delegate.
 */
package net.torlevo.android.player.business.scene.common.player.listener

import net.torlevo.android.common.libs.lang.MutableValue
import net.torlevo.android.common.libs.lang.PLVDynamicProxy
import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.common.libs.lang.state.MutableObserver
import net.torlevo.android.common.libs.lang.state.MutableObserver.Companion.disposeAll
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
 * Both arguments have defaults, so a bare instance owns a fresh local registry and a
 * MutableValue() for the delegate. A caller can pass its own MutableValue to switch delegates from
 * outside.
 */
internal class PLVMediaPlayerBusinessListenerRegistryDelegate constructor(
    private val self: PLVMediaPlayerBusinessListenerRegistry = PLVMediaPlayerBusinessListenerRegistry(),
    val delegate: MutableValue<IPLVMediaPlayerBusinessListenerRegistry?> = MutableValue(),
) : IPLVMediaPlayerBusinessListenerRegistry {

    /**
     * Holds the relay observers for the current delegate only. They are disposed and cleared
     * before a new set is built, so a replaced delegate no longer relays into self.
     */
    private val observers: MutableList<MutableObserver<*>> = mutableListOf()

    /**
     * Combines self with a proxy that forwards to whatever delegate currently holds. Which target
     * answers each call is decided inside PLVDynamicProxy, and the overrides below read only this
     * proxy, never self directly.
     */
    private val registryProxy: IPLVMediaPlayerBusinessListenerRegistry =
        PLVDynamicProxy.forClass(
            IPLVMediaPlayerBusinessListenerRegistry::class.java
        ).proxyAll(
            targets = arrayOf(
                self,
                PLVDynamicProxy.forClass(IPLVMediaPlayerBusinessListenerRegistry::class.java)
                    .delegateToMutable(delegate)
            )
        )

    init {
        // Runs on each change of delegate. For example, switching from registry A to B disposes
        // A's relays and then links B's sources into self. Switching to null leaves observers
        // empty, because every ?. chain stops at the null registry.
        delegate.onMutate { delegateRegistry ->
            observers.disposeAll()
            observers.clear()

            // relayTo feeds the delegate's source into the matching holder on self. The returned
            // observer is kept so the next switch can cut it.
            delegateRegistry?.onBusinessErrorEvent?.relayTo(self.onBusinessErrorEvent)?.addTo(
                observers
            )
            delegateRegistry?.onAutoContinueEvent?.relayTo(self.onAutoContinueEvent)
                ?.addTo(observers)

            // States are relayed the same way as events, one line per holder. A holder added to
            // the interface needs its own line here, or it will not follow the delegate.
            delegateRegistry?.businessErrorState?.relayTo(self.businessErrorState)
                ?.addTo(observers)
            delegateRegistry?.currentMediaResource?.relayTo(self.currentMediaResource)
                ?.addTo(observers)
            delegateRegistry?.currentPlayStage?.relayTo(self.currentPlayStage)?.addTo(observers)
            delegateRegistry?.supportMediaBitRates?.relayTo(self.supportMediaBitRates)
                ?.addTo(observers)
            delegateRegistry?.currentMediaBitRate?.relayTo(self.currentMediaBitRate)
                ?.addTo(observers)
            delegateRegistry?.targetMediaBitRate?.relayTo(self.targetMediaBitRate)
                ?.addTo(observers)
            delegateRegistry?.supportMediaRoutes?.relayTo(self.supportMediaRoutes)
                ?.addTo(observers)
            delegateRegistry?.currentMediaRoute?.relayTo(self.currentMediaRoute)
                ?.addTo(observers)
            delegateRegistry?.supportMediaOutputModes?.relayTo(self.supportMediaOutputModes)
                ?.addTo(observers)
            delegateRegistry?.currentMediaOutputMode?.relayTo(self.currentMediaOutputMode)
                ?.addTo(observers)
            delegateRegistry?.supportSubtitleSetting?.relayTo(self.supportSubtitleSetting)
                ?.addTo(observers)
            delegateRegistry?.currentShowSubTitles?.relayTo(self.currentShowSubTitles)
                ?.addTo(observers)
            delegateRegistry?.viewLogStatistics?.relayTo(self.viewLogStatistics)
                ?.addTo(observers)
            delegateRegistry?.vodVideoJson?.relayTo(self.vodVideoJson)
                ?.addTo(observers)
            delegateRegistry?.vodCurrentSubTitleTexts?.relayTo(self.vodCurrentSubTitleTexts)
                ?.addTo(observers)
            // 拷贝TokenRequestListener
            delegateRegistry?.vodTokenRequestListener = self.vodTokenRequestListener
        }
    }

    /**
     * Disposes self's holders first, then sets the delegate to null so this wrapper no longer
     * refers to another registry.
     */
    fun destroy() {
        self.destroy()
        delegate.set(null)
    }

    override val onBusinessErrorEvent: MutableEvent<PLVMediaPlayerBusinessError>
        get() = registryProxy.onBusinessErrorEvent
    override val onAutoContinueEvent: MutableEvent<PLVMediaPlayerAutoContinueEvent>
        get() = registryProxy.onAutoContinueEvent

    override val businessErrorState: MutableState<PLVMediaPlayerBusinessError?>
        get() = registryProxy.businessErrorState
    override val currentMediaResource: MutableState<PLVMediaResource?>
        get() = registryProxy.currentMediaResource
    override val currentPlayStage: MutableState<PLVMediaPlayStage?>
        get() = registryProxy.currentPlayStage
    override val supportMediaBitRates: MutableState<List<PLVMediaBitRate>?>
        get() = registryProxy.supportMediaBitRates
    override val currentMediaBitRate: MutableState<PLVMediaBitRate?>
        get() = registryProxy.currentMediaBitRate
    override val targetMediaBitRate: MutableState<PLVMediaBitRate?>
        get() = registryProxy.targetMediaBitRate
    override val supportMediaRoutes: MutableState<List<PLVMediaRoute>?>
        get() = registryProxy.supportMediaRoutes
    override val currentMediaRoute: MutableState<PLVMediaRoute?>
        get() = registryProxy.currentMediaRoute
    override val supportMediaOutputModes: MutableState<List<PLVMediaOutputMode>>
        get() = registryProxy.supportMediaOutputModes
    override val currentMediaOutputMode: MutableState<PLVMediaOutputMode>
        get() = registryProxy.currentMediaOutputMode
    override val supportSubtitleSetting: MutableState<PLVMediaSubtitleSetting?>
        get() = registryProxy.supportSubtitleSetting
    override val currentShowSubTitles: MutableState<List<PLVMediaSubtitle>?>
        get() = registryProxy.currentShowSubTitles
    override val viewLogStatistics: MutableState<PLVViewLogStatisticsVO?>
        get() = registryProxy.viewLogStatistics
    override val vodVideoJson: MutableState<PLVVodVideoJsonVO?>
        get() = registryProxy.vodVideoJson
    override val vodCurrentSubTitleTexts: MutableState<List<PLVVodSubtitleText>?>
        get() = registryProxy.vodCurrentSubTitleTexts
    /**
     * Reads and writes go through the proxy, so which registry's listener they reach depends on
     * PLVDynamicProxy. On each delegate switch, the init block separately copies self's value into
     * the new delegate.
     */
    override var vodTokenRequestListener: IPLVVodMediaTokenRequestListener
        get() = registryProxy.vodTokenRequestListener
        set(value) {
            registryProxy.vodTokenRequestListener = value
        }

    /**
     * Forwarded through the proxy like every other member, so it reaches whichever registry
     * PLVDynamicProxy routes the call to.
     */
    override fun resetListeners() {
        registryProxy.resetListeners()
    }
}
