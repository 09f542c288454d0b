package net.torlevo.android.player.business.scene.auxiliary.model.vo

import net.torlevo.android.player.core.api.vo.PLVMediaDataSource
import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 广告、片头、片尾数据源，由辅助播放器展示
 *
 * @property url 图片或视频地址
 * @property isM3u8Media 是否 m3u8 视频
 * @property clickUrl 点击广告打开的地址
 * @property duration 展示时长
 * @property showDisengageButton 是否显示跳过按钮
 * @property disengageButtonShowDuration 展示多久后显示跳过按钮
 * @property clickHandler 展示结束时调用，切换到下一个播放目标
 */
class PLVAdvertMediaDataSource(
    val id: String,
    val url: String,
    val isM3u8Media: Boolean,
    val clickUrl: String?,
    val duration: Duration,
    val showDisengageButton: Boolean,
    val disengageButtonShowDuration: Duration?,
    val clickHandler: () -> Unit,
) : PLVMediaDataSource()
