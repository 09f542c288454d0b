package net.torlevo.android.player.sdk.foundation.lang

/**
 * 动态代理，与 common libs 共用同一个类
 */
typealias PLVDynamicProxy<T> = net.torlevo.android.common.libs.lang.PLVDynamicProxy<T>
