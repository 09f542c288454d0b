/*
 * Fetches the raw SRT text for one subtitle through the use case's repository on the IO
 * dispatcher, then passes it to PLVVodSubtitleFile.parseSrt. Callers run the instance like a
 * suspend function.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaSubtitle
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodSubtitleFile

internal class ParseSubtitleLambda(
    private val useCase: VodUpdateSubtitleUseCase,
    private val subtitle: PLVMediaSubtitle
) {

    suspend operator fun invoke() =
        PLVVodSubtitleFile.parseSrt(
            withContext(Dispatchers.IO) {
                // A null from the repository becomes an empty string, so parseSrt always receives
                // a non-null argument. Only the fetch runs on IO; parsing runs on the caller's
                // context.
                useCase.repo.getSubtitleSrtRawString(subtitle.url).orEmpty()
            }
        )

}
