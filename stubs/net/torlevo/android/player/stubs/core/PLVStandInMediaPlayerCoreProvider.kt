// Stand-in for the player core's provider (the decoding engine is outside code): registered in
// META-INF/services, it offers PLVStandInMediaPlayerCore for every data source.
package net.torlevo.android.player.stubs.core

import net.torlevo.android.player.core.api.IPLVMediaPlayerCore
import net.torlevo.android.player.core.api.IPLVMediaPlayerCoreProvider
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * Probes low, so that any real core on the classpath wins over the stand-in.
 */
class PLVStandInMediaPlayerCoreProvider : IPLVMediaPlayerCoreProvider {

    override fun probe(dataSource: PLVMediaDataSource): Float = 0.1f

    override fun coreIdentifier(): String = PLVStandInMediaPlayerCore.IDENTIFIER

    override fun provide(): IPLVMediaPlayerCore = PLVStandInMediaPlayerCore()
}
