/*
 * Builds the auxiliary player's DependModule from the shared configurer instance.
 */
package net.torlevo.android.player.business.scene.auxiliary.di

import net.torlevo.android.player.sdk.foundation.di.dependModule

val auxiliaryMediaPlayerModule = dependModule(DependModuleConfigurer.instance)
