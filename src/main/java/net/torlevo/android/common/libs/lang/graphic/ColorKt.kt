package net.torlevo.android.common.libs.lang.graphic

/**
 * Gives two uppercase digits, e.g. 10 becomes "0A"; values outside 0..255 throw.
 */
internal fun Int.numToHex(): String {
    require(this in 0..255) { "Value must be between 0 and 255" }
    return "%02X".format(this)
}
