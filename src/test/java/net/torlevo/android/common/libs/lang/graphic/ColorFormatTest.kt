/*
 * Checks ColorFormat parsing and formatting for rgba(), rgb(), short and long hex, hex with alpha,
 * percent-prefixed hex and signed integer text. It also checks which format claims a given string
 * and that bad input throws. Colors use channel values from 0.0 to 1.0.
 */
package net.torlevo.android.common.libs.lang.graphic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ColorFormatTest {
    /**
     * The first format, in declaration order, whose matches accepts the text is chosen, so the
     * order of the enum constants decides ties.
     */
    private fun detect(text: String) = ColorFormat.values().first { it.matches(text) }

    @Test
    fun parsesAndFormatsEachFormat() {
        val red = Color(a = 1.0, r = 1.0, g = 0.0, b = 0.0)
        val halfRed = red.copy(a = 0.5)
        listOf(
            "rgba(255, 0, 0, 0.5)" to halfRed,
            "rgb(255,0,0)" to red,
            "#F00" to red,
            "#FF0000" to red,
            "#80FF0000" to red.copy(a = 128 / 255.0),
            "50% #FF0000" to halfRed,
            "-65536" to red,
        ).forEach { (text, color) -> assertEquals(text, color, detect(text).parse(text)) }

        assertEquals(ColorFormat.HEX_ARGB, detect("#FF0000"))
        assertEquals(ColorFormat.ALPHA_HEX_RGB, detect("50% #FF0000"))
        assertEquals("rgba(255, 0, 0, 0.5)", ColorFormat.rgba.format(halfRed))
        // rgb has no alpha slot, so the alpha is written as a trailing percentage.
        assertEquals("rgb(255, 0, 0) 50%", ColorFormat.rgb.format(halfRed))
        // An alpha of 0.5 becomes 127.5 of 255 and is written as 7F, rounding down, so formatting
        // then parsing does not return exactly 0.5.
        assertEquals("#7FFF0000", ColorFormat.HEX_ARGB.format(halfRed))
        assertEquals("50% #FF0000", ColorFormat.ALPHA_HEX_RGB.format(halfRed))
        assertEquals("-65536", ColorFormat.INT_8BIT.format(red))
        assertEquals("#FF0A0B0C", ColorFormat.HEX_ARGB.format(ColorFormat.INT_8BIT.parse("${0xFF0A0B0C.toInt()}")))
    }

    @Test
    fun invalidInputThrows() {
        // The cases are five hex digits, a non-hex digit and rgb() with only two components.
        // Either exception type is accepted.
        listOf("#12345", "#GG0000", "rgb(1,2)").forEach { text ->
            val error = runCatching { detect(text).parse(text) }.exceptionOrNull()
            assertTrue(text, error is IllegalArgumentException || error is IndexOutOfBoundsException)
        }
        // A channel value above 1.0 is rejected when formatting.
        assertTrue(runCatching { ColorFormat.HEX_ARGB.format(Color(2.0, 0.0, 0.0, 0.0)) }.exceptionOrNull() is IllegalArgumentException)
    }
}
