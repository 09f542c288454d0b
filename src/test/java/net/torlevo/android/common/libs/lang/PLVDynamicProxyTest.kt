/*
 * Checks three dynamic-proxy helpers for an interface. proxyAll fans each call out to several
 * targets. delegateToMutable forwards each call to whatever a MutableValue holds at that moment.
 * proxyNoOp returns null for every call. Recorder logs every greeting, so the tests can see which
 * targets a call reached.
 */
package net.torlevo.android.common.libs.lang

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PLVDynamicProxyTest {
    interface Greeter {
        /**
         * The return type is nullable, so a proxy with no target can answer null.
         */
        fun greet(name: String): String?
    }

    private class Recorder(private val prefix: String, private val log: MutableList<String>) : Greeter {
        override fun greet(name: String) = "$prefix $name".also { log += it }
    }

    @Test
    fun proxyAllCallsEveryTargetAndReturnsTheFirstResult() {
        val log = mutableListOf<String>()
        // Both targets run in argument order, and the call returns the first target's result.
        val all = proxyAll<Greeter>(Recorder("hi", log), Recorder("yo", log))
        assertEquals("hi bo", all.greet("bo"))
        assertEquals(listOf("hi bo", "yo bo"), log)
        // With no targets, the call throws NoSuchElementException instead of returning null.
        assertTrue(runCatching { proxyAll<Greeter>().greet("x") }.exceptionOrNull() is NoSuchElementException)
    }

    @Test
    fun delegateToMutableFollowsTheCurrentValue() {
        val log = mutableListOf<String>()
        val current = MutableValue<Greeter>()
        val proxy = delegateToMutable(current)
        // While the MutableValue is empty, calls return null and reach no target.
        assertNull(proxy.greet("a"))
        current.set(Recorder("hi", log))
        assertEquals("hi b", proxy.greet("b"))
        current.set(Recorder("yo", log))
        assertEquals("yo c", proxy.greet("c"))
        current.set(null)
        // Setting the value back to null stops delegation again, and the log shows that no
        // Recorder was called.
        assertNull(proxy.greet("d"))
        assertEquals(listOf("hi b", "yo c"), log)
    }

    @Test
    fun proxyNoOpReturnsNull() {
        assertNull(proxyNoOp<Greeter>().greet("x"))
    }
}
