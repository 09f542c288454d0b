package net.torlevo.android.player.core.api.vo

/**
 * 点播数据源
 *
 * @property url 播放地址
 * @property encryptData 加密视频的解密数据，非加密视频为 null
 */
class PLVVodMediaDataSource(
    val url: String,
    val encryptData: ByteArray? = null,
) : PLVMediaDataSource()
