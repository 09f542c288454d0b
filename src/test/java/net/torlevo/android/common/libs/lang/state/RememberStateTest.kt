/*
 * Checks that rememberStateOf stores, per key and in the view's tag, the arguments last passed to
 * compareLastAndSet. It reports whether the new arguments equal the old ones and returns the old
 * ones.
 */
package net.torlevo.android.common.libs.lang.state

import android.view.View
import org.robolectric.RuntimeEnvironment
import net.torlevo.android.common.libs.lang.state.RememberState.Companion.rememberStateOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RememberStateTest {
    @Test
    fun compareLastAndSetRemembersPerKeyInTheViewTag() {
        val view = View(RuntimeEnvironment.getApplication())
        // The first call for a key has nothing stored, so it reports not equal.
        assertFalse(view.rememberStateOf("a").compareLastAndSet(1, "x").equal)
        val again = view.rememberStateOf("a").compareLastAndSet(1, "x")
        assertTrue(again.equal)
        // oldState holds the previously stored arguments as a list.
        assertEquals(listOf(1, "x"), again.oldState)
        // Key "b" has its own slot and does not see what key "a" stored.
        assertFalse(view.rememberStateOf("b").compareLastAndSet(1, "x").equal)
        // Different arguments under the same key report not equal.
        assertFalse(view.rememberStateOf("a").compareLastAndSet(2).equal)
    }
}
