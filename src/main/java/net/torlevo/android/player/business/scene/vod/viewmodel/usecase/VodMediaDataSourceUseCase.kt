/*
 * Builds the ordered play list for one VOD video (head adverts, opening teaser, main content,
 * ending teaser, tail adverts) from the video JSON and token held by the mediator, and steps
 * through it. setupPlayTargetContent must run first. For a new video id it rebuilds the whole
 * list; for the same id it only regenerates the main entry. It then publishes the first target at
 * or after the requested stage. Each change of target goes to the output event, the auxiliary
 * binding bridge and the registry's current stage. Player completion, advert clicks and an unbound
 * auxiliary area all advance through playNextContent.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import java.net.URL
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toCollection
import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.common.libs.lang.state.MutableObserver
import net.torlevo.android.player.business.scene.auxiliary.model.vo.PLVAdvertMediaDataSource
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoType
import net.torlevo.android.player.business.scene.common.model.api.vo.headTeaserTime
import net.torlevo.android.player.business.scene.common.model.api.vo.headTeaserUrl
import net.torlevo.android.player.business.scene.common.model.api.vo.isNotAllowHttpDns
import net.torlevo.android.player.business.scene.common.model.api.vo.isNotSupportMediaCodec
import net.torlevo.android.player.business.scene.common.model.api.vo.isShowHeadTeaser
import net.torlevo.android.player.business.scene.common.model.api.vo.isShowTailTeaser
import net.torlevo.android.player.business.scene.common.model.api.vo.tailTeaserTime
import net.torlevo.android.player.business.scene.common.model.api.vo.tailTeaserUrl
import net.torlevo.android.player.business.scene.common.model.api.vo.videoType
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayStage
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaPlayTargetContent
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnCompletedEvent
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOption
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum
import net.torlevo.android.player.core.api.option.PLVMediaPlayerOptionEnum.Internal
import net.torlevo.android.player.core.api.vo.PLVVodMediaDataSource
import net.torlevo.android.player.sdk.foundation.di.LifecycleAwareDependComponent
import net.torlevo.android.player.sdk.foundation.lang.Duration
import net.torlevo.android.player.sdk.foundation.log.logger
import net.torlevo.android.player.sdk.foundation.network.httpdns.PLVMediaPlayerHttpDns

/**
 * 点播场景下生成播放目标内容（片头广告、片头、正片、片尾、片尾广告）及正片播放选项，并按顺序切换播放目标。
 */
class VodMediaDataSourceUseCase(
    internal val repo: PLVVodMediaPlayerRepo,
    internal val mediaInfoUseCase: VodMediaInfoUseCase,
    private val rememberPlayProgressUseCase: VodRememberPlayProgressUseCase,
    private val vodAuxiliaryBindingBridge: VodAuxiliaryBindingBridge,
    internal val mediator: PLVVodMediaPlayerDataMediator,
) : LifecycleAwareDependComponent {

    companion object {

        private const val TAG = "VodMediaDataSourceUseCase"
    }

    /**
     * Output event handed in by the latest setupPlayTargetContent call; while null, target changes
     * reach only the bridge and the stage registry.
     */
    private var mediaPlayTargetContentEvent: MutableEvent<PLVMediaPlayTargetContent>? = null

    /**
     * Cache key: the list is rebuilt whenever a setup call brings a different video id, and
     * onDestroy clears it so the next setup rebuilds.
     */
    private var lastVideoId: String? = null
    /**
     * Targets in play order; while null, playNextContent and fillMainContent return without doing
     * anything.
     */
    private var playTargetContents: MutableList<PLVMediaPlayTargetContent>? = null

    /**
     * Marker that playNextContent locates with indexOf; when it is null, indexOf gives -1, so the
     * next index is 0.
     */
    private var currentPlayTargetContent: PLVMediaPlayTargetContent? = null

    private fun updateCurrentPlayTarget(target: PLVMediaPlayTargetContent) {
        currentPlayTargetContent = target
        mediaPlayTargetContentEvent?.setValue(target)
        vodAuxiliaryBindingBridge.mediaPlayTargetContent.setValue(target)
        mediator.businessListenerRegistry?.currentPlayStage?.setValue(target.stage)
        logger.info(TAG, "updateCurrentPlayTarget, stage = ${target.stage}, dataSource = ${target.dataSource}")
        // When the auxiliary area is bound, a non-main target stays until a completion event or a
        // click calls playNextContent.
        if (vodAuxiliaryBindingBridge.isBinding()) return
        // 未绑定辅助区时，非正片内容直接跳到下一个播放目标
        if (currentPlayTargetContent?.stage != PLVMediaPlayStage.MAIN_CONTENT) {
            // This recursion skips every non-main target at once; with [HEAD_ADVERT,
            // PLAYER_OPENING, MAIN_CONTENT] each advert is published and then passed until main
            // content is reached.
            playNextContent()
        }
    }

    internal fun playNextContent() {
        val playTargetContents = playTargetContents ?: return
        // If the current target is absent from the list, -1 + 1 starts from index 0; with five
        // targets and the current one at index 4, the index becomes 5 and the end branch runs.
        val currentMediaContentIndex = playTargetContents.indexOf(currentPlayTargetContent) + 1
        if (currentMediaContentIndex >= playTargetContents.size) {
            // The current target is left unchanged here, so repeated calls keep reporting
            // END_STAGE.
            mediator.businessListenerRegistry?.currentPlayStage?.setValue(PLVMediaPlayStage.END_STAGE)
            return
        }
        val target = playTargetContents[currentMediaContentIndex]
        updateCurrentPlayTarget(target)
    }

    /**
     * Completion subscription; it is disposed and re-created on every rebuild so that one
     * completion advances the list by one step only.
     */
    private var onCompletedObserver: MutableObserver<PLVMediaPlayerOnCompletedEvent>? = null

    /**
     * 以下为播放目标内容设置
     */
    @Throws(PLVMediaPlayerBusinessException::class)
    suspend fun setupPlayTargetContent(
        outMediaPlayTargetContent: MutableEvent<PLVMediaPlayTargetContent>,
        startStage: PLVMediaPlayStage = PLVMediaPlayStage.HEAD_ADVERT
    ) {
        // Stored before anything can throw, so even a failing setup replaces the output event.
        mediaPlayTargetContentEvent = outMediaPlayTargetContent

        // The video id is read only when the current resource is a PLVVodMediaResource; otherwise
        // setup fails with ERROR_GET_VIDEO_JSON.
        val videoId = (mediator.currentMediaResource?.value as? PLVVodMediaResource)?.videoId
            ?: throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "setupPlayTargetContent currentMediaResource videoId is null"
            )
        // A new video or a missing list resets the position and re-subscribes to completion before
        // loading the list.
        if (videoId != lastVideoId || playTargetContents == null) {
            lastVideoId = videoId
            currentPlayTargetContent = null
            onCompletedObserver?.dispose()
            onCompletedObserver = mediator.eventListenerRegistry?.onCompleted?.observe {
                playNextContent()
            }

            // Errors from the generators, such as missing video JSON, propagate to the caller.
            loadPlayTargetContents()
        } else {
            // Same video: adverts and teasers are kept, while the main entry is rebuilt so its
            // data source and options (token, resume position, DNS mapping) are current.
            fillMainContent()
        }

        // Chooses by stage order, so a startStage of MAIN_CONTENT skips the adverts and the
        // opening teaser; if no stage matches, nothing is published.
        playTargetContents?.firstOrNull { it.stage >= startStage }?.let {
            updateCurrentPlayTarget(it)
        }
    }

    /**
     * Clears the position, the list and the cache key so that the next setup rebuilds from
     * scratch.
     */
    override fun onDestroy() {
        onCompletedObserver?.dispose()
        currentPlayTargetContent = null
        playTargetContents = null
        lastVideoId = null
    }

    /**
     * 构造当次播放视频的所有的播放目标数据源
     */
    private suspend fun loadPlayTargetContents() {
        // The flow is collected into an ArrayList in emission order, which is the play order; the
        // mutable list lets fillMainContent replace the main entry in place.
        playTargetContents = flow {
            generateAdvertDataSource(PLVMediaPlayStage.HEAD_ADVERT).forEach { emit(it) }
            generatePlayerOpeningDataSource()?.let { emit(it) }
            val mainDataSource = generateMainDataSource()
            emit(
                PLVMediaPlayTargetContent(
                    PLVMediaPlayStage.MAIN_CONTENT,
                    generatePlayerOptions(mainDataSource),
                    mainDataSource
                )
            )
            generatePlayerEndingDataSource()?.let { emit(it) }
            generateAdvertDataSource(PLVMediaPlayStage.TAIL_ADVERT).forEach { emit(it) }
        }.toCollection(ArrayList())
    }

    /**
     * 从 PLVVideoJson 获取适用于广告时的媒体数据源,如果没有，返回空
     */
    private fun generateAdvertDataSource(
        targetStage: PLVMediaPlayStage
    ): List<PLVMediaPlayTargetContent> {
        // Missing video JSON throws; a missing adMatter only means no adverts.
        val currentVideoInfo = mediator.currentVideoJson?.value
            ?: throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "generateMediaDataSource require video json, but current video json is null"
            )
        val advertMatter = currentVideoInfo.adMatter ?: return emptyList()
        val advertList = advertMatter
            .filterNotNull()
            .filter { item ->
                when (targetStage) {
                    // Adverts are chosen by their location code for the given stage; any other
                    // stage gets an empty list.
                    PLVMediaPlayStage.HEAD_ADVERT -> item.location == "1"
                    PLVMediaPlayStage.TAIL_ADVERT -> item.location == "3"
                    else -> false
                }
            }
        // A missing adid falls back to the item's hash code and a missing url to an empty string.
        // An adtype of 1 marks m3u8, missing durations become zero seconds, and a click advances
        // to the next target.
        return advertList.map { item ->
            PLVAdvertMediaDataSource(
                id = (item.adid ?: item.hashCode().toString()),
                url = item.matterurl ?: "",
                isM3u8Media = (item.adtype == 1),
                clickUrl = item.addrurl,
                duration = Duration.seconds(item.timesize ?: 0),
                showDisengageButton = (item.skipenabled ?: false),
                disengageButtonShowDuration = Duration.seconds(item.skiptime ?: 0),
                clickHandler = { playNextContent() }
            )
        }.map {
            // Advert targets carry no player options.
            PLVMediaPlayTargetContent(targetStage, emptyList(), it)
        }
    }

    private suspend fun generateMainDataSource(): PLVVodMediaDataSource {
        // The coroutineScope makes any child work started by GenerateDataSourceLambda finish or
        // fail before the data source is returned.
        return coroutineScope {
            GenerateDataSourceLambda(this@VodMediaDataSourceUseCase)()
        }
    }

    private fun generatePlayerEndingDataSource(): PLVMediaPlayTargetContent? {
        val currentVideoInfo = mediator.currentVideoJson?.value
            ?: throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "generateMediaDataSource require video json, but current video json is null"
            )
        val tailTeaserUrl = currentVideoInfo.tailTeaserUrl()
        val showTailTeaser = currentVideoInfo.isShowTailTeaser()
        // The teaser is added only when its url exists, its show flag is set and its time is above
        // zero. Any url not ending in .mp4, in any case, counts as m3u8: "a.MP4" gives false and
        // "a.m3u8" gives true.
        return if (tailTeaserUrl != null && showTailTeaser && currentVideoInfo.tailTeaserTime().value > 0L) {
            PLVMediaPlayTargetContent(
                PLVMediaPlayStage.PLAYER_ENDING,
                emptyList(),
                PLVAdvertMediaDataSource(
                    id = tailTeaserUrl,
                    url = tailTeaserUrl,
                    isM3u8Media = !tailTeaserUrl.endsWith(".mp4", ignoreCase = true),
                    clickUrl = null,
                    duration = currentVideoInfo.tailTeaserTime(),
                    showDisengageButton = false,
                    disengageButtonShowDuration = null,
                    clickHandler = { playNextContent() }
                )
            )
        } else {
            null
        }
    }

    private fun generatePlayerOpeningDataSource(): PLVMediaPlayTargetContent? {
        val currentVideoInfo = mediator.currentVideoJson?.value
            ?: throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "generateMediaDataSource require video json, but current video json is null"
            )
        val headTeaserUrl = currentVideoInfo.headTeaserUrl()
        val showHeadTeaser = currentVideoInfo.isShowHeadTeaser()
        // Same rules as the ending teaser, using the head teaser fields.
        return if (headTeaserUrl != null && showHeadTeaser && currentVideoInfo.headTeaserTime().value > 0L) {
            PLVMediaPlayTargetContent(
                PLVMediaPlayStage.PLAYER_OPENING,
                emptyList(),
                PLVAdvertMediaDataSource(
                    id = headTeaserUrl,
                    url = headTeaserUrl,
                    isM3u8Media = !headTeaserUrl.endsWith(".mp4", ignoreCase = true),
                    clickUrl = null,
                    duration = currentVideoInfo.headTeaserTime(),
                    showDisengageButton = false,
                    disengageButtonShowDuration = null,
                    clickHandler = { playNextContent() }
                )
            )
        } else {
            null
        }
    }

    private suspend fun fillMainContent() {
        // Returns silently when there is no list or no main entry, leaving the list unchanged.
        val playTargetContents = playTargetContents ?: return
        val oldMainContent = playTargetContents.firstOrNull { it.stage == PLVMediaPlayStage.MAIN_CONTENT }
            ?: return
        val index = playTargetContents.indexOf(oldMainContent)

        // The main entry is regenerated with fresh options and written back at its old index, so
        // every other target keeps its position.
        val mediaDataSource = generateMainDataSource()
        val playerOptions = generatePlayerOptions(mediaDataSource)
        val newMainContent = PLVMediaPlayTargetContent(
            PLVMediaPlayStage.MAIN_CONTENT,
            playerOptions,
            mediaDataSource
        )
        this.playTargetContents?.set(index, newMainContent)
    }

    /**
     * 根据 video json 和 video token 等信息，生成正片播放使用的播放器选项。
     */
    private suspend fun generatePlayerOptions(mediaDataSource: PLVVodMediaDataSource): List<PLVMediaPlayerOption> {
        val currentVideoInfo = mediator.currentVideoJson?.value
            ?: throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "generatePlayerOption require video json, but current video json is null"
            )
        val currentVideoToken = mediator.currentVideoToken

        // The local branch applies only when serverHost is exactly "local", and a null token also
        // counts as remote.
        val isLocalVideo = currentVideoToken?.serverHost == "local"

        val options = mutableListOf<PLVMediaPlayerOption>()
        // Options are appended in order; null values are passed straight to value().
        options += Internal.KEY_SEED.value(currentVideoInfo.seed_const?.toString())
        if (!isLocalVideo) {
            options += Internal.KEY_TOKEN.value(currentVideoToken?.tokenData?.token)
        } else {
            options += Internal.KEY_TOKEN.value("local")
            options += Internal.DEVICE_TYPE.defaultValue()
            // The pool id is the part of videoId before the first "_", so "abc_1" becomes "abc";
            // without an underscore the whole id is used.
            options += Internal.VIDEO_POOL_ID.value(currentVideoToken?.tokenData?.videoId?.substringBefore("_"))
            options += Internal.SIGNATURE.value(currentVideoToken?.tokenData?.token)
        }

        options += Internal.FF_CONST.value(currentVideoInfo.nkv?.toString())
        options += Internal.HLS_PRIVATE.value(currentVideoInfo.hlsPrivate?.toString())
        options += Internal.VIEWER_ID.value(currentVideoToken?.tokenData?.viewerId)

        // The value "0" turns off the media codec for videos flagged as unsupported.
        if (currentVideoInfo.isNotSupportMediaCodec()) {
            options += PLVMediaPlayerOptionEnum.USE_MEDIA_CODEC.value("0")
        }

        // The resume position is added only when auto-continue is on and a VOD resource exists; a
        // missing saved position gives an empty string.
        if (mediator.isAutoContinueEnable() && mediator.vodMediaResource != null) {
            val lastPlayProgress = rememberPlayProgressUseCase.getLastPlayProgress(mediator.vodMediaResource!!)
            options += PLVMediaPlayerOptionEnum.SEEK_AT_START.value(lastPlayProgress?.toString() ?: "")
        }

        // 获取HTTPDNS IP映射
        val httpDnsOptions = when {
            // The DNS mapping is attempted only for encrypted m3u8 videos whose JSON does not
            // forbid HTTPDNS.
            currentVideoInfo.videoType == PLVVodVideoType.ENCRYPTED_M3U8 && !currentVideoInfo.isNotAllowHttpDns() -> {
                // A malformed URL or any blank host or IP, rejected by require, makes the whole
                // block yield no options, so playback goes ahead without a mapping. The key host
                // comes from the main source URL and the CDN host from the current route.
                runCatching {
                    val originUrl = mediaDataSource.url
                    val keyHost = URL(originUrl).host
                    val cdnHost = mediator.currentMediaRoute?.value?.host ?: ""
                    val keyIp = PLVMediaPlayerHttpDns.getIp(keyHost)
                    val cdnIp = PLVMediaPlayerHttpDns.getIp(cdnHost)
                    listOf(keyIp, keyHost, cdnIp, cdnHost)
                        .forEach { require(!it.isNullOrBlank()) }
                    listOf(
                        Internal.IP_ADDR.value("[$cdnIp]"),
                        Internal.IP_HOST.value(cdnHost),
                        Internal.IP_ADDR_SSL.value("[$cdnIp]"),
                        Internal.IP_HOST_SSL.value(cdnHost),
                        Internal.IP_ADDR_KEY.value("[$keyIp]"),
                        Internal.IP_HOST_KEY.value(keyHost),
                    )
                }.getOrDefault(emptyList())
            }
            else -> emptyList()
        }
        options += httpDnsOptions

        // 追加 UserAgent
        options += Internal.USER_AGENT.value("torlevo-android-media-player-sdk2.7.4-20260513 " + System.getProperty("http.agent"))

        return options
    }

}
