/*
 * Read-only lookup of player options, keyed by option type.
 */
package net.torlevo.android.player.core.api.option

/**
 * 播放器配置，同一配置项出现多次时以后者为准
 */
class PLVMediaPlayerOptionStorage(options: List<PLVMediaPlayerOption> = emptyList()) {

    /**
     * associateBy keeps the last entry for each key, so two entries for the same option leave only
     * the second.
     */
    private val options = options.associateBy { it.option }

    val values: List<PLVMediaPlayerOption> get() = options.values.toList()

    /**
     * 未设置时返回配置项的默认值
     */
    fun getOrDefault(optionEnum: PLVMediaPlayerOptionEnum): PLVMediaPlayerOption =
        options[optionEnum] ?: optionEnum.defaultValue()
}
