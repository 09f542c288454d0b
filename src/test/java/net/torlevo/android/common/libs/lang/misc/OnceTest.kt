/*
 * Checks that once runs its action on the first call only. An action that throws still counts as
 * run, so the unguarded second call of failing neither reruns it nor throws.
 */
package net.torlevo.android.common.libs.lang.misc

import org.junit.Assert.assertEquals
import org.junit.Test

class OnceTest {
    @Test
    fun runsTheActionOnlyOnceEvenWhenItThrows() {
        var runs = 0
        val action = once { runs++ }
        action()
        action()
        assertEquals(1, runs)

        val failing = once { runs++; throw IllegalStateException() }
        runCatching { failing() }
        failing()
        assertEquals(2, runs)
    }
}
