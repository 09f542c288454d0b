package net.torlevo.android.player.core.api.option

/**
 * 决定播放器设置项存储的位置。
 *
 * @property type 配置类型标识。
 * @property index 配置类别的索引。
 */
enum class PLVMediaPlayerOptionCategory(
    val type: String,
    val index: Int
) {
    /**
     * 播放器设置。
     */
    CATEGORY_PLAYER("player", 4),

    /**
     * 格式设置。
     */
    CATEGORY_FORMAT("format", 1),

    /**
     * 编码器设置。
     */
    CATEGORY_CODEC("codec", 2),

    /**
     * 链接参数等业务配置。
     */
    CATEGORY_BUSINESS("business", 11);
}
