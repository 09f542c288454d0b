/*
 * Subtype of the common-library InstanceProvider for this package; adds no members.
 */
package net.torlevo.android.player.sdk.foundation.di

interface InstanceProvider: net.torlevo.android.common.libs.lang.di.InstanceProvider {
}
