/*
 * Stores and restores the playback position of on-demand resources through the repository. start
 * runs a fixed-rate Timer every second; each tick, when auto-continue is enabled and the player is
 * playing, it launches an IO coroutine that calls updateCurrentProgress. That method checks the
 * player state, position, duration and current resource before saving or deleting progress.
 * getLastPlayProgress reads the saved position and asks the repository to query the network only
 * on the first lookup for a given video id. Because start calls stop first, at most one timer runs
 * at a time.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.viewmodel.coroutine.PLVVodMediaPlayerCoroutineScope
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerPlayingState
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerState
import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 记忆播放进度
 */
class VodRememberPlayProgressUseCase(
    private val coroutineScope: PLVVodMediaPlayerCoroutineScope,
    private val repo: PLVVodMediaPlayerRepo,
    private val mediator: PLVVodMediaPlayerDataMediator,
) {

    private var progressTimer: Timer? = null
    /**
     * Remembers the video id of the most recent lookup, so repeated lookups for the same video
     * skip the network query.
     */
    private var lastVideoId: String? = null

    /**
     * 获取媒体资源记忆播放进度（如部分视频需要回到上一次播放进度）
     * @param mediaResource 媒体资源
     * @param searchNetworkProgress 是否查询网络进度
     * @return 记忆播放进度，单位为毫秒
     */
    suspend fun getLastPlayProgress(
        mediaResource: PLVVodMediaResource,
        searchNetworkProgress: Boolean = true
    ): Long? {
        //同一视频不再查询网络进度
        val shouldSearchNetworkProgress = if (mediaResource.videoId != lastVideoId) {
            // Example: the first lookup for video "a" passes the caller's flag, and a second
            // lookup for "a" passes false.
            searchNetworkProgress
        } else {
            false
        }
        // Updated before the repository call, so a failing lookup still counts as done for this
        // video.
        lastVideoId = mediaResource.videoId
        return repo.getPlayProgress(
            mediaResource = mediaResource,
            searchNetworkProgress = shouldSearchNetworkProgress
        )
    }

    /**
     * 清除记忆播放进度
     */
    suspend fun deleteLastPlayProgress(mediaResource: PLVVodMediaResource) {
        repo.deletePlayProgress(mediaResource)
    }

    /**
     * 开始记忆当前播放进度
     */
    fun start() {
        // Cancels any running timer first, so calling start twice does not schedule two update
        // loops.
        stop()

        val taskInterval = Duration.seconds(1).toMillis()
        // A non-daemon timer thread is created; it keeps running until stop cancels it.
        progressTimer = Timer("timer-plv-vod-remember-play-progress", false).apply {
            // The first run happens immediately, then one runs every 1000 ms.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    if (mediator.isAutoContinueEnable()) {
                        val playingState = mediator.stateListenerRegistry?.playingState?.value
                        if (playingState == PLVMediaPlayerPlayingState.PLAYING) {
                            // The repository work runs in a coroutine on the IO dispatcher rather
                            // than on the timer thread.
                            coroutineScope.launch(Dispatchers.IO) {
                                updateCurrentProgress()
                            }
                        }
                    }
                }
            }, 0L, taskInterval)
        }
    }

    /**
     * 停止记忆当前播放进度
     */
    fun stop() {
        progressTimer?.cancel()
        progressTimer = null
    }

    /**
     * 更新当前播放进度
     */
    suspend fun updateCurrentProgress() {
        // A missing registry or state falls back to IDLE, which returns early without touching
        // stored progress.
        val playerState = mediator.stateListenerRegistry?.playerState?.value ?: PLVMediaPlayerState.STATE_IDLE
        if (!listOf(
                PLVMediaPlayerState.STATE_PLAYING,
                PLVMediaPlayerState.STATE_PAUSED,
                PLVMediaPlayerState.STATE_COMPLETED,
            ).contains(playerState)
        ) {
            return
        }
        // A missing position or duration becomes -1 and is rejected by the next check.
        val position = mediator.stateListenerRegistry?.progressState?.value ?: -1L
        val duration = mediator.stateListenerRegistry?.durationState?.value ?: -1L
        if (position < 0 || duration < 0) {
            return
        }

        // Without a current resource nothing is saved.
        val currentResource = mediator.vodMediaResource ?: return

        updateCurrentPosition(currentResource, position, duration)
    }

    /**
     * 更新需要记忆的播放进度
     */
    private suspend fun updateCurrentPosition(
        currentResource: PLVVodMediaResource, position: Long, duration: Long,
    ) {
        // Example: with a duration of 60000 ms, positions 2000 and 58000 delete the stored
        // progress, since 58000 > 57000, while 30000 is stored; with a duration under 3000 ms
        // every valid position deletes it.
        if (position < Duration.seconds(3).toMillis() || (position > duration - Duration.seconds(3).toMillis())) {
            repo.deletePlayProgress(currentResource)
        } else {
            repo.updatePlayProgress(currentResource, position)
        }
    }
}
