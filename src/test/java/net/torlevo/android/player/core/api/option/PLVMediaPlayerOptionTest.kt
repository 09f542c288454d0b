/*
 * Checks the equality, null handling and storage rules of media player options.
 */
package net.torlevo.android.player.core.api.option

import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum.Companion.formatOption
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum.Companion.playerOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class PLVMediaPlayerOptionTest {

    @Test
    fun optionsAreEqualByCategoryAndKeyOnly() {
        // Options with the same category and key are equal, with the same hash, whatever their
        // values.
        assertEquals(playerOption("k", "1"), playerOption("k", "2"))
        assertEquals(playerOption("k", "1").hashCode(), playerOption("k", "2").hashCode())
        assertNotEquals(playerOption("k"), formatOption("k"))
        assertNotEquals(playerOption("k"), playerOption("j"))
    }

    @Test
    fun nullValueBecomesEmptyString() {
        // A null value is stored as an empty string.
        assertEquals("", PLVMediaPlayerOptionEnum.SEEK_AT_START.value(null).value)
    }

    @Test
    fun storageFallsBackToDefaultAndLaterValueWins() {
        // Both entries use the same key, so the storage keeps the later "7" and holds a single
        // entry. A key never added returns its default, "1" for START_ON_PREPARED.
        val storage = PLVMediaPlayerOptionStorage(
            listOf(
                PLVMediaPlayerOptionEnum.SEEK_AT_START.value("5"),
                PLVMediaPlayerOptionEnum.SEEK_AT_START.value("7"),
            )
        )
        assertEquals("7", storage.getOrDefault(PLVMediaPlayerOptionEnum.SEEK_AT_START).value)
        assertEquals("1", storage.getOrDefault(PLVMediaPlayerOptionEnum.START_ON_PREPARED).value)
        assertEquals(1, storage.values.size)
    }
}
