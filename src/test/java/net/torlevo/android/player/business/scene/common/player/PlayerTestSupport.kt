package net.torlevo.android.player.business.scene.common.player

import android.os.Looper
import java.time.Duration
import net.torlevo.android.player.core.api.IPLVMediaPlayerCore
import net.torlevo.android.player.core.api.vo.PLVVodMediaDataSource
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, its fake clock keeping pace with the wall clock, until [condition] holds. */
internal fun awaitMain(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(10)
        // Sleeping and idling for the same 10 ms keeps the looper's fake clock in step with real
        // time, so delayed messages come due as background threads finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/** The data source the core stand-in was last given. */
internal val IPLVMediaPlayerCore.playedDataSource
    get() = javaClass.getDeclaredField("dataSource").apply { isAccessible = true }.get(this) as PLVVodMediaDataSource
