/*
 * Hashes the UTF-8 bytes of a string with MessageDigest using MD5, SHA-1 or SHA-256 and writes the
 * digest as hex. The lowercase-named functions return lowercase hex, and their capitalised
 * wrappers return it in uppercase.
 */
package net.torlevo.android.common.libs.encdec

import java.security.MessageDigest

fun MD5(str: String): String {
    return md5(str).uppercase()
}

fun md5(str: String): String {
    val result = digestToByteArray(str, "MD5")
    val sb = StringBuilder()
    for (b in result) {
        // ORing with 0x100 forces three hex digits, so substring keeps two digits including any
        // leading zero: byte 0x0A gives "10a", which becomes "0a".
        val hex = Integer.toHexString((b.toInt() and 0xFF) or 0x100)
        sb.append(hex.substring(1, 3))
    }
    return sb.toString()
}

fun SHA1(str: String): String {
    return sha1(str).uppercase()
}

fun sha1(str: String): String {
    val result = digestToByteArray(str, "SHA1")
    val sb = StringBuilder()
    for (b in result) {
        val hex = Integer.toHexString(b.toInt() and 0xFF or 0x100)
        sb.append(hex.substring(1, 3))
    }
    return sb.toString()
}

fun sha256(str: String): String {
    val result = digestToByteArray(str, "SHA256")
    val sb = StringBuilder()
    for (b in result) {
        val hex = Integer.toHexString(b.toInt() and 0xFF or 0x100)
        sb.append(hex.substring(1, 3))
    }
    return sb.toString()
}

fun SHA256(str: String): String {
    return sha256(str).uppercase()
}

private fun digestToByteArray(str: String, algo: String): ByteArray {
    // An algorithm name the platform does not know makes getInstance throw
    // NoSuchAlgorithmException.
    val digest = MessageDigest.getInstance(algo)
    return digest.digest(str.toByteArray())
}
