package net.torlevo.android.player.sdk.foundation.network.retrofit.security

/**
 * 声明在请求参数上，该参数不参与签名计算
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class SignExclude
