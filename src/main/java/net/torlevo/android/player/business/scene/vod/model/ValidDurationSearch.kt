/*
 * Picks a resume position in milliseconds by running the local progress probe, plus the network
 * probe when includeNetwork is set, in parallel, and returns it only when it lies inside the
 * video's playable middle.
 */
package net.torlevo.android.player.business.scene.vod.model

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 并发执行查询，取第一个非负结果，仅当其距视频开头与结尾均不少于10秒时返回，否则返回null。
 *
 * @param includeNetwork 是否同时执行第一个查询
 * @param repo 对应的仓库
 * @param resource 视频资源
 *
 */
internal class ValidDurationSearch(
    private val includeNetwork: Boolean,
    private val repo: PLVVodMediaPlayerRepo,
    private val resource: PLVVodMediaResource,
) {
    suspend operator fun invoke(): Long? {
        return coroutineScope {
            // awaitAll keeps list order, so a valid network result wins over the local one even
            // when it finishes later.
            buildList {
                if (includeNetwork) {
                    add(async { probeNetworkProgress(repo, resource) })
                }
                add(async { probeLocalProgress(repo, resource) })
            }.awaitAll().firstOrNull { it != null && it >= 0 }
                ?.takeIf {
                    val offset = Duration.millis(it)
                    // With no known duration the upper bound becomes minus ten seconds, so every
                    // offset is rejected.
                    val expectedDuration = Duration.seconds(repo.mediator.currentVideoJson?.value?.durationSeconds ?: 0L)
                    /* 距开头至少10秒 */
                    val minDuration = Duration.seconds(10)
                    /* 距结尾至少10秒 */
                    val maxDuration = Duration.seconds(10)
                    // Example with a 300 s video: 5000 ms fails (under 10 s), 295000 ms fails
                    // (over 290 s), 60000 ms passes.
                    offset >= minDuration && offset <= expectedDuration - maxDuration
                }
        }
    }
}
