package net.torlevo.android.player.sdk.foundation.lang

/**
 * 时长，与 common libs 共用同一个类
 */
typealias Duration = net.torlevo.android.common.libs.lang.Duration
