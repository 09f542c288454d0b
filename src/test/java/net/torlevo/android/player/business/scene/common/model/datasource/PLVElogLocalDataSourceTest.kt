/*
 * Checks that saveElog writes the log into PLVElogLocalDataSource's directory at once, and that
 * files last modified 31 days back are later deleted once the directory holds two old and 500 new
 * files. Removal is polled, because it may finish after saveElog returns.
 */
package net.torlevo.android.player.business.scene.common.model.datasource

import java.io.File
import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.sdk.foundation.lang.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVElogLocalDataSourceTest {

    @Test
    fun savedAndExpiredRemovedOverTheLimit() = runBlocking {
        // get is handed the object itself, which owns logDirectory, and the field holds the
        // directory path as a String.
        val dir = PLVElogLocalDataSource::class.java.getDeclaredField("logDirectory")
            .apply { isAccessible = true }.get(PLVElogLocalDataSource).let { File(it as String) }
        dir.mkdirs()
        val expired = List(2) {
            dir.resolve("old$it.txt").apply { writeText("old"); setLastModified(System.currentTimeMillis() - Duration.days(31).toMillis()) }
        }
        repeat(500) { dir.resolve("fresh$it.txt").writeText("fresh") }
        PLVElogLocalDataSource.saveElog("""{"eventType":"x"}""")
        assertEquals(1, dir.listFiles()!!.count { it.readText() == """{"eventType":"x"}""" })
        val deadline = System.currentTimeMillis() + 5000
        while (expired.any { it.exists() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(expired.none { it.exists() })
    }
}
