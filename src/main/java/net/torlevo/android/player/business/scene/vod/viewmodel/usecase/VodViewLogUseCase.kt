/*
 * Counts playback time and reports view logs for VOD playback. startViewLogTimer resets the
 * counters and starts a one-second fixed-rate Timer thread. On each tick, elapsed seconds rise and
 * play time is added only while the video is loaded, not buffering and PLAYING. Each tick also
 * pushes the totals to the mediator's viewLogStatistics. Every reportFreq ticks, the tick launches
 * sendViewLog on the IO dispatcher. sendViewLog builds a record from mediator state and saves the
 * sent progress as the next record's preProgress. stopViewLogTimer cancels the timer, and start
 * calls it first, so one instance keeps a single live timer.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodViewLogVO
import net.torlevo.android.player.business.scene.common.model.vo.PLVViewLogStatisticsVO
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodChildAccountAuthentication
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMainAccountAuthentication
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.viewmodel.coroutine.PLVVodMediaPlayerCoroutineScope
import net.torlevo.android.player.core.api.listener.state.PLVMediaPlayerPlayingState
import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 点播播放统计用例，定时统计播放时长并上报播放记录
 *
 * @param coroutineScope 协程作用域，用于发送播放记录
 * @param repo 点播播放器仓库，可使用其中的方法进行接口请求和状态操作
 * @param mediator 点播播放器数据中介，可使用其中的数据进行请求和响应
 */
class VodViewLogUseCase(
    private val coroutineScope: PLVVodMediaPlayerCoroutineScope,
    private val repo: PLVVodMediaPlayerRepo,
    private val mediator: PLVVodMediaPlayerDataMediator,
) {
    /** 播放统计定时器任务, 每秒执行一次, 仅在启动播放统计任务之后才有值 */
    private var timer: Timer? = null
    /** 启动统计监听的时刻累计估算的运行时间，单位为秒 */
    private var elapsedSeconds = 0L
    /** 启动统计监听的时刻累计估算的播放时长时间，单位为秒, 1倍速估算 */
    private var playDurationSeconds = 0L
    /** 启动统计监听的时刻累计估算的播放时长时间，单位为毫秒, 按倍速估算 */
    private var playDurationMillis = 0L
    /** 为true时上报的播放记录不带观众头像和广告标识 */
    var isLive = false
    /** 最近一次发送的播放进度记录, 单位为秒 */
    private var lastSentProgress = -1L

    /**
     * 后台累计的播放时长是否累加计算播放进度，播放未初始化完成、缓冲中或未在播放时不累计时长
     */
    private fun isAccumulatePlayDuration(): Boolean {
        // Nothing is counted until both a video JSON and a play id exist.
        if (mediator.currentVideoJson?.value == null || mediator.currentPlayId == null) {
            return false
        }

        // A null registry or a null isBuffering value gives false here, so an unknown buffering
        // state also stops accumulation.
        val isNotBuffering =
            mediator.stateListenerRegistry?.isBuffering?.value == false
        if (!isNotBuffering) {
            return false
        }

        // A null registry compares as null, which is not PLAYING, so the result is false.
        return mediator.stateListenerRegistry?.playingState?.value ==
            PLVMediaPlayerPlayingState.PLAYING
    }

    /**
     * 对外上报时长数据
     */
    private fun reportViewLogStatisticsState() {
        // Without a play id, no statistics are published for this tick.
        val playId = mediator.currentPlayId ?: return
        val statistics =
            PLVViewLogStatisticsVO(
                playId = playId,
                duration = Duration.seconds(elapsedSeconds),
                playDuration = Duration.seconds(playDurationSeconds),
                observerPlayDuration = Duration.millis(playDurationMillis),
            )

        // observerPlayDuration carries the speed-scaled milliseconds, while playDuration counts
        // one second per playing tick.
        mediator.viewLogStatistics?.setValue(statistics)
    }

    /**
     * 发送播放记录
     */
    @Suppress("TooGenericExceptionThrown")
    private suspend fun sendViewLog() {
        // Progress is in milliseconds, and integer division floors it, so 65,900 ms gives 65.
        val playedSeconds =
            (mediator.stateListenerRegistry?.progressState?.value ?: 0L) / 1000
        // checkNotNull throws IllegalStateException when the play id or video id is missing, so
        // that tick sends no record. userId is filled only for main-account authentication and
        // appId only for child-account authentication; both are otherwise "". elapsedTime takes
        // the playing seconds and duration takes the total ticks.
        val viewLogVO =
            PLVVodViewLogVO(
                playId = checkNotNull(mediator.currentPlayId),
                userId =
                    (mediator.vodMediaResource?.authentication as? PLVVodMainAccountAuthentication)
                        ?.userId
                        ?: "",
                vid = checkNotNull(mediator.vodMediaResource?.videoId),
                download = mediator.getTrafficByteCount?.invoke() ?: 0L,
                elapsedTime = playDurationSeconds,
                duration = elapsedSeconds,
                playedTime = playedSeconds,
                totalTime =
                    (mediator.stateListenerRegistry?.durationState?.value ?: 0L) / 1000,
                cataId = mediator.currentVideoJson?.value?.cataid ?: 0,
                ptime = mediator.currentDataSource?.url ?: "",
                version = "2.7.4-20260513",
                viewId =
                    mediator.vodMediaResource
                        ?.viewerParam
                        ?.viewerId,
                viewerAvatar =
                    mediator.vodMediaResource
                        ?.viewerParam
                        ?.viewerAvatar
                        ?.takeUnless { isLive },
                keepPlay =
                    mediator.currentVideoJson
                        ?.value
                        ?.keep_play,
                viewerName =
                    mediator.vodMediaResource
                        ?.viewerParam
                        ?.viewerName,
                viewLogParam3 =
                    mediator.vodMediaResource
                        ?.viewerParam
                        ?.viewLogParam3,
                viewLogParam4 =
                    mediator.vodMediaResource
                        ?.viewerParam
                        ?.viewLogParam4,
                viewLogParam5 =
                    mediator.vodMediaResource
                        ?.viewerParam
                        ?.viewLogParam5,
                playerType = "torlevo-android-media-player-sdk",
                appId =
                    (mediator.vodMediaResource?.authentication as? PLVVodChildAccountAuthentication)
                        ?.appId
                        ?: "",
                ad = if (isLive) null else "bop",
                engagement =
                    mediator.currentVideoJson
                        ?.value
                        ?.engagementEnabled
                        ?: false,
                speed =
                    mediator.stateListenerRegistry?.speed?.value ?: 1.0f,
                preProgress = lastSentProgress,
            )

        // lastSentProgress changes only after this call returns, so a failed send leaves the
        // previous preProgress, which is -1 for the first record.
        repo.sendViewLog(viewLogVO)

        // The next record's preProgress is this record's playedTime.
        lastSentProgress = playedSeconds
    }

    /**
     * 启动播放统计任务
     */
    fun startViewLogTimer() {
        // 停止现有定时器
        stopViewLogTimer()
        // 初始化统计数据
        this.elapsedSeconds = 0L
        // Every counter starts again from zero, so totals cover only this timer run.
        this.playDurationSeconds = 0L
        this.playDurationMillis = 0L
        this.lastSentProgress = -1L
        // isLive is reset here, so a caller that needs it true must set it after
        // startViewLogTimer.
        this.isLive = false

        // 每秒执行一次
        val timerInterval = Duration.seconds(1)
        // A non-daemon Timer thread runs until cancel; the delay of 0 below makes the first tick
        // run at once, so elapsedSeconds is 1 after that tick.
        this.timer = Timer("timer-plv-vod-viewlog", false)
        // 启动定时任务
        timer?.scheduleAtFixedRate(
            0L,
            timerInterval.toMillis(),
        ) {
            // 运行时长自增
            elapsedSeconds += 1
            // 累计播放时长
            if (isAccumulatePlayDuration()) {
                // At speed 1.5, each playing tick adds 1 to playDurationSeconds and 1000 × 1.5 =
                // 1500 to playDurationMillis.
                val speed = mediator.stateListenerRegistry?.speed?.value ?: 1.0f
                playDurationSeconds += 1
                playDurationMillis +=
                    (timerInterval.toMillis() * speed).toLong()
            }

            // 通知页面更新时间信息
            reportViewLogStatisticsState()

            // 根据设置, 按配置间隔（秒）执行播放记录上报
            val reportInterval = mediator.currentVideoJson?.value?.reportFreq?.takeIf { it > 0 } ?: 10
            // With the default of 10, logs go out on ticks 10, 20, 30; a reportFreq of 0 or less
            // takes the default too.
            if (elapsedSeconds % reportInterval == 0L) {
                // The send runs off the timer thread, so ticks keep counting while a request is in
                // flight.
                coroutineScope.launch(Dispatchers.IO) {
                    sendViewLog()
                }
            }
        }
    }

    /**
     * 停止播放统计任务
     */
    fun stopViewLogTimer() {
        // A cancelled Timer cannot be rescheduled, so start always builds a new one; on a null
        // timer this does nothing.
        timer?.cancel()
    }
}
