/*
 * Converts strings to and from Base64 with android.util.Base64, using URL-safe output without line
 * breaks by default, and parses hex text into bytes. The String extensions call the top-level
 * String functions, which turn text into UTF-8 bytes and pass them to the ByteArray overloads.
 */
package net.torlevo.android.common.libs.encdec

import android.util.Base64
import java.nio.charset.Charset

fun String.encodeBase64(flags: Int = Base64.URL_SAFE or Base64.NO_WRAP): String {
    return encodeToBase64(this, flags)
}
fun String.decodeBase64(flags: Int = Base64.URL_SAFE or Base64.NO_WRAP): String {
    return decodeFromBase64(this, flags)
}
fun String.hexToBytes(): ByteArray {
    if (this.isBlank()) {
        return ByteArray(0)
    }
    var str = this
    var len = str.length
    // Odd-length input gets a leading zero, so "abc" becomes "0abc" and yields the bytes 0x0A and
    // 0xBC.
    if (len % 2 != 0) {
        str = "0${str}"
        len += 1
    }
    val chars = str.toCharArray()
    val bytes = ByteArray(len ushr 1)
    var i = 0
    while (i < len) {
        // The first digit of each pair is the high nibble, so "7f" gives 7 shl 4 or 15, which is
        // 127.
        bytes[i ushr 1] = ((hex2Dec(chars[i]) shl 4) or hex2Dec(chars[i + 1])).toByte()
        i += 2
    }
    return bytes
}

private fun hex2Dec(hexChar: Char): Int {
    return when (hexChar) {
        in '0'..'9' -> hexChar - '0'
        in 'A'..'F' -> hexChar - 'A' + 10
        in 'a'..'f' -> hexChar - 'a' + 10
        else -> throw IllegalArgumentException()
    }
}
fun decodeFromBase64(str: String, flags: Int = Base64.URL_SAFE or Base64.NO_WRAP): String {
    // Empty input is returned unchanged without calling Base64, and the decoded bytes are read as
    // UTF-8.
    return if (str.isNotEmpty()) decodeFromBase64(str.toByteArray(), flags).toString(Charset.forName("UTF-8")) else str
}
fun encodeToBase64(str: String, flags: Int = Base64.URL_SAFE or Base64.NO_WRAP): String {
    return if (str.isNotEmpty()) encodeToBase64(str.toByteArray(), flags) else str
}

fun encodeToBase64(bytes: ByteArray, flags: Int = Base64.URL_SAFE or Base64.NO_WRAP): String = Base64.encodeToString(bytes, flags)

fun decodeFromBase64(bytes: ByteArray, flags: Int = Base64.URL_SAFE or Base64.NO_WRAP): ByteArray = Base64.decode(bytes, flags)
