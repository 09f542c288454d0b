/*
 * Public facade for the advert player. It builds a dependency scope from
 * auxiliaryMediaPlayerModule plus the press parameters, then takes the view model and the
 * mediator's listener registry from that scope. bind, unbind and disengage forward to the view
 * model, and destroy tears down the whole scope. Properties are initialized in declaration order,
 * so press must exist before the scope is created.
 */
package net.torlevo.android.player.business.scene.auxiliary.player

import net.torlevo.android.player.business.scene.auxiliary.di.auxiliaryMediaPlayerModule
import net.torlevo.android.player.business.scene.auxiliary.listener.IPLVAuxiliaryMediaPlayerListenerRegistry
import net.torlevo.android.player.business.scene.auxiliary.model.mediator.PLVAuxiliaryMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.auxiliary.viewmodel.PLVAuxiliaryMediaPlayerViewModel
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodAuxiliaryBindingBridge
import net.torlevo.android.player.sdk.foundation.di.createDependScope

/**
 * 辅助（广告）播放器：绑定点播播放器后，由它展示广告、片头和片尾，结束后点播播放器进入下一个播放目标
 */
class PLVAuxiliaryMediaPlayer {

    /**
     * Created before the scope because the scope receives it as a parameter. auxiliaryMediaAdapter
     * returns this same adapter instance.
     */
    private val press = PLVAuxiliaryMediaPlayerDataMediator.Press(
        auxiliaryMediaAdapter = PLVAuxiliaryMediaAdapter(),
    )

    private val dependScope = createDependScope(listOf(auxiliaryMediaPlayerModule), listOf(press))

    private val viewModel = dependScope.get(PLVAuxiliaryMediaPlayerViewModel::class.java)

    /**
     * Read from the mediator instance that the scope returns, so callers see the registry the view
     * model publishes to.
     */
    val listenerRegistry: IPLVAuxiliaryMediaPlayerListenerRegistry =
        dependScope.get(PLVAuxiliaryMediaPlayerDataMediator::class.java).listenerRegistry

    /**
     * 播放视频广告的适配器，其 Core 可用于渲染
     */
    val auxiliaryMediaAdapter: PLVAuxiliaryMediaAdapter get() = press.auxiliaryMediaAdapter

    fun bind(bridge: VodAuxiliaryBindingBridge) = viewModel.bind(bridge)

    fun unbind() = viewModel.unbind()

    /**
     * 跳过正在展示的广告，只在跳过按钮显示时生效
     *
     * @return 是否跳过
     */
    fun disengage(): Boolean = viewModel.disengage()

    /**
     * After this call the scope is gone, and the facade should not be bound again.
     */
    fun destroy() = dependScope.destroy()
}
