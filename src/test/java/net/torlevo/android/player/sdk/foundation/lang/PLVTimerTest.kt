/*
 * Checks that PLVTimer numbers its ticks from 1 and stops after cancel. Also checks the toFixed
 * formatting and clamp helpers.
 */
package net.torlevo.android.player.sdk.foundation.lang

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PLVTimerTest {

    @Test
    fun timerCountsTicksAndStopsOnCancel() {
        val ticks = CopyOnWriteArrayList<Long>()
        val latch = CountDownLatch(3)
        // A 500 ms start delay, then a tick every 20 ms. The latch waits up to 2 s for three
        // ticks.
        val timer = PLVTimer(initDelay = Duration.millis(500), interval = Duration.millis(20))
        timer.async(false)
        timer.observe {
            ticks += it
            latch.countDown()
        }
        assertTrue(latch.await(2, TimeUnit.SECONDS))
        timer.cancel()
        val countAtCancel = ticks.size
        // 100 ms spans five intervals, so any tick after cancel would show up.
        Thread.sleep(100)
        assertEquals(countAtCancel, ticks.size)
        // Ticks are consecutive, starting at 1.
        assertEquals((1L..countAtCancel).toList(), ticks.toList())
    }

    @Test
    fun toFixedRoundsAndRejectsNegativeDigits() {
        val locale = Locale.getDefault()
        // The US locale is set so the decimal separator is a dot; the old locale is restored in
        // finally.
        Locale.setDefault(Locale.US)
        try {
            assertEquals("3.14", 3.14159.toFixed(2))
            assertEquals("2.50", 2.5f.toFixed(2))
            // With zero digits, 2.6 rounds to "3" with no separator.
            assertEquals("3", 2.6.toFixed(0))
        } finally {
            Locale.setDefault(locale)
        }
        assertTrue(runCatching { 1.0.toFixed(-1) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun clampKeepsValuesInsideBounds() {
        assertEquals(0.0, (-1.0).clamp(0.0, 1.0), 0.0)
        assertEquals(1.0, 2.0.clamp(0.0, 1.0), 0.0)
        assertEquals(0.5f, 0.5f.clamp(0f, 1f))
        assertEquals(10, 11.clamp(0, 10))
        assertEquals(5L, 3L.clamp(5L, 9L))
    }
}
