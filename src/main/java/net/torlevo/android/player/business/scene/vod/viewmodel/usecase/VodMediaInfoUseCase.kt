/*
 * Resolves the playable URL for the current video and keeps the mediator's selection state in step
 * with it. currentVideoUrl reads the video JSON and the output mode from the mediator. It picks
 * either the audio-only link or a source, MP4 or HLS link matched to the requested bit rate and
 * route, appends a play id, and records the serving domain. postMediaInfo fills the supported bit
 * rate and route lists, and setBitRateByIndex and setRouteByIndex only choose from those lists, so
 * until it runs, the current bit rate and route stay unchanged.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import java.net.URL

import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonVO
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoType
import net.torlevo.android.player.business.scene.common.model.api.vo.availableRoutes
import net.torlevo.android.player.business.scene.common.model.api.vo.isSupportAudioOnlyMode
import net.torlevo.android.player.business.scene.common.model.api.vo.videoType
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaOutputMode
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaRoute
import net.torlevo.android.player.business.scene.common.model.vo.probabilityRandom
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.sdk.foundation.lang.setHttpQueryParameter

import okhttp3.HttpUrl.Companion.toHttpUrl

class VodMediaInfoUseCase(
    private val repo: PLVVodMediaPlayerRepo,
    private val mediator: PLVVodMediaPlayerDataMediator,
) {

    fun currentVideoUrl(): String? {
        // The lazy message lambda throws the business exception itself, so a missing video JSON
        // surfaces as ERROR_GET_VIDEO_JSON rather than IllegalStateException.
        val videoJson = checkNotNull(mediator.currentVideoJson?.value) {
            throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "currentVideoUrl require video json, but current video json is null"
            )
        }
        val outputMode = mediator.currentMediaOutputMode?.value
        // Audio-only is used only when it is both requested and supported; in every other case the
        // mode is rewritten to AUDIO_VIDEO, so the mediator reflects the stream actually chosen.
        val videoUrl: String? = if (outputMode == PLVMediaOutputMode.AUDIO_ONLY && videoJson.isSupportAudioOnlyMode()) {
            mediator.currentMediaOutputMode?.setValue(PLVMediaOutputMode.AUDIO_ONLY)
            // The existing play id is reused; generateNewPlayId is called only when none exists,
            // and it stores the new id for later URLs.
            setHttpQueryParameter(
                videoJson.aac_link!!,
                "pid" to (mediator.currentPlayId ?: generateNewPlayId())
            )
        } else {
            mediator.currentMediaOutputMode?.setValue(PLVMediaOutputMode.AUDIO_VIDEO)
            val playSourceUrl: String? = when (videoJson.videoType) {
                PLVVodVideoType.SOURCE -> {
                    videoJson.play_source_url
                }

                PLVVodVideoType.MP4 -> {
                    val bitRate = mediator.currentMediaBitRate?.value ?: PLVMediaBitRate.BITRATE_AUTO
                    // With three non-null MP4 entries the highest index is 2, so a requested index
                    // of 5 becomes 2 and a negative index becomes 0; a null mp4 list gives a
                    // highest index of 0.
                    val maxBitRate = (videoJson.mp4?.filterNotNull()?.size ?: 1) - 1
                    val targetBitRate = bitRate.index.coerceAtLeast(0).coerceAtMost(maxBitRate)
                    var targetUrl = videoJson.mp4?.getOrNull(targetBitRate) ?: throw PLVMediaPlayerBusinessException(
                        PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                        "currentMp4VideoUrl target bitRate $targetBitRate url is null"
                    )
                    // Without a chosen route, the first available route is used; an empty route
                    // list throws here.
                    val route = mediator.currentMediaRoute?.value ?: videoJson.availableRoutes()[0]
                    setBitRateByIndex(targetBitRate)
                    setRouteByIndex(route.index)

                    // Only absolute http(s) URLs get their CDN host swapped, and replaceFirst
                    // replaces just the first occurrence of the host text.
                    if (targetUrl.startsWith("http") && route.host != null) {
                        val curCdnHost = URL(targetUrl).host
                        targetUrl = targetUrl.replaceFirst(curCdnHost, route.host)
                    }
                    targetUrl
                }

                PLVVodVideoType.UNENCRYPTED_M3U8 -> {
                    buildM3u8Url(videoJson)
                }

                PLVVodVideoType.ENCRYPTED_M3U8 -> {
                    buildM3u8Url(videoJson)
                }
            }
            // every video url carries the play id
            playSourceUrl?.let {
                setHttpQueryParameter(it, "pid" to (mediator.currentPlayId ?: generateNewPlayId()))
            }
        }
        // Non-http URLs, such as local paths, clear currentDomain. HLS in audio-video mode takes
        // the domain from the current route's host instead of the URL's host.
        if (videoUrl != null && videoUrl.startsWith("http")) {
            val url = videoUrl.toHttpUrl()
            val isAudioVideo = mediator.currentMediaOutputMode?.value == PLVMediaOutputMode.AUDIO_VIDEO
            val isM3u8 = listOf(PLVVodVideoType.UNENCRYPTED_M3U8, PLVVodVideoType.ENCRYPTED_M3U8).contains(
                videoJson.videoType
            )
            if (isAudioVideo && isM3u8) {
                mediator.currentDomain = mediator.currentMediaRoute?.value?.host
            } else {
                mediator.currentDomain = url.host
            }
        } else {
            mediator.currentDomain = null
        }
        return videoUrl
    }

    /**
     * Mirrors the MP4 clamping against the hls list, then appends the route's short host and the
     * video token as query parameters; a missing token is sent as an empty string.
     */
    private fun buildM3u8Url(videoJson: PLVVodVideoJsonVO): String {
        val bitRate = mediator.currentMediaBitRate?.value ?: PLVMediaBitRate.BITRATE_AUTO
        val maxBitRate = (videoJson.hls?.filterNotNull()?.size ?: 1) - 1
        val targetBitRate = bitRate.index.coerceAtLeast(0).coerceAtMost(maxBitRate)
        val targetUrl = videoJson.hls?.getOrNull(targetBitRate) ?: throw PLVMediaPlayerBusinessException(
            PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
            "currentM3u8VideoUrl target bitRate $targetBitRate url is null"
        )

        // Without a chosen route, one is picked by probabilityRandom, falling back to the first
        // available route if that yields null.
        val route = mediator.currentMediaRoute?.value ?: videoJson.availableRoutes().probabilityRandom()
        ?: videoJson.availableRoutes()[0]
        setBitRateByIndex(targetBitRate)
        setRouteByIndex(route.index)
        val routeHost = route.hostShort!!
        val token = mediator.currentVideoToken?.tokenData?.token ?: ""
        return setHttpQueryParameter(targetUrl, "route" to routeHost, "token" to token)
    }

    fun generateNewPlayId(): String {
        // Builds the id from the current time in milliseconds, an "X" and a random seven-digit
        // number between 1000000 and 1999999.
        val pid = "${System.currentTimeMillis()}X${(1000000..1999999).random()}"
        mediator.currentPlayId = pid
        return pid
    }

    fun postMediaInfo() {
        val videoJson = checkNotNull(mediator.currentVideoJson?.value) {
            throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "postMediaInfo require video json, but current video json is null"
            )
        }
        // A SOURCE video offers exactly one bit rate; the other types use df_num, or 1 when it is
        // absent.
        val bitRateDefLength = when (videoJson.videoType) {
            PLVVodVideoType.SOURCE -> 1
            else -> videoJson.df_num ?: 1
        }
        // df_num 2 yields FLUENCY and HIGH; 0 or less yields an empty list, after which
        // setBitRateByIndex can select nothing.
        mediator.supportMediaBitRates?.setValue(buildList<PLVMediaBitRate> {
            if (bitRateDefLength >= 1) add(PLVMediaBitRate.VOD_FLUENCY)
            if (bitRateDefLength >= 2) add(PLVMediaBitRate.VOD_HIGH)
            if (bitRateDefLength >= 3) add(PLVMediaBitRate.VOD_SUPER)
        })
        mediator.supportMediaRoutes?.setValue(videoJson.availableRoutes())
        mediator.supportMediaOutputModes?.setValue(buildList<PLVMediaOutputMode> {
            add(PLVMediaOutputMode.AUDIO_VIDEO)
            if (videoJson.isSupportAudioOnlyMode()) add(PLVMediaOutputMode.AUDIO_ONLY)
        })
    }

    /**
     * Both !! assertions require the media resource and video JSON to be set before this call.
     */
    suspend fun selectBitRate() {
        val media = mediator.vodMediaResource!!
        val videoJson = mediator.currentVideoJson?.value!!

        val targetBitRate = mediator.targetMediaBitRate?.value ?: PLVMediaBitRate.BITRATE_AUTO
        // For an auto request, the first locally downloaded bit rate wins when one exists, and the
        // method returns early.
        if (targetBitRate.index == PLVMediaBitRate.BITRATE_AUTO.index) {
            val localDownloadedBitRates = repo.getLocalDownloadedBitRates(media)
            if (localDownloadedBitRates.isNotEmpty()) {
                setBitRateByIndex(localDownloadedBitRates[0].index)
                return
            }
        }
        // The requested index is clamped against the hls list size, whatever the video type.
        setBitRateByIndex(
            targetBitRate.index.coerceAtLeast(0).coerceAtMost(
                (videoJson.hls?.filterNotNull()?.size ?: 1) - 1
            )
        )
    }

    /**
     * Does nothing when the supported list has not been posted yet or does not offer the given
     * index.
     */
    private fun setBitRateByIndex(selectIndex: Int) {
        val mediaBitRates = mediator.supportMediaBitRates?.value ?: return
        val targetBitRate = mediaBitRates.find {
            it.index == selectIndex
        } ?: return
        mediator.currentMediaBitRate?.setValue(targetBitRate)
    }

    private fun setRouteByIndex(selectIndex: Int) {
        val routes = mediator.supportMediaRoutes?.value ?: return
        val targetRoute = routes.find { it.index == selectIndex } ?: return
        mediator.currentMediaRoute?.setValue(targetRoute)
    }

}
