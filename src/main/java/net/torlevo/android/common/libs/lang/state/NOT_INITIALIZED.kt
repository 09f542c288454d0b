/*
 * Unique marker object that distinguishes a never-set state value from null.
 */
package net.torlevo.android.common.libs.lang.state

internal object NOT_INITIALIZED
