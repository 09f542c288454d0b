/*
 * The contract for supplying on-demand playback tokens asynchronously.
 */
package net.torlevo.android.player.business.scene.common.player.listener.callback

import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO

/**
 * 点播 token 请求监听，请求结果通过 callback 回传一次
 */
interface IPLVVodMediaTokenRequestListener {
    /**
     * Implementations call callback exactly once, on success or failure. The default one calls it
     * from an IO thread.
     */
    fun onRequestToken(mediaResource: PLVVodMediaResource, callback: (Result<PLVVodVideoTokenVO>) -> Unit)
}
