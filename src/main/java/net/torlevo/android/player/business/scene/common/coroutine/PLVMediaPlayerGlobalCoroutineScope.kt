package net.torlevo.android.player.business.scene.common.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 与单个播放器无关的后台任务使用的全局协程作用域
 */
object PLVMediaPlayerGlobalCoroutineScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
