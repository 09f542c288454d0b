package net.torlevo.android.player.business.scene.vod.viewmodel.coroutine

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.torlevo.android.player.sdk.foundation.log.logger

/**
 * 每个点播播放器一个的协程作用域；一个任务失败不影响其它任务（异常只记日志），播放器销毁时取消。
 */
class PLVVodMediaPlayerCoroutineScope : CoroutineScope by CoroutineScope(
    SupervisorJob() + Dispatchers.Default + CoroutineName("plv-vod-media-player") +
        CoroutineExceptionHandler { _, t -> logger.error("PLVVodMediaPlayerCoroutineScope", "uncaught", t) }
)
