/*
 * Describes player settings as a category plus a key with a default string, and turns them into
 * PLVMediaPlayerOption values through value() or defaultValue(). Equality and hashing ignore the
 * default, so two descriptors that share a category and key act as the same setting, for example
 * in sets or map keys. The companion's factories fix the category for each public constant, and
 * Internal groups more format-category descriptors.
 */
package net.torlevo.android.player.core.api.option

/**
 * 定义可使用的播放器配置项。
 *
 * @property category 配置所属层级。
 * @property key 配置键。
 * @property defaultValue 配置默认值。
 */
data class PLVMediaPlayerOptionEnum(
    val category: PLVMediaPlayerOptionCategory,
    val key: String,
    val defaultValue: String
) {

    /**
     * 以指定值创建配置，空值按空字符串处理。
     */
    fun value(value: String?): PLVMediaPlayerOption =
        PLVMediaPlayerOption(this, value ?: "")

    /**
     * 以默认值创建配置。
     */
    fun defaultValue(): PLVMediaPlayerOption = this.value(defaultValue)

    // 只按类别和键判断是否为同一配置项，与默认值无关
    override fun equals(other: Any?): Boolean {
        // Same instance: equal without checking fields.
        if (this === other) return true
        // Comparing runtime classes makes null and any other type unequal before the cast below.
        if (javaClass != other?.javaClass) return false
        // The class check above guarantees this cast succeeds.
        other as PLVMediaPlayerOptionEnum
        if (category != other.category) return false
        if (key != other.key) return false
        return true
    }

    /**
     * Overridden because the generated data-class hash would include defaultValue, and equal
     * objects must hash alike.
     */
    override fun hashCode(): Int {
        // Example: two descriptors with category CATEGORY_PLAYER and key "mediacodec" but defaults
        // "0" and "1" get the same hash and compare equal.
        return category.hashCode() * 31 + key.hashCode()
    }

    companion object {

        /**
         * 是否使用硬解。
         */
        @JvmField
        val USE_MEDIA_CODEC =
            playerOption("mediacodec", "0")

        /**
         * 设置播放器启动时跳转到指定时间。
         */
        @JvmField
        val SEEK_AT_START =
            playerOption("seek-at-start", "0")

        /**
         * 设置播放器加载完成后直接开始播放。
         */
        @JvmField
        val START_ON_PREPARED =
            playerOption("start-on-prepared", "1")

        /**
         * 设置播放器加载完成后是否渲染画面。
         */
        @JvmField
        val RENDER_ON_PREPARED =
            playerOption("render-on-prepared", "0")

        /**
         * 支持准确定位到任意时间点。
         */
        @JvmField
        val ENABLE_ACCURATE_SEEK =
            playerOption("enable-accurate-seek", "0")

        /**
         * 支持定位到关键帧时间点。
         */
        @JvmField
        val ENABLE_KEY_FRAME_SEEK =
            playerOption("enable-key-frame-seek", "0")

        /**
         * 支持在播放启动时跳过准确定位到指定时间点。
         */
        @JvmField
        val SKIP_ACCURATE_SEEK_AT_START =
            playerOption("skip-accurate-seek-at-start", "0")

        /**
         * 设置播放器最大缓冲区大小。
         */
        @JvmField
        val MAX_BUFFER_SIZE =
            playerOption("max-buffer-size", "15728640")

        /**
         * 设置解密种子。
         */
        @JvmField
        val SECURITY_SEED =
            formatOption("security_seed", "")

        /**
         * 启用音频数据回调。
         */
        @JvmField
        val AUDIO_DATA_CALLBACK =
            playerOption("enable-audio-data-callback", "0")

        /**
         * 是否使用安全播放路径。
         */
        @JvmField
        val USE_SECURE_PLAY_PATH =
            businessOption("use-secure-play-path", "true")

        @JvmStatic
        @JvmOverloads
        fun playerOption(key: String, defaultValue: String = "") =
            PLVMediaPlayerOptionEnum(PLVMediaPlayerOptionCategory.CATEGORY_PLAYER, key, defaultValue)

        /**
         * Same pattern as playerOption, but the descriptor is filed under CATEGORY_CODEC.
         */
        @JvmStatic
        @JvmOverloads
        fun codecOption(key: String, defaultValue: String = "") =
            PLVMediaPlayerOptionEnum(PLVMediaPlayerOptionCategory.CATEGORY_CODEC, key, defaultValue)

        /**
         * Same pattern as playerOption, but filed under CATEGORY_FORMAT; SECURITY_SEED and every
         * member of Internal are built this way.
         */
        @JvmStatic
        @JvmOverloads
        fun formatOption(key: String, defaultValue: String = "") =
            PLVMediaPlayerOptionEnum(PLVMediaPlayerOptionCategory.CATEGORY_FORMAT, key, defaultValue)

        /**
         * Same pattern as playerOption, but filed under CATEGORY_BUSINESS, as USE_SECURE_PLAY_PATH
         * is.
         */
        @JvmStatic
        @JvmOverloads
        fun businessOption(key: String, defaultValue: String = "") =
            PLVMediaPlayerOptionEnum(PLVMediaPlayerOptionCategory.CATEGORY_BUSINESS, key, defaultValue)
    }

    object Internal {
        /**
         * ff_const 格式配置。
         */
        val FF_CONST = formatOption("ff_const", "0")

        /**
         * 开启 m3u8 加密。
         */
        val HLS_PRIVATE = formatOption("hls_private", "0")

        /**
         * 设置特殊的解密种子。
         */
        val KEY_SEED = formatOption("key_seed", "0")

        /**
         * 设置获取密钥时的 token。
         */
        val KEY_TOKEN = formatOption("key_token", "")

        /**
         * 获取码率时的设备类型。
         */
        val DEVICE_TYPE = formatOption("device_type", "1")

        /**
         * 设置特殊的 videopool_id。
         */
        val VIDEO_POOL_ID = formatOption("videopool_id", "")

        /**
         * 设置特殊的认证。
         */
        val SIGNATURE = formatOption("signature", "")

        /**
         * 设置特殊的观看者 id。
         */
        val VIEWER_ID = formatOption("viewerid", "")

        /**
         * 设置特殊的 m3u8 ip。
         */
        val IP_ADDR = formatOption("ip_addr", "")

        /**
         * 设置特殊的访问域名。
         */
        val IP_HOST = formatOption("ip_host", "")

        /**
         * 设置特殊的 https m3u8 ip。
         */
        val IP_ADDR_SSL = formatOption("ip_addr_ssl", "")

        /**
         * 设置特殊的 https 访问域名。
         */
        val IP_HOST_SSL = formatOption("ip_host_ssl", "")

        /**
         * 设置特殊的 key ip。
         */
        val IP_ADDR_KEY = formatOption("ip_addr_key", "")

        /**
         * 设置特殊的 key 访问域名。
         */
        val IP_HOST_KEY = formatOption("ip_host_key", "")

        /**
         * 设置特殊的用户代理。
         */
        val USER_AGENT = formatOption("user_agent", "")
    }
}
