/*
 * The two buckets that loading phase durations are summed into.
 */
package net.torlevo.android.player.business.scene.common.player.qos

/**
 * 加载耗时的归类：业务（请求视频信息、token 等）与播放器（准备、首帧）
 */
enum class PLVQosLoadingTraceEventCategory {
    TIME_BUSINESS,
    TIME_PLAYER,
}
