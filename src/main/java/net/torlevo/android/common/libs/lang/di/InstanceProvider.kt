package net.torlevo.android.common.libs.lang.di

/**
 * Gives instances by name or by class.
 */
interface InstanceProvider {
    /**
     * The name, not T, selects the instance; T only fixes the return type at the call site.
     */
    fun <T> get(name: String): T
    fun <T> get(clazz: Class<T>): T
}
