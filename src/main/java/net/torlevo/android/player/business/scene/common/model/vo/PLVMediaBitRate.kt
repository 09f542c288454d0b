/*
 * Quality levels. AUTO's index of -1 is not a list position, so it must be handled before any list
 * is indexed.
 */
package net.torlevo.android.player.business.scene.common.model.vo

/**
 * 码率（清晰度），index 对应视频信息中各码率列表的下标
 */
enum class PLVMediaBitRate(val index: Int) {
    BITRATE_AUTO(-1),
    VOD_FLUENCY(0),
    VOD_HIGH(1),
    VOD_SUPER(2),
}
