/*
 * Subtype of the common-library lifecycle interface for this package; adds no members.
 */
package net.torlevo.android.player.sdk.foundation.di

interface LifecycleAwareDependComponent : net.torlevo.android.common.libs.lang.di.LifecycleAwareDependComponent {
}
