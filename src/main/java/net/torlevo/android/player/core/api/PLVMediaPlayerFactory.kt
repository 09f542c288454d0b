package net.torlevo.android.player.core.api

import java.util.ServiceLoader
import net.torlevo.android.player.core.api.noop.PLVMediaPlayerNoOpCore
import net.torlevo.android.player.core.api.vo.PLVMediaDataSource

/**
 * 媒体播放器 Core 工厂
 */
object PLVMediaPlayerFactory {

    /**
     * Providers are discovered once, when this object is first used, from service registrations on
     * the classpath.
     */
    private val providers: ServiceLoader<IPLVMediaPlayerCoreProvider> =
        ServiceLoader.load(IPLVMediaPlayerCoreProvider::class.java)

    /**
     * @param oldPlayerCore 旧播放器实例
     *
     * @return 如果新创建的 Core 的类型和 [oldPlayerCore] 的类型相同，则沿用 [oldPlayerCore]
     */
    fun create(
        dataSource: PLVMediaDataSource,
        oldPlayerCore: IPLVMediaPlayerCore? = null
    ): IPLVMediaPlayerCore {
        if (oldPlayerCore != null) {
            // Each provider's probe score is compared and the highest wins.
            val selectedProvider = providers.maxByOrNull { it.probe(dataSource) }
            val selectedIdentifier = selectedProvider?.coreIdentifier()
            // Reusing the old core only when the winning provider's identifier matches it avoids
            // rebuilding a player of the same kind.
            if (selectedIdentifier == oldPlayerCore.identifier()) {
                return oldPlayerCore
            }
        }
        // Probing runs again here, and with no providers the no-op core is returned instead of
        // null.
        return providers.maxByOrNull { it.probe(dataSource) }?.provide() ?: PLVMediaPlayerNoOpCore()
    }
}
