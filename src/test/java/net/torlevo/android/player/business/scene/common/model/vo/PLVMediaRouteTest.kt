/*
 * Draws probabilityRandom 20 000 times over routes weighted 1, 3 and 0. It checks that each share
 * is near its weight over the total of 4 (0.25 and 0.75, within 0.03), that the zero-weight route
 * never comes up, and that an empty list gives null.
 */
package net.torlevo.android.player.business.scene.common.model.vo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric: kotlin.random reads android.os.Build, which only the sandbox provides. */
@RunWith(RobolectricTestRunner::class)
class PLVMediaRouteTest {

    @Test
    fun probabilityRandomFollowsTheWeights() {
        val routes = listOf(
            PLVMediaRoute("a", 0, "a", "a", 1.0),
            PLVMediaRoute("b", 1, "b", "b", 3.0),
            PLVMediaRoute("c", 2, "c", "c", 0.0),
        )
        val counts = (1..20_000).groupingBy { routes.probabilityRandom()!!.name }.eachCount()
        assertEquals(0.25, counts.getValue("a") / 20_000.0, 0.03)
        assertEquals(0.75, counts.getValue("b") / 20_000.0, 0.03)
        assertNull(counts["c"])
        assertNull(emptyList<PLVMediaRoute>().probabilityRandom())
    }
}
