/*
 * Shared between the VOD player and any auxiliary players: it holds the current target content and
 * a count of bound auxiliaries. isBinding stays true while the count is above zero.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import net.torlevo.android.common.libs.lang.state.MutableState
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayTargetContent

/**
 * 点播播放器与辅助播放器之间的绑定桥：发布当前播放目标内容，并记录是否有辅助播放器绑定。
 */
class VodAuxiliaryBindingBridge {

    // 当前播放目标内容
    val mediaPlayTargetContent = MutableState<PLVMediaPlayTargetContent?>(null)

    // 已绑定的辅助播放器数量
    private var bindingCount = 0

    @Synchronized
    fun bind() {
        bindingCount++
    }

    @Synchronized
    fun unbind() {
        // An extra unbind at zero is ignored, so the count never goes negative.
        if (bindingCount > 0) bindingCount--
    }

    /**
     * 有辅助播放器绑定时，广告与片头片尾由它播放，否则跳过。
     */
    @Synchronized
    fun isBinding(): Boolean = bindingCount > 0
}
