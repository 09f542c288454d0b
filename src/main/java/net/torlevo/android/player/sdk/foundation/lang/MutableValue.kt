package net.torlevo.android.player.sdk.foundation.lang

/**
 * 可观察的单值容器，与 common libs 共用同一个类
 */
typealias MutableValue<T> = net.torlevo.android.common.libs.lang.MutableValue<T>
