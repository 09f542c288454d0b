package net.torlevo.android.player.business.scene.auxiliary.model.mediator

import net.torlevo.android.player.business.scene.auxiliary.listener.PLVAuxiliaryMediaPlayerListenerRegistry
import net.torlevo.android.player.business.scene.auxiliary.player.PLVAuxiliaryMediaAdapter

/**
 * 数据中介，辅助播放器的 view model 与 use case 共用
 */
class PLVAuxiliaryMediaPlayerDataMediator {

    // UI 监听器 - 广告
    internal val listenerRegistry = PLVAuxiliaryMediaPlayerListenerRegistry()

    /**
     * 播放器创建的部件，作为参数传入依赖作用域
     */
    class Press(
        val auxiliaryMediaAdapter: PLVAuxiliaryMediaAdapter,
    )
}
