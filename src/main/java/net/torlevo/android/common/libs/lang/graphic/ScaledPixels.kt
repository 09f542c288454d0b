/*
 * Holds an sp amount, and px() converts it using the current metrics.
 */
package net.torlevo.android.common.libs.lang.graphic

data class ScaledPixels(val value: Int) {
    fun px(): Int = sp2px(value.toFloat())
    fun sp(): Int = value
}
