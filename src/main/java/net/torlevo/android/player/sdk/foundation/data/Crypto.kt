package net.torlevo.android.player.sdk.foundation.data

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 对16进制密文进行 AES/CBC 解密，失败时返回 null
 *
 * @param key 密钥字符串
 * @param iv 初始向量字符串
 */
fun String.decryptAES(key: String, iv: String): ByteArray? = runCatching {
    // Key must encode to 16, 24 or 32 UTF-8 bytes and iv to exactly 16. Any other length, bad hex
    // or bad padding makes this return null instead of throwing.
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
    cipher.doFinal(hexToBytes())
}.getOrNull()
