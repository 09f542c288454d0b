/*
 * Checks that PLVStaticDataHolder keeps values under generated ids until they are removed or their
 * lifetime ends. Expiry of one entry must not disturb the others.
 */
package net.torlevo.android.common.libs.lang

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PLVStaticDataHolderTest {
    @Test
    fun holdsValueByIdUntilRemovedOrExpired() {
        val kept = PLVStaticDataHolder.create(listOf(1, 2))
        val other = PLVStaticDataHolder.create("x")
        // Each create call returns a different id.
        assertNotEquals(kept.id, other.id)
        assertEquals(listOf(1, 2), PLVStaticDataHolder.get<List<Int>>(kept.id)?.value)
        // remove returns the stored holder and deletes it, so the next get returns null.
        assertEquals("x", PLVStaticDataHolder.remove<String>(other.id)?.value)
        assertNull(PLVStaticDataHolder.get<String>(other.id))
        assertNull(PLVStaticDataHolder.get<String>("unknown"))

        // A 20 ms lifetime is chosen so that the 50 ms sleep below ends well past it.
        val shortLived = PLVStaticDataHolder.create("y", Duration.millis(20))
        assertEquals("y", PLVStaticDataHolder.get<String>(shortLived.id)?.value)
        Thread.sleep(50)
        assertNull(PLVStaticDataHolder.get<String>(shortLived.id))
        // After expiry, remove also finds nothing.
        assertNull(PLVStaticDataHolder.remove<String>(shortLived.id))
        assertEquals(listOf(1, 2), PLVStaticDataHolder.get<List<Int>>(kept.id)?.value)
    }
}
