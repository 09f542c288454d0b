/*
 * Turns the encrypted video-info response into a PLVVodVideoJsonVO. Extension members then derive
 * the video type from it, and from that type the routes, file sizes and feature flags. Most flags
 * accept the value from either the nested player object or the top level.
 */
package net.torlevo.android.player.business.scene.common.model.api.vo

import android.util.Base64
import net.torlevo.android.common.libs.encdec.decodeJson
import net.torlevo.android.common.libs.encdec.md5
import net.torlevo.android.player.business.R
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaRoute
import net.torlevo.android.player.sdk.foundation.app.PLVApplicationContext
import net.torlevo.android.player.sdk.foundation.data.decodeBase64
import net.torlevo.android.player.sdk.foundation.data.decryptAES
import net.torlevo.android.player.sdk.foundation.lang.Duration

/**
 * 视频信息接口返回，body 为加密的视频信息，见 [decrypt]
 */
data class PLVVodVideoJsonRequestResultVO(
    val body: String?,
)

/**
 * 描述：网络请求点播视频信息KT扩展
 *
 */

internal fun PLVVodVideoJsonRequestResultVO.decrypt(videoId: String): PLVVodVideoJsonVO? {
  /**
   * A missing body gives null. Any stage below that fails also yields null.
   */
  val bodyCipher = body ?: return null
  val key = md5(videoId)
  /**
   * The key string is split into its first and second 16 characters. substring throws if the key
   * is shorter than 32 characters.
   */
  val keyPart1 = key.substring(0, 16)
  val keyPart2 = key.substring(16, 32)
  return bodyCipher.decryptAES(keyPart1, keyPart2)
      ?.toString(Charsets.UTF_8)
      ?.decodeBase64(Base64.DEFAULT)
      ?.decodeJson<PLVVodVideoJsonVO>()
}

/**
 * 描述：点播信息kt扩展函数
 */

/**
 * 根据 keepsource、seed 与 fullmp4 判断视频类型
 */
internal val PLVVodVideoJsonVO.videoType: PLVVodVideoType
  get() {
    // The branch order matters. keepsource "1" wins over everything else. A seed of 0 picks MP4 or
    // unencrypted m3u8 depending on fullmp4. For example, seed 2 with fullmp4 "1" is encrypted
    // m3u8, while seed 2 with any other fullmp4 falls back to MP4.
    return when {
      keepsource == "1" -> PLVVodVideoType.SOURCE
      seed == 0 && fullmp4 != "1" -> PLVVodVideoType.MP4
      seed == 0 && fullmp4 == "1" -> PLVVodVideoType.UNENCRYPTED_M3U8
      seed == 1 || fullmp4 == "1" -> PLVVodVideoType.ENCRYPTED_M3U8
      else -> PLVVodVideoType.MP4
    }
  }

/**
 * 获取CDN类型列表
 */
internal val PLVVodVideoJsonVO.cdnTypeList: List<String>
  get() {
    // Blank items are dropped but not trimmed, so "a,,b" gives [a, b]. Later items therefore shift
    // position, which matters when routes pair this list with tsCdnList.
    return cdn_types?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
  }

/**
 * 获取TS CDN列表
 */
internal val PLVVodVideoJsonVO.tsCdnList: List<String>
  get() {
    return tsCdns?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
  }

/**
 * 是否显示片头广告
 */
internal fun PLVVodVideoJsonVO.isShowHeadTeaser(): Boolean {
  // Either the player-level flag or the top-level flag being 1 is enough.
  return (player?.teaser_show == 1) || teaser_show == 1
}

/**
 * 是否显示片尾广告
 */
internal fun PLVVodVideoJsonVO.isShowTailTeaser(): Boolean {
  return (player?.tail_show == 1) || tail_show == 1
}

/**
 * 获取片头广告URL
 */
internal fun PLVVodVideoJsonVO.headTeaserUrl(): String? {
  // The player value wins whenever it is non-null. The top-level value is used only when the
  // player object or its field is missing.
  return player?.teaser_url ?: teaser_url
}

/**
 * 获取片尾广告URL
 */
internal fun PLVVodVideoJsonVO.tailTeaserUrl(): String? {
  return player?.tail_url ?: tail_url
}

/**
 * 获取片头广告时间
 */
internal fun PLVVodVideoJsonVO.headTeaserTime(): Duration {
  val timeStr = player?.teaser_time ?: teaser_time
  // A non-numeric value, or no value at all, gives 0 s. For example "5" gives 5000 ms. A
  // non-numeric player value does not fall back to the top-level value.
  val time = timeStr?.toIntOrNull() ?: 0
  return Duration.seconds(time)
}

/**
 * 获取片尾广告时间
 */
internal fun PLVVodVideoJsonVO.tailTeaserTime(): Duration {
  val timeStr = player?.tail_time ?: tail_time
  val time = timeStr?.toIntOrNull() ?: 0
  return Duration.seconds(time)
}

/**
 * 获取可用线路列表
 */
internal fun PLVVodVideoJsonVO.availableRoutes(): List<PLVMediaRoute> {
  return when (videoType) {
    // Source videos get one route with no host.
    PLVVodVideoType.SOURCE -> listOf(
        PLVMediaRoute(
            name = PLVApplicationContext.getString(R.string.plv_media_player_route_1),
            index = 0,
            host = null,
            hostShort = null,
            probability = 1.0
        )
    )

    PLVVodVideoType.MP4 -> {
      listOf(
          PLVMediaRoute(
              name = PLVApplicationContext.getString(R.string.plv_media_player_route_1),
              index = 0,
              host = "mpv.media-cdn.example",
              hostShort = "mpv",
              probability = 1.0
          ),
          PLVMediaRoute(
              name = PLVApplicationContext.getString(R.string.plv_media_player_route_2),
              index = 1,
              host = "freeovp.media-cdn.example",
              hostShort = "freeovp",
              probability = 1.0
          ),
      )
    }

    PLVVodVideoType.UNENCRYPTED_M3U8,
    PLVVodVideoType.ENCRYPTED_M3U8 -> {
      buildList {
        if (tsCdnConfig == null) {
          // One route per CDN type, numbered from 1 in its name. The host comes from the same
          // position in tsCdnList, or is null when that list is shorter.
          repeat(cdnTypeList.size) { index ->
            add(
                PLVMediaRoute(
                    name = PLVApplicationContext.getString(
                        R.string.plv_media_player_route_n,
                        (index + 1).toString()
                    ),
                    index = index,
                    host = tsCdnList.getOrNull(index),
                    hostShort = cdnTypeList.getOrNull(index),
                    probability = 1.0
                )
            )
          }
        } else {
          // This local list replaces the computed property. The configured prefix keys become the
          // CDN types, in the map's iteration order.
          val cdnTypeList = tsCdnConfig.prefix?.keys?.filterNotNull() ?: emptyList()
          val suffix = tsCdnConfig.suffix?.mobile ?: "-mts.media-cdn.example"
          cdnTypeList.forEachIndexed { index, cdnType ->
            add(
                PLVMediaRoute(
                    name = PLVApplicationContext.getString(
                        R.string.plv_media_player_route_n,
                        (index + 1).toString()
                    ),
                    index = index,
                    host = "$cdnType$suffix",
                    hostShort = cdnType,
                    probability = tsCdnConfig.prefix?.get(cdnType)?.toDouble() ?: 1.0
                )
            )
          }
        }
      }
    }
  }
}

/**
 * 获取与视频类型匹配的文件大小
 */
internal fun PLVVodVideoJsonVO.fileSizeMatchVideoType(bitRate: PLVMediaBitRate): Long {
  // Sizes are per-bitrate lists indexed by bitRate.index. A missing list or an index out of range
  // gives 0.
  return when (videoType) {
    PLVVodVideoType.SOURCE -> {
      source_filesize ?: 0L
    }

    PLVVodVideoType.MP4 -> {
      filesize?.getOrNull(bitRate.index) ?: 0L
    }

    PLVVodVideoType.UNENCRYPTED_M3U8,
    PLVVodVideoType.ENCRYPTED_M3U8 -> {
      (tsfilesize ?: filesize)?.getOrNull(bitRate.index) ?: 0L
    }
  }
}

/**
 * 是否需要tokenid进行鉴权
 */
internal fun PLVVodVideoJsonVO.isNeedVideoToken(): Boolean {
  return videoType == PLVVodVideoType.ENCRYPTED_M3U8
}

/**
 * 是否不允许使用HttpDns
 */
internal fun PLVVodVideoJsonVO.isNotAllowHttpDns(): Boolean {
  // Either condition alone disables HttpDns.
  return httpDns == 0 || hls302 == "1"
}

/**
 * 是否VRM加密视频
 */
internal fun PLVVodVideoJsonVO.isVrmEncrypted(): Boolean {
  // A null hlsPrivate counts as not encrypted, and so does any value of 0 or less.
  return videoType == PLVVodVideoType.ENCRYPTED_M3U8 && hlsPrivate != null &&
      hlsPrivate > 0
}

/**
 * 视频是否不支持硬解码
 */
internal fun PLVVodVideoJsonVO.isNotSupportMediaCodec(): Boolean {
  // This checks hlsPrivate alone, without regard to video type.
  return hlsPrivate == 2
}

/**
 * 是否开启了音频模式
 */
internal fun PLVVodVideoJsonVO.isSupportAudioOnlyMode(): Boolean {
  // Any non-null link enables audio-only mode, including an empty one.
  return aac_link != null
}

/**
 * 获取视频预览图片的间隔
 */
internal val PLVVodVideoJsonVO.progressImageInterval: Duration
  get() {
    // The bounds are inclusive. 60 s gives 2 s, 61 to 240 s gives 3 s, up to 600 s gives 5 s, and
    // anything longer gives 15 s.
    return when {
      durationSeconds <= 60L -> Duration.seconds(2)
      durationSeconds <= 240L -> Duration.seconds(3)
      durationSeconds <= 600L -> Duration.seconds(5)
      else -> Duration.seconds(15)
    }
  }
