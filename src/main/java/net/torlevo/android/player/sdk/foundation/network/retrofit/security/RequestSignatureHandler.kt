/*
 * Supplies the key that RequestSignature.handleRequest signs with; constantKey returns the same
 * key on every call.
 */
package net.torlevo.android.player.sdk.foundation.network.retrofit.security

/**
 * 请求签名处理器，作为 Retrofit @Tag 参数传入，提供签名密钥
 */
fun interface RequestSignatureHandler {
    fun signatureKey(): String

    companion object {
        /**
         * 使用固定密钥
         */
        fun constantKey(key: String) = RequestSignatureHandler { key }
    }
}
