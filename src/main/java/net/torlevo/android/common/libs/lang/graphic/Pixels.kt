/*
 * Holds a raw pixel count and converts it to dp or sp on demand.
 */
package net.torlevo.android.common.libs.lang.graphic

data class Pixels(val value: Int) {
    fun px(): Int = value
    fun dp(): Int = px2dp(value.toFloat())
    fun sp(): Int = px2sp(value.toFloat())
}
