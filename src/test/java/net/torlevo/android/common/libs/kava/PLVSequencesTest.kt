/*
 * Exercises the PLVSequences pipeline: it wraps a list, chains filtering, mapping, slicing,
 * de-duplication and sorting, and then runs the terminal operators. The tests pin how much of the
 * source each chain reads and what reduce, fold, minBy and the other terminals return on normal,
 * nullable and empty input.
 */
package net.torlevo.android.common.libs.kava

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PLVSequencesTest {
    @Test
    fun chainsLazyAndEagerOperators() {
        val words = mutableListOf("pear", "fig", "apple", "kiwi", "plum", "fig", null)
        val seen = mutableListOf<String>()
        // Trace: null is filtered out, drop(1) removes "pear", and take(4) keeps fig, apple, kiwi
        // and plum. distinctBy length drops plum because kiwi already has length 4, and sorting
        // gives apple, fig, kiwi.
        val seq = PLVSequences.wrap(words).filterNotNull().map { it!! }.onEach { seen += it }
            .drop(1).take(4).distinctBy { it.length }.sortedBy { it }
        assertEquals(listOf("apple", "fig", "kiwi"), seq.toMutableList())
        // The recorded list holds all six non-null words, including the second "fig" after the
        // four taken, so onEach sees elements beyond what take(4) keeps.
        assertEquals(listOf("pear", "fig", "apple", "kiwi", "plum", "fig"), seen)
        // Reading seq a second time must give the same elements.
        assertEquals("apple|fig|kiwi", seq.joinToString("|"))
    }

    @Test
    fun terminalOperators() {
        val nums = PLVSequences.just(3, 1, 4, 1, 5)
        // 3+1+4+1+5 = 14, and fold adds the same sum to its start of 10, giving 24.
        assertEquals(14, nums.reduce { acc, i -> acc + i })
        assertEquals(24, nums.fold(10) { acc, i -> acc + i })
        assertEquals(1, nums.minBy { it })
        assertEquals(5, nums.maxBy { it })
        assertEquals(setOf(3, 1, 4, 5), nums.distinct().toMutableSet())
        assertEquals(3, nums.firstOrNull())
        assertTrue(nums.any { it > 4 })
        assertTrue(nums.none { it > 5 })
        assertFalse(nums.all { it > 1 })
        // repeat(3) yields 0, 1, 2, and each value n expands to repeat(n+1): [0], [0,1], [0,1,2].
        assertEquals(listOf(0, 0, 1, 0, 1, 2), PLVSequences.repeat<Int>(3).flatMap { PLVSequences.repeat<Int>(it + 1) }.toMutableList())
        // reduce starts its accumulator from the first element, which here is null, so the lambda
        // must handle a null accumulator.
        assertEquals("ab", PLVSequences.just(null, "a", "b").reduce { acc, s -> (acc ?: "") + s })
    }

    @Test
    fun emptySequence() {
        val empty = PLVSequences.repeat<Int>(0)
        // On an empty sequence fold returns its initial value, while minBy and firstOrNull return
        // null.
        assertEquals(7, empty.fold(7) { acc, i -> acc + i })
        assertNull(empty.minBy { it })
        assertNull(empty.firstOrNull())
        try {
            // reduce has no first element to start from and must throw IllegalStateException.
            empty.reduce { a, b -> a + b }
            throw AssertionError("reduce of an empty sequence must throw")
        } catch (expected: IllegalStateException) {
        }
    }
}
