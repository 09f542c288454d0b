package net.torlevo.android.player.sdk.foundation.data

import android.util.Base64

/**
 * 对 Base64 字符串进行解码
 *
 * @receiver 待解码原始 Base64 字符串
 * @return 解码出的字符串
 */
fun String.decodeBase64(flags: Int = Base64.NO_WRAP or Base64.URL_SAFE): String = decodeFromBase64(this, flags)

/**
 * 对 Base64 数据进行解码
 *
 * @param bytes 待解码的 Base64 数据
 * @return 解码出的二进制数据
 */
fun decodeFromBase64(bytes: ByteArray, flags: Int = Base64.NO_WRAP or Base64.URL_SAFE): ByteArray = Base64.decode(bytes, flags)

/**
 * 对字符串进行Base64编码
 *
 * @receiver 待编码的字符串
 * @return 编码后的Base64字符串
 */
fun String.encodeBase64(flags: Int = Base64.NO_WRAP or Base64.URL_SAFE): String = encodeToBase64(this, flags)

/**
 * 对二进制数据进行Base64编码
 *
 * @param bytes 待编码的二进制数据
 * @return 编码后的Base64字符串
 */
fun encodeToBase64(bytes: ByteArray, flags: Int = Base64.NO_WRAP or Base64.URL_SAFE): String = Base64.encodeToString(bytes, flags)

/**
 * Any non-hex character throws, which aborts the whole conversion.
 */
private fun hex2Dec(char: Char): Int =
    when (char) {
        in '0'..'9' -> char - '0'
        in 'A'..'F' -> char - 'A' + 10
        in 'a'..'f' -> char - 'a' + 10
        else -> throw IllegalArgumentException()
    }

/**
 * 将16进制字符串转为二进制字节数组，16进制字符如：A9DF
 */
fun String.hexToBytes(): ByteArray {
    // An empty or whitespace-only string gives an empty array.
    if (this.isBlank()) return ByteArray(0)
    var str = this
    var len: Int = str.length
    // An odd length is padded with a leading zero, so "ABC" is read as "0ABC" and becomes 0x0A,
    // 0xBC.
    if (len % 2 != 0) {
        str = "0$str"
        ++len
    }
    val chars: CharArray = str.toCharArray()
    val result = ByteArray(len shr 1)
    for (i in 0 until len step 2) {
        // The first character is the high nibble. For example, "A9" gives 0xA9, stored as the
        // signed byte -87.
        result[i shr 1] = (
            (hex2Dec(chars[i]) shl 4) or
                hex2Dec(
                    chars[i + 1],
                )
            ).toByte()
    }
    return result
}

/**
 * 对 Base64 字符串进行解码
 *
 * @param str 待解码原始 Base64 字符串
 * @return 解码出的字符串
 */
fun decodeFromBase64(str: String, flags: Int = Base64.NO_WRAP or Base64.URL_SAFE): String =
    if (str.isNotEmpty()) {
        // The decoded bytes are read as UTF-8. The default flags expect the URL-safe alphabet
        // without line breaks.
        decodeFromBase64(str.toByteArray(Charsets.UTF_8), flags).toString(Charsets.UTF_8)
    } else {
        // An empty input is returned unchanged without calling Base64.
        str
    }

/**
 * 对字符串进行Base64编码
 *
 * @param str 待编码的字符串
 * @return 编码后的Base64字符串
 */
fun encodeToBase64(str: String, flags: Int = Base64.NO_WRAP or Base64.URL_SAFE): String =
    if (str.isNotEmpty()) {
        encodeToBase64(str.toByteArray(Charsets.UTF_8), flags)
    } else {
        str
    }
