/*
 * The four delivery forms of an on-demand video, from the source file to encrypted M3U8.
 */
package net.torlevo.android.player.business.scene.common.model.api.vo

/**
 * 点播视频类型，见 [videoType]
 */
enum class PLVVodVideoType {
    SOURCE,
    MP4,
    UNENCRYPTED_M3U8,
    ENCRYPTED_M3U8,
}
