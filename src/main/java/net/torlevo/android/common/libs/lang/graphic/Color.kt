package net.torlevo.android.common.libs.lang.graphic

/**
 * A color with alpha, red, green and blue components from 0.0 to 1.0.
 */
data class Color(val a: Double, val r: Double, val g: Double, val b: Double)

/**
 * Gives two uppercase digits, e.g. 10 becomes "0A"; values outside 0..255 throw.
 */
internal fun Int.numToHex(): String {
    /**
     * The range check comes first, so -1 or 256 throws instead of producing wrong text.
     */
    require(this in 0..255) { "Value must be between 0 and 255" }
    return "%02X".format(this)
}
