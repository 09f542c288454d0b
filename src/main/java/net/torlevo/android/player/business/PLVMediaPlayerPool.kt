/*
 * Chooses a player for a media resource, reusing the caller's old player only when its type fits
 * the resource. Otherwise it builds a new player, and it destroys players on release.
 */
package net.torlevo.android.player.business

import net.torlevo.android.player.business.scene.common.model.vo.PLVLivePlaybackMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVLiveStreamMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUriMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVUrlMediaResource
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.IPLVMediaPlayer
import net.torlevo.android.player.business.scene.url.PLVUrlMediaPlayer
import net.torlevo.android.player.business.scene.vod.player.PLVVodMediaPlayer

object PLVMediaPlayerPool {

    /**
     * 根据媒体资源类型，获取对应的媒体播放器
     */
    fun acquireMediaPlayer(mediaResource: PLVMediaResource, oldPlayer: IPLVMediaPlayer? = null): IPLVMediaPlayer {
        // VOD resources can reuse an old PLVVodMediaPlayer, and URL and URI resources can reuse an
        // old PLVUrlMediaPlayer. Live stream and live playback are never reused. For example, a
        // PLVUriMediaResource with an old PLVUrlMediaPlayer gets that same instance back.
        val available = when (mediaResource) {
            is PLVLiveStreamMediaResource -> false
            is PLVLivePlaybackMediaResource -> false
            is PLVVodMediaResource -> oldPlayer is PLVVodMediaPlayer
            is PLVUrlMediaResource -> oldPlayer is PLVUrlMediaPlayer
            is PLVUriMediaResource -> oldPlayer is PLVUrlMediaPlayer
        }
        if (available) {
            // The is-checks above are false for null, so here this only narrows oldPlayer to a
            // non-null type for the return.
            if (oldPlayer != null) {
                return oldPlayer
            }
        }
        // Builds a fresh player. Live stream and live playback throw NotImplementedError, so
        // callers get no player for them.
        return when (mediaResource) {
            is PLVLiveStreamMediaResource -> throw NotImplementedError("mp not implement")
            is PLVLivePlaybackMediaResource -> throw NotImplementedError("mp not implement")
            is PLVVodMediaResource -> PLVVodMediaPlayer()
            is PLVUrlMediaResource -> PLVUrlMediaPlayer()
            is PLVUriMediaResource -> PLVUrlMediaPlayer()
        }
    }

    fun releaseMediaPlayer(mediaPlayer: IPLVMediaPlayer) {
        // Destroys the given player; the pool object holds no state of its own.
        mediaPlayer.destroy()
    }
}
