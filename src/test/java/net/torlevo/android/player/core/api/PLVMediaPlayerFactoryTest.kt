/*
 * Checks that PLVMediaPlayerFactory.create returns a core from the provider with the highest probe
 * score. The test providers read their scores from a ScoredDataSource. When an old core is passed,
 * it is reused only if its identifier matches the winning provider.
 */
package net.torlevo.android.player.core.api

import net.torlevo.android.player.core.api.noop.PLVMediaPlayerNoOpCore
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class PLVMediaPlayerFactoryTest {

    /** Tells each test provider its probe score; other data sources get -1 from them. */
    class ScoredDataSource(val scores: Map<String, Float>) : PLVMediaDataSource()

    /**
     * Every call except identifier goes to the no-op core, so the identifier is the only sign of
     * which provider was chosen.
     */
    class TestCore(private val id: String) : IPLVMediaPlayerCore by PLVMediaPlayerNoOpCore() {
        override fun identifier() = id
    }

    open class TestProvider(private val id: String) : IPLVMediaPlayerCoreProvider {
        /**
         * Any other data source, or a source with no score for this id, gets -1.
         */
        override fun probe(dataSource: PLVMediaDataSource) = (dataSource as? ScoredDataSource)?.scores?.get(id) ?: -1f
        override fun coreIdentifier() = id
        override fun provide(): IPLVMediaPlayerCore = TestCore(id)
    }

    class ProviderA : TestProvider("a")
    class ProviderB : TestProvider("b")

    @Test
    fun createsCoreOfProviderWithHighestProbe() {
        assertEquals("b", PLVMediaPlayerFactory.create(ScoredDataSource(mapOf("a" to 1f, "b" to 2f))).identifier())
        assertEquals("a", PLVMediaPlayerFactory.create(ScoredDataSource(mapOf("a" to 3f, "b" to 2f))).identifier())
    }

    @Test
    fun keepsOldCoreOnlyWhenChosenProviderMatchesIt() {
        val old = TestCore("b")
        // b wins, and the old core already has identifier b, so the same instance comes back.
        assertSame(old, PLVMediaPlayerFactory.create(ScoredDataSource(mapOf("a" to 1f, "b" to 2f)), old))
        val replaced = PLVMediaPlayerFactory.create(ScoredDataSource(mapOf("a" to 3f, "b" to 2f)), old)
        assertNotSame(old, replaced)
        assertEquals("a", replaced.identifier())
    }
}
