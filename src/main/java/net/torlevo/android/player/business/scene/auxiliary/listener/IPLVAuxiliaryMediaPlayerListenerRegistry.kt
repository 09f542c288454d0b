package net.torlevo.android.player.business.scene.auxiliary.listener

import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.common.libs.lang.state.MutableState
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.IPLVAuxiliaryImageLoader
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.IPLVAuxiliaryOnBeforeAdvertListener
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryAdvertTimeLeftCountDownEvent
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryOnFinishAdvertEvent
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryOnShowAdvertEvent

/**
 * 辅助播放器（广告、片头、片尾）的回调、事件和状态
 */
interface IPLVAuxiliaryMediaPlayerListenerRegistry {

    /**
     * 加载图片广告
     */
    var imageLoader: IPLVAuxiliaryImageLoader

    /**
     * 展示每个广告之前询问
     */
    var onBeforeAdvertListener: IPLVAuxiliaryOnBeforeAdvertListener?

    /**
     * 非粘性事件：开始展示广告
     */
    val onShowAdvertEvent: MutableEvent<PLVAuxiliaryOnShowAdvertEvent>

    /**
     * 非粘性事件：广告剩余时长，每秒一次
     */
    val onTimeLeftCountDownEvent: MutableEvent<PLVAuxiliaryAdvertTimeLeftCountDownEvent>

    /**
     * 非粘性事件：广告展示结束
     */
    val onFinishAdvertEvent: MutableEvent<PLVAuxiliaryOnFinishAdvertEvent>

    /**
     * 状态改变：是否正在展示广告
     */
    val advertShowingState: MutableState<Boolean>
}
