package net.torlevo.android.player.core.api.listener.event

/**
 * 播放信息
 *
 * @property what 信息类型，见伴生对象常量
 * @property extra 附加值
 */
data class PLVMediaPlayerOnInfoEvent(
    val what: Int,
    val extra: Int = 0,
) {
    /**
     * 3, 701 and 702 are the same codes Android's MediaPlayer uses for these infos.
     */
    companion object {
        /**
         * 第一帧画面开始渲染
         */
        const val MEDIA_INFO_VIDEO_RENDERING_START = 3

        /**
         * 开始缓冲
         */
        const val MEDIA_INFO_BUFFERING_START = 701

        /**
         * 缓冲结束
         */
        const val MEDIA_INFO_BUFFERING_END = 702
    }
}
