/*
 * Checks that OnBackPressHandlerContainer asks handlers from highest priority down and stops at
 * the first one that returns true. It returns false when none consumes the press. It also checks
 * how handlers with equal priority are ordered and that unregistering twice has no effect.
 */
package net.torlevo.android.common.libs.lang.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OnBackPressHandlerContainerTest {
    @Test
    fun asksHandlersByPriorityAndStopsAtTheFirstThatConsumes() {
        val container = OnBackPressHandlerContainer()
        // With no handlers registered, the press is not consumed.
        assertFalse(container.onBackPressed())
        val asked = mutableListOf<String>()
        var lowConsumes = true
        container.register(1) { asked += "low"; lowConsumes }
        // Registering without a priority places this handler after both priority-2000 handlers and
        // before priority 1, as the final asked order shows.
        container.register { asked += "default"; false }
        val top = container.register(2000) { asked += "top"; true }
        // Between two handlers with equal priority, the one registered first is asked first.
        val top2 = container.register(2000) { asked += "top2"; true }

        assertTrue(container.onBackPressed())
        assertEquals(listOf("top"), asked)

        asked.clear()
        top.unregister()
        // A second unregister on the same handle does nothing.
        top.unregister()
        assertTrue(container.onBackPressed())
        assertEquals(listOf("top2"), asked)

        asked.clear()
        top2.unregister()
        lowConsumes = false
        assertFalse(container.onBackPressed())
        // When no handler consumes the press, every remaining handler is asked in priority order.
        assertEquals(listOf("default", "low"), asked)
    }
}
