package net.torlevo.android.common.libs.lang.di

/**
 * An instance that releases its resources when its dependency scope is destroyed.
 */
interface LifecycleAwareDependComponent {
    /**
     * Called when the owning scope is destroyed; AuxiliaryMediaDataSourceUseCase releases its
     * player core here.
     */
    fun onDestroy()
}
