/*
 * Holds a dp count; px() passes it as a Float to dp2px.
 */
package net.torlevo.android.common.libs.lang.graphic

data class DevicePixels(val value: Int) {
    fun dp() = value
    fun px() = dp2px(value.toFloat())
}
