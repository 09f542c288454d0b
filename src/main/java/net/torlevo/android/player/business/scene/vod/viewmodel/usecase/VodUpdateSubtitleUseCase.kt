/*
 * Keeps the VOD subtitle state in the mediator's registries in step with the video JSON and
 * playback progress. After startUpdateSubtitle, each new video JSON rebuilds the subtitle list,
 * starts one background download per subtitle, and publishes the subtitle settings and the default
 * selection. Each progress change cancels the previous text lookup and publishes the text of every
 * shown subtitle at that time. setShowSubtitles replaces the selection and refreshes the texts at
 * once. Both paths share the map of pending downloads, so texts appear only after a video JSON has
 * been handled.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.torlevo.android.common.libs.lang.state.MutableObserver
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodSubtitlePosition
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonVO
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaSubtitle
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaSubtitleSetting
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodSubtitleFile
import net.torlevo.android.player.business.scene.vod.viewmodel.coroutine.PLVVodMediaPlayerCoroutineScope
import net.torlevo.android.common.libs.lang.isLiteralTrue

internal class VodUpdateSubtitleUseCase(
    private val coroutineScope: PLVVodMediaPlayerCoroutineScope,
    private val mediator: PLVVodMediaPlayerDataMediator,
    internal val repo: PLVVodMediaPlayerRepo,
) {
    private var videoJsonObserver: MutableObserver<PLVVodVideoJsonVO?>? = null
    private var progressObserver: MutableObserver<Long>? = null
    /**
     * Each value is a download that loadSubtitleTexts awaits, so a slow file delays only the text
     * lookup, not the JSON handling.
     */
    private val subtitleMap =
        mutableMapOf<PLVMediaSubtitle, Deferred<PLVVodSubtitleFile?>>()
    private var updateJob: Job? = null

    private fun loadSubtitleTexts(progressTime: Long) {
        // Cancelling first means only the latest progress value publishes, so an older lookup
        // still awaiting a download cannot overwrite newer texts.
        updateJob?.cancel()
        updateJob = coroutineScope.launch {
            // Subtitles with no map entry, no file or no text at this time are dropped, and a
            // missing selection publishes an empty list.
            val subs = mediator.businessListenerRegistry?.currentShowSubTitles?.value?.mapNotNull {
                subtitleMap[it]?.await()?.getSubtitleTextAtTime(progressTime)
            } ?: emptyList()
            mediator.businessListenerRegistry?.vodCurrentSubTitleTexts?.setValue(subs)
        }
    }

    fun setShowSubtitles(subtitles: List<PLVMediaSubtitle>) {
        mediator.businessListenerRegistry?.currentShowSubTitles?.setValue(subtitles)
        // With unknown progress the selection is stored, but its texts wait for the next progress
        // change.
        loadSubtitleTexts(mediator.stateListenerRegistry?.progressState?.value ?: return)
    }

    fun startUpdateSubtitle() {
        // Disposing first keeps repeated calls from stacking a second pair of observers.
        stopUpdateSubtitle()
        videoJsonObserver = mediator.businessListenerRegistry?.vodVideoJson?.observe {
            updateSubtitlesOnVideoJsonChanged(it)
        }
        progressObserver = mediator.stateListenerRegistry?.progressState?.observe {
            loadSubtitleTexts(it)
        }
    }

    fun stopUpdateSubtitle() {
        videoJsonObserver?.dispose()
        progressObserver?.dispose()
    }

    private fun updateSubtitlesOnVideoJsonChanged(vo: PLVVodVideoJsonVO?) {
        // A null JSON leaves the map empty and publishes neither settings nor selection.
        subtitleMap.clear()
        vo?.let {
            // Entries missing a title or URL are skipped.
            val subtitles = vo.srt?.mapNotNull {
                val title = it?.title ?: return@mapNotNull null
                val url = it.url ?: return@mapNotNull null
                PLVMediaSubtitle(
                    name = title,
                    url = url,
                )
            } ?: emptyList()
            subtitles.forEach {
                subtitleMap[it] = coroutineScope.async(Dispatchers.Default) {
                    repo.getVodSubtitleFile(this@VodUpdateSubtitleUseCase, it)
                }
            }

            // The pair is the first TOP and the first BOTTOM match_srt entry, resolved by title
            // against the built subtitles, and kept only if both resolve. For example, a missing
            // BOTTOM entry gives null.
            val doubleSubSetting = if (vo.player?.subtitlesDoubleEnabled.isLiteralTrue()) {
                val subtitleNameTop =
                    vo.match_srt?.firstOrNull {
                        PLVVodSubtitlePosition.matchText(
                            it?.position ?: ""
                        ) == PLVVodSubtitlePosition.TOP
                    }?.title
                val subtitleNameBottom =
                    vo.match_srt?.firstOrNull {
                        PLVVodSubtitlePosition.matchText(
                            it?.position ?: ""
                        ) == PLVVodSubtitlePosition.BOTTOM
                    }?.title
                val subtitleTop = subtitles.firstOrNull {
                    it.name == subtitleNameTop
                }
                val subtitleBottom = subtitles.firstOrNull {
                    it.name == subtitleNameBottom
                }
                listOfNotNull(subtitleTop, subtitleBottom).takeIf { it.size == 2 }
            } else null

            val shouldShowSubtitle = vo.player?.subtitlesEnabled?.isLiteralTrue() == true

            // When subtitles are disabled, nothing is shown. Otherwise the double pair is shown if
            // double default is on and a pair exists. If not, the subtitle titled like the first
            // srt entry is shown, or none if that entry was skipped.
            val defaultShowSubtitle = if (shouldShowSubtitle.not()) {
                emptyList()
            } else {
                val shouldShowDefaultDoubleSubtitle =
                    vo.player?.subtitlesDoubleEnabled.isLiteralTrue() &&
                            vo.player?.subtitlesDoubleDefault.isLiteralTrue() &&
                            doubleSubSetting != null

                if (shouldShowDefaultDoubleSubtitle.not()) {
                    val subtitle = it.srt?.getOrNull(0)?.title
                    listOfNotNull(subtitles.firstOrNull {
                        it.name == subtitle
                    })
                } else {
                    doubleSubSetting
                }
            }
            mediator.businessListenerRegistry?.supportSubtitleSetting?.setValue(
                PLVMediaSubtitleSetting(
                    shouldShowSubtitle,
                    subtitles,
                    defaultShowSubtitle,
                    doubleSubSetting,
                ))
            // This selection is not turned into texts until the next progress change or
            // setShowSubtitles call.
            mediator.businessListenerRegistry?.currentShowSubTitles?.setValue(defaultShowSubtitle)
        }
    }
}
