/*
 * Runs one advert at a time for the bound player. When the observed target content holds an advert
 * data source, show launches showAdvert on the main-thread scope. showAdvert asks the
 * before-advert listener, plays the video or loads the image, then publishes show, per-second
 * countdown and finish events through the mediator's registry. Finally it calls clickHandler to
 * move to the next target. currentDataSource, showJob, countDownJob and isDisengageButtonShown
 * describe the advert in progress, and hide resets them.
 */
package net.torlevo.android.player.business.scene.auxiliary.viewmodel

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import net.torlevo.android.common.libs.lang.state.MutableObserver
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryAdvertTimeLeftCountDownEvent
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryOnFinishAdvertEvent
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryOnShowAdvertEvent
import net.torlevo.android.player.business.scene.auxiliary.model.mediator.PLVAuxiliaryMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.auxiliary.model.vo.PLVAdvertMediaDataSource
import net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase.PLVAuxiliaryMediaPlayerViewModelUseCases
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayTargetContent
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodAuxiliaryBindingBridge
import net.torlevo.android.player.sdk.foundation.di.LifecycleAwareDependComponent
import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 展示绑定的点播播放器当前的广告、片头或片尾，展示结束后调用其 clickHandler 进入下一个播放目标
 */
class PLVAuxiliaryMediaPlayerViewModel(
    private val mediator: PLVAuxiliaryMediaPlayerDataMediator,
    private val useCases: PLVAuxiliaryMediaPlayerViewModelUseCases,
) : LifecycleAwareDependComponent {

    private val scope = MainScope()

    private var bindingBridge: VodAuxiliaryBindingBridge? = null
    private var targetContentObserver: MutableObserver<PLVMediaPlayTargetContent?>? = null

    private var currentDataSource: PLVAdvertMediaDataSource? = null
    private var showJob: Job? = null
    private var countDownJob: Job? = null
    private var isDisengageButtonShown = false

    fun bind(bridge: VodAuxiliaryBindingBridge) {
        // Dropping the previous bridge first keeps a single observer, so binding twice leaves only
        // the last bridge bound.
        unbind()
        bindingBridge = bridge.also { it.bind() }
        targetContentObserver = bridge.mediaPlayTargetContent.observe { content ->
            val dataSource = content?.dataSource
            // A null content or a non-advert target hides any advert in progress.
            if (dataSource is PLVAdvertMediaDataSource) show(dataSource) else hide()
        }
    }

    fun unbind() {
        // The observer is disposed before the bridge is unbound, so no target change reaches show
        // or hide during teardown.
        targetContentObserver?.dispose()
        targetContentObserver = null
        bindingBridge?.unbind()
        bindingBridge = null
        hide()
    }

    /**
     * 跳过正在展示的广告，只在跳过按钮显示时生效
     */
    fun disengage(): Boolean {
        // Returns false while the button is hidden, for example during the first 3 s of a 5 s
        // advert whose button delay is 3 s.
        if (!isDisengageButtonShown) return false
        // Cancelling only the countdown child lets showAdvert carry on to its finish steps, which
        // then report isDisengaged as true.
        countDownJob?.cancel()
        return true
    }

    private fun show(dataSource: PLVAdvertMediaDataSource) {
        // The state may deliver the same target again; it is shown only once.
        if (dataSource === currentDataSource) return
        // Cancelling the previous show means its finish event and clickHandler never run. The
        // cancellation reaches the suspended coroutineScope in showAdvert.
        hide()
        currentDataSource = dataSource
        showJob = scope.launch { showAdvert(dataSource) }
    }

    private fun hide() {
        // Because showJob is cancelled, an advert cut short here reports only the stop and
        // advertShowingState false, with no finish event.
        showJob?.cancel()
        showJob = null
        currentDataSource = null
        isDisengageButtonShown = false
        useCases.auxiliaryMediaDataSourceUseCase.stop()
        mediator.listenerRegistry.advertShowingState.setValue(false)
    }

    private suspend fun showAdvert(dataSource: PLVAdvertMediaDataSource) {
        val registry = mediator.listenerRegistry
        // A listener that returns false skips every event for this advert, including
        // advertShowingState, and advances at once. A null listener lets the advert show.
        if (registry.onBeforeAdvertListener?.onBeforeAdvert(dataSource) == false) {
            dataSource.clickHandler()
            return
        }
        registry.advertShowingState.setValue(true)
        // This coroutine waits while an image advert loads on the IO dispatcher. A video advert
        // starts on the adapter and gets no image. In both cases the countdown below decides when
        // the advert ends.
        val image = if (useCases.auxiliaryMediaDataSourceUseCase.isImage(dataSource)) {
            useCases.auxiliaryLoadImageUseCase.loadImage(registry.imageLoader, dataSource.url)
        } else {
            useCases.auxiliaryMediaDataSourceUseCase.play(dataSource)
            null
        }
        registry.onShowAdvertEvent.setValue(PLVAuxiliaryOnShowAdvertEvent(dataSource, image))
        // With no delay configured, an enabled button is shown from the first tick, because the
        // elapsed time 0 is already at least 0.
        val disengageAfter = dataSource.disengageButtonShowDuration ?: Duration.millis(0)
        // coroutineScope waits for the countdown and returns its Job. countDown.isCancelled can
        // then tell a disengage apart from a countdown that ran out.
        val countDown = coroutineScope {
            launch {
                useCases.auxiliaryCountDownUseCase.countDown(dataSource.duration).collect { timeLeft ->
                    isDisengageButtonShown = dataSource.showDisengageButton && dataSource.duration - timeLeft >= disengageAfter
                    registry.onTimeLeftCountDownEvent.setValue(
                        PLVAuxiliaryAdvertTimeLeftCountDownEvent(dataSource, timeLeft, isDisengageButtonShown)
                    )
                }
            }.also { countDownJob = it }
        }
        // Reset before the finish event, so disengage returns false once the advert has ended.
        isDisengageButtonShown = false
        useCases.auxiliaryMediaDataSourceUseCase.stop()
        registry.advertShowingState.setValue(false)
        registry.onFinishAdvertEvent.setValue(PLVAuxiliaryOnFinishAdvertEvent(dataSource, countDown.isCancelled))
        // Called last, so listeners see the finish of this advert before the bound player moves
        // on.
        dataSource.clickHandler()
    }

    override fun onDestroy() {
        // unbind runs hide while the scope is still live. Cancelling the scope then stops any
        // remaining coroutine, and the registry is destroyed last.
        unbind()
        scope.cancel()
        mediator.listenerRegistry.destroy()
    }
}
