/*
 * Plays plain network addresses and local Uris by handing their string form to a core, with no
 * player options.
 */
package net.torlevo.android.player.business.scene.url

import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUriMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUrlMediaResource
import net.torlevo.android.player.business.scene.common.player.PLVCoreMediaPlayer
import net.torlevo.android.player.core.api.vo.PLVVodMediaDataSource

/**
 * 网络地址与本地 Uri 播放器：地址直接交给 Core 播放
 */
class PLVUrlMediaPlayer : PLVCoreMediaPlayer() {

    override fun setMediaResource(mediaResource: PLVMediaResource) {
        // Any other resource type returns early, so nothing plays and the current core is left
        // untouched.
        val url = when (mediaResource) {
            is PLVUrlMediaResource -> mediaResource.url
            is PLVUriMediaResource -> mediaResource.uri.toString()
            else -> return
        }
        // Each call goes through play, which may reuse the existing core.
        play(PLVVodMediaDataSource(url), emptyList())
    }
}
