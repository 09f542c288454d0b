/*
 * Checks that URL helpers replace or append query parameters and extract a file name without its
 * query.
 */
package net.torlevo.android.player.sdk.foundation.lang

import org.junit.Assert.assertEquals
import org.junit.Test

class StringsTest {

    @Test
    fun setHttpQueryParameterReplacesOrAddsAndKeepsOthers() {
        // pid is removed from its old place and re-added after x=1, followed by route, in argument
        // order.
        assertEquals(
            "https://host/a/b.m3u8?x=1&pid=2&route=r",
            setHttpQueryParameter("https://host/a/b.m3u8?pid=1&x=1", "pid" to "2", "route" to "r"),
        )
    }

    @Test
    fun urlFileNameDropsTheQuery() {
        assertEquals("b_1.m3u8", urlFileName("https://host/a/b_1.m3u8?pid=1"))
    }
}
