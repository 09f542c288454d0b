/*
 * Maps the position text from video info to a subtitle position.
 */
package net.torlevo.android.player.business.scene.common.model.api.vo

/**
 * 双语字幕位置
 */
enum class PLVVodSubtitlePosition(private val text: String) {
    TOP("top"),
    BOTTOM("bottom");

    companion object {
        /**
         * 按视频信息中的位置文本匹配，不区分大小写；无法匹配时为 null
         */
        fun matchText(text: String): PLVVodSubtitlePosition? {
            // The input is trimmed and compared without regard to case, so " Top " gives TOP and
            // "middle" gives null.
            return values().firstOrNull { it.text.equals(text.trim(), ignoreCase = true) }
        }
    }
}
