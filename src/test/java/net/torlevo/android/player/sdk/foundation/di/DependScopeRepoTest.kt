/*
 * Checks the dependency scope: providers receive the scope's params, instances are cached per
 * scope, and destroy calls onDestroy and clears the cache. Lookup cycles and lookups with no
 * provider must fail with distinct exception types.
 */
package net.torlevo.android.player.sdk.foundation.di

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class DependScopeRepoTest {

    class Engine : LifecycleAwareDependComponent {
        var destroyed = false
        override fun onDestroy() {
            destroyed = true
        }
    }

    class Car(val engine: Engine, val owner: String)

    private val module = dependModule { module ->
        module.provide(Engine::class.java) { Engine() }
        /**
         * Car asks the scope for its Engine and for a String, both with the same params, so the
         * owner comes from the scope's params list.
         */
        module.provide(Car::class.java) { params -> Car(get(Engine::class, params), get(String::class, params)) }
    }

    @Test
    fun moduleProvidersGetTheirParamsAndShareCachedInstances() {
        val scope = createDependScope(listOf(module), listOf("alice"))
        val car = scope.get(Car::class.java)
        assertEquals("alice", car.owner)
        assertSame(car, scope.get(Car::class.java))
        // The cached Engine built for Car is the one a direct lookup returns.
        assertSame(car.engine, scope.get(Engine::class.java))

        // Another scope builds its own instances
        assertNotSame(car, createDependScope(listOf(module), listOf("bob")).get(Car::class.java))
    }

    @Test
    fun destroyCallsOnDestroyAndLaterGetsBuildAgain() {
        val scope = createDependScope(listOf(module))
        val engine = scope.get(Engine::class.java)
        scope.destroy()
        assertTrue(engine.destroyed)
        // After destroy a lookup builds a new instance.
        assertNotSame(engine, scope.get(Engine::class.java))
    }

    @Test
    fun circularProviderAndMissingProviderFail() {
        val repo = DependScopeRepo()
        // a needs b and b needs a, so resolving either loops back to itself.
        repo.providers["a"] = { it.get<Any>("b") }
        repo.providers["b"] = { it.get<Any>("a") }
        val circular = runCatching { repo.get<Any>("a") }.exceptionOrNull()
        assertTrue(circular is IllegalStateException && circular.message!!.contains("Circular"))

        // This scope has no params, so no String can be supplied and building Car fails with
        // IllegalArgumentException.
        val missing = runCatching { createDependScope(listOf(module)).get(Car::class.java) }.exceptionOrNull()
        assertTrue(missing is IllegalArgumentException)
    }
}
