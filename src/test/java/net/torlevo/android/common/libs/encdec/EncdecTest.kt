/*
 * Checks the string and byte helpers: Base64 in its URL-safe and default forms, hex parsing, MD5,
 * SHA-1 and SHA-256 digests, and JSON encoding and decoding. Each assertion pins an exact output,
 * so a change in alphabet, padding, line wrapping or letter case fails here.
 */
package net.torlevo.android.common.libs.encdec

import android.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncdecTest {
    /**
     * A data class gives structural equality, so a decoded list can be compared with a built one.
     */
    data class Item(val name: String, val ids: List<Int>)

    @Test
    fun base64IsUrlSafeWithoutWrapAndRoundTrips() {
        val text = "a?b>c~视频"
        /**
         * The URL-safe encoding writes '-' where the DEFAULT flag writes '+' for the same bytes,
         * and it adds no trailing newline.
         */
        assertEquals("YT9iPmN-6KeG6aKR", text.encodeBase64())
        assertEquals(text, "YT9iPmN-6KeG6aKR".decodeBase64())
        assertEquals("YT9iPmN+6KeG6aKR\n", encodeToBase64(text, Base64.DEFAULT))
        assertEquals("", encodeToBase64(""))
        assertEquals("", decodeFromBase64(""))
        /**
         * The negative byte checks that bytes with the high bit set survive the round trip
         * unchanged.
         */
        assertArrayEquals(byteArrayOf(-1, 0, 1), decodeFromBase64(encodeToBase64(byteArrayOf(-1, 0, 1)).toByteArray()))
    }

    @Test
    fun hexToBytes() {
        // Upper-case and lower-case hex digits are both accepted.
        assertArrayEquals(byteArrayOf(0x7f, -1, 0x0a), "7fFF0a".hexToBytes())
        // An odd-length string is read as if it had a leading zero, so "abc" becomes 0x0a then
        // 0xbc.
        assertArrayEquals(byteArrayOf(0x0a, 0xbc.toByte()), "abc".hexToBytes())
        // Input made only of whitespace gives an empty array rather than an error.
        assertArrayEquals(ByteArray(0), " ".hexToBytes())
        val error = runCatching { "0g".hexToBytes() }.exceptionOrNull()
        assertEquals(IllegalArgumentException::class.java, error?.javaClass)
    }

    @Test
    fun hashes() {
        // Lower-case function names return lower-case hex and upper-case names return upper-case
        // hex of the same digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"))
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5("abc"))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"))
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", SHA1("abc"))
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sha256("abc"))
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", SHA256("abc"))
    }

    @Test
    fun jsonRoundTripAndMalformedGivesNull() {
        val json = listOf(Item("a", listOf(1, 2))).toJson()
        assertEquals("""[{"name":"a","ids":[1,2]}]""", json)
        assertEquals(listOf(Item("a", listOf(1, 2))), json.decodeJson<List<Item>>())
        // The free functions must produce the same JSON as the extension forms.
        assertEquals(json, encodeToJson(decodeFromJson<List<Item>>(json)!!))
        // Malformed text and a JSON array read as an object both yield null instead of throwing.
        assertNull("{oops".decodeJson<Item>())
        assertNull("[1]".decodeJson<Item>())
    }
}
