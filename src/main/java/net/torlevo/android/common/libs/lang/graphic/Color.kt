package net.torlevo.android.common.libs.lang.graphic

/**
 * A color with alpha, red, green and blue components from 0.0 to 1.0.
 */
data class Color(val a: Double, val r: Double, val g: Double, val b: Double)
