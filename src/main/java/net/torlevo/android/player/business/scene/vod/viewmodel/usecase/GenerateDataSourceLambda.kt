/*
 * Builds the VOD media data source from the mediator's current video JSON and the media-info use
 * case's current URL, and throws a business exception when either is missing. A VRM-encrypted
 * video whose URL path ends in ".pdx" gets its pdx content read on the IO dispatcher. Its source
 * then points at the URL's parent path. Any other video keeps the plain URL with no encrypt data.
 * The result is stored on the mediator before it is returned.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.torlevo.android.player.business.scene.common.model.api.vo.isVrmEncrypted
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.core.api.vo.PLVVodMediaDataSource

internal class GenerateDataSourceLambda(private val useCase: VodMediaDataSourceUseCase) {
    suspend operator fun invoke(): PLVVodMediaDataSource {
        val videoJson = useCase.mediator.currentVideoJson?.value
            ?: throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "generateMediaDataSource require video json, but current video json is null",
            )
        val videoUrl =
            useCase.mediaInfoUseCase.currentVideoUrl() ?: throw PLVMediaPlayerBusinessException(
                PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_JSON,
                "video url is null",
            )

        var encryptData: ByteArray? = null
        var dataSourceUrl = videoUrl
        // The query is stripped first, so "v/abc.pdx?t=1" still matches, while "v/abc.m3u8" or an
        // unencrypted pdx keeps the plain URL.
        if (videoJson.isVrmEncrypted() && videoUrl.substringBefore("?").endsWith(".pdx")) {
            // 请求加密文件
            encryptData =
                withContext(Dispatchers.IO) {
                    // A null result from readPdx becomes ERROR_GET_VIDEO_PDX instead of a source
                    // with no key.
                    readPdx(
                        useCase,
                        videoUrl,
                    )
                } ?: throw PLVMediaPlayerBusinessException(
                    PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_PDX,
                    "video pdx is null",
                )
            dataSourceUrl = videoUrl.substringBeforeLast('/') // 没有/也没关系
        }

        val dataSource =
            PLVVodMediaDataSource(
                url = dataSourceUrl,
                encryptData = encryptData,
            )

        // Stored so other readers, such as the view log's ptime field, see this same source.
        useCase.mediator.currentDataSource = dataSource

        return dataSource
    }
}
