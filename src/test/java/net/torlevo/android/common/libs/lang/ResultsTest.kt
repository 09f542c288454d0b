/*
 * Checks that retry calls the block again after each listed delay until it succeeds or the delays
 * run out. On failure it returns the last error.
 */
package net.torlevo.android.common.libs.lang

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ResultsTest {
    @Test
    fun retrySucceedsOnALaterAttempt() = runBlocking {
        var attempts = 0
        // The block fails on attempts 1 and 2 and succeeds on attempt 3, which still fits within
        // the three delays.
        val result = retry(listOf(1, 1, 1)) { if (++attempts < 3) error("fail $attempts") else "ok" }
        assertEquals("ok", result.getOrNull())
        assertEquals(3, attempts)
    }

    @Test
    fun retryGivesUpAfterItsDelays() = runBlocking {
        var attempts = 0
        val started = System.currentTimeMillis()
        // Two delays allow three attempts in all, with at least 30 + 60 = 90 ms of waiting. The
        // result carries the error from the third attempt.
        val result = retry(listOf(30, 60)) { attempts++; error("fail $attempts") }
        assertEquals(3, attempts)
        assertTrue(System.currentTimeMillis() - started >= 90)
        assertEquals("fail 3", result.exceptionOrNull()?.message)
    }
}
