package net.torlevo.android.player.business.scene.vod.di

import net.torlevo.android.player.sdk.foundation.di.dependModule

/**
 * 点播播放器由此模块创建依赖作用域
 */
val vodMediaPlayerModule = dependModule(DependModuleConfigurer.instance)
