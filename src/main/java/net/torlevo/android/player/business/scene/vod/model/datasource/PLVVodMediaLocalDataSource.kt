/*
 * Serves a VOD player from files already downloaded to the device and from a local database of
 * play progress. Download directories are found by walking every configured search path for a
 * folder named from the video id and bit rate. A folder counts only when it holds a
 * .downloadFinish marker. getVideoJson picks the first downloaded rate, remembers that directory,
 * and rewrites the decrypted video JSON so media, cover and subtitle URLs point to local files
 * where they exist. getVideoToken reads the remembered directory, so it needs a successful
 * getVideoJson for the same resource first.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource

import java.io.File
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonRequestResultVO
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoJsonVO
import net.torlevo.android.player.business.scene.common.model.api.vo.PLVVodVideoTokenRequestResultVO
import net.torlevo.android.player.business.scene.common.model.api.vo.decrypt
import net.torlevo.android.player.business.scene.common.model.database.PLVMediaPlayerBusinessDataBase
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.vod.model.datasource.database.entity.PLVVodMediaPlayProgress
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.common.libs.encdec.SHA256
import net.torlevo.android.common.libs.encdec.decodeJson
import net.torlevo.android.player.sdk.foundation.lang.urlFileName

class PLVVodMediaLocalDataSource(
    private val mediator: PLVVodMediaPlayerDataMediator,
) {

    /**
     * Holds at most one entry, because getVideoJson clears the map before each lookup;
     * getVideoToken returns null for any resource not stored here.
     */
    private val videoJsonCache = mutableMapOf<PLVVodMediaResource, File>()

    private suspend fun searchVideoDownloadRootForBitRate(
        resource: PLVVodMediaResource,
        rate: PLVMediaBitRate,
    ): File? {
        // Video id text before the first underscore, then the rate index plus one; for example id
        // "abc_x" with index 0 gives "abc_1".
        val videoDirectoryName = resource.videoId.substringBefore("_") + "_" + rate.index.inc()
        val viewerDirectoryName = "PLVVIEWERID_${SHA256(resource.viewerParam.viewerId)}"
        // Every search path is walked in full and all matches are collected before the first one
        // containing a .downloadFinish file is chosen.
        return resource.localVideoSearchPaths.map(::File).flatMap { rootPath ->
            rootPath.walkTopDown()
                .filter(ViewerDirectoryFilter(videoDirectoryName, viewerDirectoryName))
                .toList()
        }.firstOrNull { it.resolve(".downloadFinish").isFile }
    }

    /**
     * 删除本地播放记录
     */
    suspend fun deletePlayProgress(mediaResource: PLVVodMediaResource) {
        PLVMediaPlayerBusinessDataBase.INSTANCE.vodPlayProgressDao.delete(
            PLVVodMediaPlayProgress(
                videoId = mediaResource.videoId,
                viewerId = mediaResource.viewerParam.viewerId,
                progress = 0L,
            )
        )
    }

    /**
     * 获取本地已下载的码率
     */
    suspend fun getLocalDownloadedBitRates(mediaResource: PLVVodMediaResource): List<PLVMediaBitRate> {
        // A set, non-auto target rate is the only candidate; a null or auto target falls back to
        // checking super, high and fluency in that order.
        val rates = mediator.targetMediaBitRate?.value.takeIf { it != PLVMediaBitRate.BITRATE_AUTO }
            ?.let(::listOf)
            ?: listOf(PLVMediaBitRate.VOD_SUPER, PLVMediaBitRate.VOD_HIGH, PLVMediaBitRate.VOD_FLUENCY)
        // Keeps the candidate order, so the first element is the preferred downloaded rate that
        // getVideoJson uses.
        return rates.mapNotNull { it.takeIf { _ -> searchVideoDownloadRootForBitRate(mediaResource, it) != null } }
    }

    /**
     * 获取本地播放记录
     */
    suspend fun getPlayProgress(mediaResource: PLVVodMediaResource): Long {
        // Returns 0 when no record exists for this video and viewer pair.
        return PLVMediaPlayerBusinessDataBase.INSTANCE.vodPlayProgressDao
            .getProgress(mediaResource.videoId, mediaResource.viewerParam.viewerId)?.progress ?: 0L
    }

    /**
     * 获取本地字幕源码
     */
    suspend fun getSubtitleSrtRawString(url: String): String? {
        // The URL is treated as a local file path; an unreadable or missing file gives null.
        return File(url).takeIf { it.canRead() }?.readText()
    }

    /**
     * 获取本地视频json
     */
    suspend fun getVideoJson(mediaResource: PLVVodMediaResource): PLVVodVideoJsonVO? {
        // Clearing first means a failed lookup leaves no stale directory for getVideoToken.
        videoJsonCache.clear()
        val rate = getLocalDownloadedBitRates(mediaResource).firstOrNull() ?: return null
        val videoFile = searchVideoDownloadRootForBitRate(mediaResource, rate) ?: return null
        videoJsonCache[mediaResource] = videoFile
        return getLocalVideoJsonMapped(mediaResource, videoFile)
    }

    /**
     * 获取本地token
     */
    suspend fun getVideoToken(mediaResource: PLVVodMediaResource): PLVVodVideoTokenVO? {
        val videoFile = videoJsonCache[mediaResource] ?: return null
        val videoName = videoFile.name
        val rate = mediator.currentMediaBitRate?.value ?: PLVMediaBitRate.BITRATE_AUTO
        // With a fixed current rate the directory name must end in its index plus one; for example
        // index 1 needs a trailing "2", otherwise no local token is given.
        if (rate != PLVMediaBitRate.BITRATE_AUTO && !videoName.endsWith(rate.index.inc().toString())) {
            return null
        }
        // The token text is the whole content of "<directory name>.checksums" inside that
        // directory; if it is unreadable, null is returned.
        val tokenRaw = videoFile.resolve(videoName + ".checksums")
            .takeIf { it.canRead() }?.readText() ?: return null
        return PLVVodVideoTokenVO(
            "local",
            PLVVodVideoTokenRequestResultVO.Data(
                mediaResource.authentication.userIdOrAppId,
                0L,
                true,
                Long.MAX_VALUE,
                null,
                tokenRaw,
                null,
                Int.MAX_VALUE,
                null,
                mediaResource.authentication.userIdOrAppId,
                mediaResource.videoId,
                mediaResource.viewerParam.viewerId,
                null,
                mediaResource.viewerParam.viewerName,
            )
        )
    }

    /**
     * 更新本地播放记录
     */
    suspend fun updatePlayProgress(mediaResource: PLVVodMediaResource, progress: Long) {
        // Writes the given progress, inserting a row or replacing the one for this video and
        // viewer as the DAO decides.
        PLVMediaPlayerBusinessDataBase.INSTANCE.vodPlayProgressDao.insertOrUpdate(
            PLVVodMediaPlayProgress(
                videoId = mediaResource.videoId,
                viewerId = mediaResource.viewerParam.viewerId,
                progress = progress,
            )
        )
    }

    /**
     * Reads "<directory name>.json", decodes it and decrypts it with the video id; an unreadable
     * file, bad JSON or a failed decrypt each give null.
     */
    private suspend fun getLocalVideoJsonMapped(resource: PLVVodMediaResource, path: File): PLVVodVideoJsonVO? {
        val videoName = path.name
        val videoJsonFile = path.resolve("$videoName.json")
        if (!videoJsonFile.canRead()) return null
        val raw = videoJsonFile.readText()
        val json = raw.decodeJson<PLVVodVideoJsonRequestResultVO>() ?: return null
        return json.decrypt(resource.videoId)?.let { data ->
            fun resolvePath(path: String, directory: File, ext: String? = null): String {
                val fileName = urlFileName(path)
                var sourceFile = directory.resolve(fileName)
                if (ext != null) {
                    sourceFile = File(sourceFile.parentFile, sourceFile.nameWithoutExtension + ".$ext")
                }
                val linkFile = File(sourceFile.absolutePath + ".link")
                if (!sourceFile.exists() && linkFile.canRead()) {
                    sourceFile = File(linkFile.readText())
                }
                return (sourceFile.takeIf { it.isFile })?.absolutePath ?: path
            }
            // Cover images live under extra/firstImage and subtitles under extra/srt inside the
            // download directory.
            val firstImagePath = path.resolve("extra/firstImage")
            val srtPath = path.resolve("extra/srt")
            val play_source_url = data.play_source_url?.let { resolvePath(it, path) }
            val mp4 = data.mp4?.map { resolvePath(it, path) }
            // HLS entries are matched as ".m3u8" files whatever extension the URL's file name had;
            // for example "video.ts" becomes "video.m3u8".
            val hls = data.hls?.map { resolvePath(it, path, "m3u8") }
            val first_image = data.first_image?.let { resolvePath(it, firstImagePath) }
            val video_srt = data.video_srt?.mapValues { resolvePath(it.value, srtPath) }
            val match_srt = data.match_srt?.map { it.copy(url = it.url?.let { path -> resolvePath(path, srtPath) }) }
            val srt = data.srt?.map { it.copy(url = it.url?.let { path -> resolvePath(path, srtPath) }) }
            // Only the URL fields are replaced; other data is kept as decrypted, and player gets a
            // shallow copy.
            data.copy(
                play_source_url = play_source_url,
                mp4 = mp4,
                hls = hls,
                first_image = first_image,
                video_srt = video_srt,
                match_srt = match_srt,
                srt = srt,
                player = data.player?.copy(),
            )
        }
    }
}
