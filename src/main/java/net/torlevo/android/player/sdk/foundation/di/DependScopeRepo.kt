/*
 * Caches lazily built instances by string name, building each on first get from a registered
 * provider lambda and then running an optional after-create hook. A set of names under
 * construction stops a provider that asks for its own name through the repo. destroy calls
 * onDestroy on cached instances of the common-library lifecycle type and empties the cache;
 * providers stay registered, so later gets rebuild.
 */
package net.torlevo.android.player.sdk.foundation.di

class DependScopeRepo : InstanceProvider {

    private val instances = mutableMapOf<String, Any>()

    //loop constructor detect
    private val constructing = mutableSetOf<String>()

    internal val providers = mutableMapOf<String, (InstanceProvider) -> Any>()
    internal val afterCreates = mutableMapOf<String, (InstanceProvider) -> Unit>()

    fun destroy() {
        instances.values.forEach {
            (it as? net.torlevo.android.common.libs.lang.di.LifecycleAwareDependComponent)?.onDestroy()
        }
        instances.clear()
    }

    override fun <T> get(name: String): T {
        if (instances.containsKey(name)) {
            @Suppress("UNCHECKED_CAST")
            return instances[name] as T
        }
        if (constructing.contains(name)) {
            error("Circular dependency detected: $name, all constructing: $constructing")
        }
        constructing += name
        // The name leaves constructing even when the provider throws or is missing, so a later
        // get tries again.
        val instance = try { providers[name]?.invoke(this) } finally { constructing -= name }
        // The instance is cached before its after-create hook runs, so a hook that calls get for
        // the same name receives this instance instead of building again.
        return instance?.also {
            instances[name] = it
        }?.also {
            afterCreates[name]?.invoke(this)
        }?.let {
            @Suppress("UNCHECKED_CAST")
            it as T
        }
            ?: throw IllegalArgumentException("No provider for $name")
    }

    override fun <T> get(clazz: Class<T>): T {
        // The key is the class's runtime name, so providers must be registered under that exact
        // string.
        val name = clazz.name
        return get<T>(name)
    }
}
