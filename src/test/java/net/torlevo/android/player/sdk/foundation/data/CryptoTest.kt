/*
 * Encrypts a known text with the JCA AES/CBC/PKCS5Padding cipher, hex-encodes it, and checks that
 * decryptAES recovers the bytes with the same key and IV. A wrong key or non-hex input must give
 * null rather than throw.
 */
package net.torlevo.android.player.sdk.foundation.data

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CryptoTest {

    @Test
    fun decryptAESReadsHexCipherTextAndGivesNullOnFailure() {
        val key = "0123456789abcdef"
        val iv = "fedcba9876543210"
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        // Two lowercase hex digits per byte, matching the form decryptAES parses.
        val hex = cipher.doFinal("video json".toByteArray()).joinToString("") { "%02x".format(it) }

        assertEquals("video json", hex.decryptAES(key, iv)!!.toString(Charsets.UTF_8))
        assertNull(hex.decryptAES("wrong key 123456", iv))
        assertNull("not hex".decryptAES(key, iv))
    }
}
