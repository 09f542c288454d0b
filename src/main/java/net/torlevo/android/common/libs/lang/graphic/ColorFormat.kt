/*
 * Converts color strings to and from Color in five notations, each entry pairing a matches
 * predicate with parse and format functions. Parsers divide channel values by 255 (15 for hex
 * shorthand) to get doubles, and formatters multiply by 255 and truncate. ALPHA_HEX_RGB reuses
 * HEX_ARGB.parse for its hex part. parse does not check matches, so unmatched text may throw.
 */
package net.torlevo.android.common.libs.lang.graphic

enum class ColorFormat(
    val matches: (String) -> Boolean,
    val parse: (String) -> Color,
    val format: (Color) -> String,
) {
    rgba(
        { color -> color.startsWith("rgba(") },
        { color ->
            val (r, g, b, a) = color.substringAfter("rgba(").substringBefore(")").split(",")
            Color(
                a = a.trim().toDouble(),
                r = r.trim().toInt() / 255.0,
                g = g.trim().toInt() / 255.0,
                b = b.trim().toInt() / 255.0,
            )
        },
        { color ->
            "rgba(${(color.r * 255).toInt()}, ${(color.g * 255).toInt()}, ${(color.b * 255).toInt()}, ${color.a})"
        },
    ),
    rgb(
        { color -> color.startsWith("rgb(") },
        { color ->
            val (r, g, b) = color.substringAfter("rgb(").substringBefore(")").split(",")
            Color(
                a = 1.0,
                r = r.trim().toInt() / 255.0,
                g = g.trim().toInt() / 255.0,
                b = b.trim().toInt() / 255.0,
            )
        },
        { color ->
            "rgb(${(color.r * 255).toInt()}, ${(color.g * 255).toInt()}, ${(color.b * 255).toInt()}) ${(color.a * 100).toInt()}%"
        },
    ),

    /**
     * 输出为字符串时，最终产物的 Hex 值格式为 AARRGGBB，最前面两位为透明度
     */
    HEX_ARGB(
        { color -> color.startsWith("#") },
        { color ->
            when (val rgb = color.substringAfter("#")) {
                // Shorthand digits are divided by 15 so f maps to 1.0: "#f80" gives r 1.0, g 8/15
                // and b 0.
                rgb.takeIf { it.length == 3 } -> Color(
                    a = 1.0,
                    r = rgb.substring(0, 1).toInt(16) / 15.0,
                    g = rgb.substring(1, 2).toInt(16) / 15.0,
                    b = rgb.substring(2, 3).toInt(16) / 15.0,
                )
                rgb.takeIf { it.length == 6 } -> Color(
                    a = 1.0,
                    r = rgb.substring(0, 2).toInt(16) / 255.0,
                    g = rgb.substring(2, 4).toInt(16) / 255.0,
                    b = rgb.substring(4, 6).toInt(16) / 255.0,
                )
                // Eight digits are read alpha first, matching the AARRGGBB output.
                rgb.takeIf { it.length == 8 } -> Color(
                    a = rgb.substring(0, 2).toInt(16) / 255.0,
                    r = rgb.substring(2, 4).toInt(16) / 255.0,
                    g = rgb.substring(4, 6).toInt(16) / 255.0,
                    b = rgb.substring(6, 8).toInt(16) / 255.0,
                )
                else -> throw IllegalArgumentException("Invalid color: $color")
            }
        },
        { color ->
            "#${(color.a * 255).toInt().numToHex()}${(color.r * 255).toInt().numToHex()}${(color.g * 255).toInt().numToHex()}${(color.b * 255).toInt().numToHex()}"
        },
    ),

    /**
     * The whole string must match: one to three digits, a percent sign, optional spaces, then #
     * and six hex digits, as in "50% #FF0000".
     */
    ALPHA_HEX_RGB(
        { color -> color.matches("([0-9]{1,3}%)( *?)(#[0-9a-fA-F]{6})".toRegex()) },
        { color ->
            val alpha = color.substringBefore("%").toInt() / 100.0
            // Only the color channels are taken from HEX_ARGB; its alpha of 1.0 is replaced by the
            // percentage.
            val rgb = HEX_ARGB.parse("#${color.substringAfter("#")}")
            Color(
                a = alpha,
                r = rgb.r,
                g = rgb.g,
                b = rgb.b,
            )
        },
        { color ->
            "${(color.a * 100).toInt()}% #${(color.r * 255).toInt().numToHex()}${(color.g * 255).toInt().numToHex()}${(color.b * 255).toInt().numToHex()}"
        },
    ),

    /**
     * 输出为字符串时，最终产物是按 ARGB 打包的整数
     */
    INT_8BIT(
        { color -> color.toIntOrNull() != null },
        { color ->
            val int = color.toInt()
            // Signed input works because the mask drops the sign bits that shr keeps: "-16777216"
            // gives a 1.0 and r, g, b 0.
            Color(
                a = ((int shr 24) and 0xFF) / 255.0, // 提取 alpha 通道
                r = ((int shr 16) and 0xFF) / 255.0, // 提取 red 通道
                g = ((int shr 8) and 0xFF) / 255.0,  // 提取 green 通道
                b = (int and 0xFF) / 255.0       // 提取 blue 通道
            )
        },
        { color ->
            val alpha = (color.a * 255).toInt() shl 24
            // Channels are truncated, not rounded, so 0.5 * 255 becomes 127. An alpha byte of 128
            // or more sets bit 31 and makes the packed string negative, which parse reads back the
            // same way.
            val red = (color.r * 255).toInt() shl 16
            val green = (color.g * 255).toInt() shl 8
            val blue = (color.b * 255).toInt()
            (alpha or red or green or blue).toString()
        },
    )
}
