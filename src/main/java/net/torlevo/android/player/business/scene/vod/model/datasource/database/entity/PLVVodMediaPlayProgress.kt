/*
 * Room entity for saved VOD playback progress, keyed by videoId plus viewerId, joined once at
 * construction.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 播放进度（点播）实体类
 */
@Entity
data class PLVVodMediaPlayProgress(
    var videoId: String,
    var viewerId: String,
    var progress: Long,
) {
    @PrimaryKey
    var id: String = videoId + viewerId
}
