package net.torlevo.android.player.sdk.foundation.lang

/**
 * 将浮点数值按指定小数位数转换为固定精度的字符串表示。
 *
 * @param n 小数位数(必须非负)。
 * @return 格式化后的字符串。
 * @throws IllegalArgumentException 如果 n 为负数。
 */
fun Float.toFixed(n: Int): String {
    require(n >= 0) { "toFixed n must be non-negative, but was $n." }
    // Uses the default locale, so the decimal separator may be a comma; e.g. 1.005f with n = 2
    // gives "1.00" or "1,00".
    return String.format("%.${n}f", this)
}

/**
 * 将双精度浮点数按指定小数位数转换为字符串表示。
 *
 * @param n 小数位数。
 * @return 字符串。
 * @throws IllegalArgumentException 如果 n 为负数。
 */
fun Double.toFixed(n: Int): String {
    require(n >= 0) { "toFixed n must be non-negative, but was $n." }
    return String.format("%.${n}f", this)
}

/**
 * 将双精度浮点数限制在最小值和最大值之间。
 *
 * @param min 最小值。
 * @param max 最大值。
 * @return 限制后的值。
 */
fun Double.clamp(min: Double, max: Double) = when {
    // Assumes min <= max; if not, values below min return min, so the result may exceed max.
    this < min -> min
    this > max -> max
    else -> this
}

/**
 * 将浮点数限制在最小值和最大值之间。
 *
 * @param min 最小值。
 * @param max 最大值。
 * @return 限制后的值。
 */
fun Float.clamp(min: Float, max: Float) = when {
    this < min -> min
    this > max -> max
    else -> this
}

/**
 * 将整数值限制在最小值和最大值之间。
 *
 * @param min 最小值。
 * @param max 最大值。
 * @return 限制后的值。
 */
fun Int.clamp(min: Int, max: Int) = when {
    this < min -> min
    this > max -> max
    else -> this
}

fun Long.clamp(min: Long, max: Long) = when {
    this < min -> min
    this > max -> max
    else -> this
}
