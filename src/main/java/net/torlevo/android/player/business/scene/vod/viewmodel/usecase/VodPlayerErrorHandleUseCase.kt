/*
 * Subscribes once to the player's error events and republishes those that map to business errors.
 * notifyPlayerStart registers the observer only while none is held. Each event is handled in a
 * coroutine on the VOD scope, where any PLVMediaPlayerBusinessException raised by
 * PlayerErrorLambda is pushed to both businessErrorState and onBusinessErrorEvent.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.launch

import net.torlevo.android.common.libs.lang.state.MutableObserver
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.viewmodel.coroutine.PLVVodMediaPlayerCoroutineScope
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnErrorEvent

/**
 * 处理播放器错误相关逻辑：监听播放器错误事件并进行处理。
 */
class VodPlayerErrorHandleUseCase(
    private val coroutineScope: PLVVodMediaPlayerCoroutineScope,
    private val mediator: PLVVodMediaPlayerDataMediator,
) {
    private var errorObserver: MutableObserver<PLVMediaPlayerOnErrorEvent>? = null

    fun notifyPlayerStart() {
        if (errorObserver != null) return

        // If the listener registry is null, errorObserver stays null, so a later call tries to
        // register again.
        errorObserver = mediator.eventListenerRegistry?.onError?.observe {
            coroutineScope.launch {
                handlePlayerError(it)
            }
        }
    }

    /**
     * 将播放器错误转换为业务错误，发布到业务错误状态与事件
     */
    private suspend fun handlePlayerError(event: PLVMediaPlayerOnErrorEvent) {
        // A business error is reported by being thrown; a normal return or any other exception
        // type is ignored.
        val error = runCatching { PlayerErrorLambda(event)() }.exceptionOrNull() as? PLVMediaPlayerBusinessException ?: return
        mediator.businessListenerRegistry?.businessErrorState?.setValue(error.error)
        mediator.onBusinessErrorEvent?.setValue(error.error)
    }

}
