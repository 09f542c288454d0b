/*
 * Gives the on-demand use cases one place to fetch video info, tokens, play progress, subtitles
 * and PDX bytes, and to send view logs, QoS events and elogs. Reads try the local data source
 * first and fall back to the network only when the local one yields null. Progress lookup goes
 * through ValidDurationSearch, and two top-level functions expose each source's stored progress to
 * module code. Subtitle download or parse failures are logged and returned as null instead of
 * thrown. Sends go straight to the network source, except elogs, which are also stored locally.
 */
package net.torlevo.android.player.business.scene.vod.model

import net.torlevo.android.player.business.scene.common.model.api.vo.PLVQosEventVO
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonVO
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodViewLogVO
import net.torlevo.android.player.business.scene.common.model.datasource.PLVElogLocalDataSource
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaSubtitle
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.vod.model.datasource.PLVVodMediaLocalDataSource
import net.torlevo.android.player.business.scene.vod.model.datasource.PLVVodMediaNetworkDataSource
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodElogStatisticsData
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodSubtitleFile
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.ParseSubtitleLambda
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodUpdateSubtitleUseCase
import net.torlevo.android.common.libs.encdec.encodeToJson
import net.torlevo.android.player.sdk.foundation.log.logger

/**
 * 点播播放器仓库：本地数据优先，其次网络数据。
 */
class PLVVodMediaPlayerRepo internal constructor(
    val mediator: PLVVodMediaPlayerDataMediator,
    internal val localDataSource: PLVVodMediaLocalDataSource,
    internal val networkDataSource: PLVVodMediaNetworkDataSource,
) {
    companion object {
        /**
         * The log tag used when a subtitle file fails to download or parse.
         */
        private const val TAG = "PLVVodMediaPlayerRepo"
    }

    /**
     * 获取视频json，本地已下载的优先
     */
    suspend fun getVideoJson(mediaResource: PLVVodMediaResource): PLVVodVideoJsonVO? =
        localDataSource.getVideoJson(mediaResource) ?: networkDataSource.getVideoJson(mediaResource.videoId)

    /**
     * 获取视频token，本地已下载的优先
     */
    suspend fun getVideoToken(mediaResource: PLVVodMediaResource): PLVVodVideoTokenVO? =
        localDataSource.getVideoToken(mediaResource) ?: networkDataSource.getVideoToken(mediaResource)

    /**
     * Local only: the bitrates already downloaded for this resource.
     */
    suspend fun getLocalDownloadedBitRates(mediaResource: PLVVodMediaResource): List<PLVMediaBitRate> =
        localDataSource.getLocalDownloadedBitRates(mediaResource)

    /**
     * 获取记忆播放进度，单位为毫秒；没有有效进度时为 null
     * @param searchNetworkProgress 是否同时查询网络进度（网络进度优先）
     */
    suspend fun getPlayProgress(mediaResource: PLVVodMediaResource, searchNetworkProgress: Boolean): Long? =
        ValidDurationSearch(searchNetworkProgress, this, mediaResource)()

    /**
     * Deleting and updating progress touch only local storage, never the network copy.
     */
    suspend fun deletePlayProgress(mediaResource: PLVVodMediaResource) =
        localDataSource.deletePlayProgress(mediaResource)

    suspend fun updatePlayProgress(mediaResource: PLVVodMediaResource, progress: Long) =
        localDataSource.updatePlayProgress(mediaResource, progress)

    /**
     * 下载并解析字幕文件，失败时为 null
     */
    internal suspend fun getVodSubtitleFile(useCase: VodUpdateSubtitleUseCase, subtitle: PLVMediaSubtitle): PLVVodSubtitleFile? =
        runCatching { ParseSubtitleLambda(useCase, subtitle)() }
            .onFailure { logger.info(TAG, "getVodSubtitleFile fail, url = ${subtitle.url}", it) }
            .getOrNull()

    /**
     * 获取字幕源码，本地文件优先
     */
    suspend fun getSubtitleSrtRawString(url: String): String? =
        localDataSource.getSubtitleSrtRawString(url) ?: networkDataSource.getSubtitleSrtRawString(url)

    /**
     * There is no local lookup for these bytes; they always come from the network source.
     */
    suspend fun getPdxBytes(url: String): ByteArray? = networkDataSource.getPdxBytes(url)

    /**
     * sendViewLog and sendQosEvent delegate directly and keep no local copy, unlike sendElog.
     */
    suspend fun sendViewLog(viewLogVO: PLVVodViewLogVO) = networkDataSource.sendViewLog(viewLogVO)

    suspend fun sendQosEvent(qosEventVO: PLVQosEventVO) = networkDataSource.sendQosEvent(qosEventVO)

    /**
     * 本地保存一份 elog 后上报
     */
    suspend fun sendElog(elogData: PLVVodElogStatisticsData) {
        // Saving comes first, so the elog stays stored locally even if the network send fails. If
        // saving throws, nothing is sent.
        PLVElogLocalDataSource.saveElog(encodeToJson(elogData))
        networkDataSource.sendElog(elogData)
    }
}

/**
 * 网络记忆播放进度
 */
internal suspend fun probeNetworkProgress(repo: PLVVodMediaPlayerRepo, resource: PLVVodMediaResource): Long? =
    repo.networkDataSource.getPlayProgress(resource)

/**
 * 本地记忆播放进度
 */
internal suspend fun probeLocalProgress(repo: PLVVodMediaPlayerRepo, resource: PLVVodMediaResource): Long? =
    repo.localDataSource.getPlayProgress(resource)
