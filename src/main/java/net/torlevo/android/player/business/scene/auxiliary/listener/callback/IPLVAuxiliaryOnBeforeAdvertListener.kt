package net.torlevo.android.player.business.scene.auxiliary.listener.callback

import net.torlevo.android.player.business.scene.auxiliary.model.vo.PLVAdvertMediaDataSource

/**
 * 展示广告之前询问是否展示
 */
fun interface IPLVAuxiliaryOnBeforeAdvertListener {

    /**
     * @return false 时不展示 [dataSource]，直接进入下一个播放目标
     */
    fun onBeforeAdvert(dataSource: PLVAdvertMediaDataSource): Boolean
}
