package net.torlevo.android.player.business.scene.common.model.api.vo

import com.google.gson.annotations.SerializedName
import net.torlevo.android.common.libs.lang.isLiteralTrue
import net.torlevo.android.player.sdk.foundation.lang.parseDouble

/**
 * 点播视频信息 JSON 映射
 *
 * 用于映射根据 videoId 或 videoPoolId 获取点播视频详细信息的返回结果
 */
data class PLVVodVideoJsonVO(
    /**
     * 音频文件大小（mp3）
     */
    val aac_filesize: Long?,
    /**
     * 音频地址（mp3）
     */
    val aac_link: String?,
    /**
     * 贴片广告信息
     */
    val adMatter: List<AdMatter>?,
    val akeysharing: Int?,
    /**
     * 播放器当前plv服务清晰度
     */
    val appLevel: String?,
    val audio_fp: Int?,
    val autoplay: String?,
    val cataid: Long?,
    val catatree: String?,
    val cdn_types: String?,
    val codesharing: Int?,
    /**
     * 是否切流成功
     */
    val convertHls: Int?,
    val currentLine: String?,
    val df_num: Int?,
    val disable_host: String?,
    val domainSwitch: Int?,
    val duration: String?,
    val enableOfficialHost: Int?,
    val enable_host: String?,
    /**
     * [标清，高清，超清]
     */
    val filesize: List<Long>?,
    val tsfilesize: List<Long>?,
    val first_image: String?,
    val first_image_b: String?,
    val flv: List<String>?,
    val forbidClients: String?,
    val fullmp4: String?,
    val h5pcmp4: List<String>?,
    val hash: String?,
    /**
     * [主线标清，主线高清，主线超清，备线标清，备线高清，备线超清]
     */
    val hls: List<String>?,
    val hls2: List<String>?,
    /**
     * m3u8播放域名
     */
    val hls302: String?,
    /**
     * 是否是旧版加密
     * 1旧版，2:新版
     */
    val hlsDrmVersion: Int?,
    /**
     * 是否加密 1加密，0非加密
     */
    val hlsPrivate: Int?,
    val hlsIndex: String?,
    val hlsIndex_backup: String?,
    /**
     * plv播放内核支持清晰度
     */
    val hlsLevel: String?,
    /**
     * 备用域名-主线 & 备线详细链接信息, 格式同 hls
     */
    val hls_backup: List<String>?,
    val httpDns: Int?,
    val httpDnsKey: String?,
    @SerializedName("httpdns-ttl")
    val httpdnsTtl: Int?,
    val interactive_video: String?,
    val keep_play: Int?,
    val keepsource: String?,
    val play_source_url: String?,
    /**
     * 进度圈缩略图地址
     */
    val progressImage: String?,
    val match_srt: List<MatchSrt>?,
    val mp4: List<String>?,
    val my_br: Int?,
    val nkv: Int?,
    val openDanmu: Int?,
    val out_br: String?,
    val outflow: String?,
    val packageUrl: List<String>?,
    val permit_questionnaire: Int?,
    /**
     * 播放器app播放模式
     */
    val playMode: Int?,
    val playauth: String?,
    val player: Player?,
    val playerError: PlayerError?,
    val playerList: List<Any>?,
    val preload: String?,
    val previewDuration: Int?,
    val protect_mode: Int?,
    val provider: String?,
    val ratio: Double?,
    val realtimeSlicing: Int?,
    val reportFreq: Int?,
    val resolution: List<String>?,
    val seed: Int?,
    val seed_const: Int?,
    val setting_type: Int?,
    val source_filesize: Long?,
    val srt: List<Srt>?,
    val stallingThreshold: Long?,
    val status: Int?,
    val swf_link: String?,
    val tailRecommendOpt: Int?,
    val tail_show: Int?,
    val tail_time: String?,
    val tail_url: String?,
    val teaser_show: Int?,
    val teaser_time: String?,
    val teaser_url: String?,
    val timeoutflow: String?,
    val timestamp: Long?,
    val title: String?,
    val tsCdn: String?,
    val tsCdnConfig: TsCdnConfig?,
    val tsCdns: String?,
    val usepassword: String?,
    val userMsgSeiEnabled: String?,
    /**
     * 主线服务m3u8短地址
     */
    val validUrl: String?,
    val validUrl2: String?,
    val validUrl2_backup: String?,
    /**
     * 备用域名-主线 & 备线 服务m3u8短地址
     */
    val validUrl_backup: String?,
    val videokeyframes: List<Any>?,
    val videolink: String?,
    val video_srt: Map<String, String>?,
    val wcBanSeekSpecial: Int?,
    val webLevel: String?,
    val weburl: String?,
) {
    /**
     * 贴片广告信息
     */
    data class AdMatter(
        val addrurl: String?, // 广告的网址
        val adheight: Int?, // 素材高度（像素）；为 0 表示使用播放器的全屏素材（与 matterurl 互斥）；默认为 250
        val adid: String?, // 素材id
        val adtype: Int?, // 素材类型 1：文字；2：动画(flash)；3：图片；4：视频
        val adwidth: Int?, // 素材宽度（像素）；为 0 表示使用播放器的全屏素材（与 matterurl 互斥）；
        val cataid: Long?, // 默认 0，(点播视频和直播视频id)
        val location: String?, // 位置（定时）：0 全程有广告但播放一个就少一个；1 全程有广告；345 开始处；567 结束处；整数 顶部时间点（秒）。可以同时多个时间点，用逗号分隔，例如 5,300
        val matterurl: String?, // (广告url)
        val poplocation: Int?, // 1 显示在播放器上，0 直接替换播放窗口；默认 0
        val skipbutton: String?, // 参照片头广告展现跳过按钮
        val skipenabled: Boolean?, // 是否允许跳过
        val skiptime: Int?, // 跳过按钮出现时间(秒)
        val timesize: Int?, // 素材在播放窗口中呆的时长（秒）（当 location=1 时用得到；设为 0 时并且素材为图片或文字时，则显示整个片头广告时间（秒））；默认为 5
    )

    /**
     * 播放器配置
     */
    data class Player(
        val base: String?,
        val bottomSubtitles: String?, // 底部字幕
        val languageSetting: Int?,
        val location: Int?,
        val logo_diaph: Int?, // Logo图片透明度
        val logo_location: String?, // Logo位置
        val logo_show: Int?, // 是否开启 Logo 右上角图片 0：关闭；1：开启；默认值：0
        val logo_url: String?, // Logo图片URL
        val logoloca: Int?,
        val nav_alpha: Int?,
        val pColor: String?, // P 皮肤颜色
        val rightMenu: List<RightMenu>?,
        val saveSubtitles: String?,
        val skincolor: String?,
        val skinid: String?,
        val subtitles: List<Subtitle>?, // 字幕
        val subtitlesDoubleDefault: String?,
        val subtitlesDoubleEnabled: String?,
        val subtitlesEnabled: String?, // 是否启用字幕功能
        val tail_show: Int?, // 片尾旁白广告展现方式，参数： 1表示在视频播放结束后展现；0表示结束播放时，播放器直接回到初始画面
        val tail_time: String?, // 片尾旁白广告展现的时间
        val tail_url: String?, // 片尾旁白广告URL
        val teaser_show: Int?, // 片头旁白广告展现方式，参数： 1表示在视频片头开始前展现； 0-始终不播放片头旁白广告；-1表示只在第一次播放时播放
        val teaser_time: String?, // 片头旁白广告展现的时间
        val teaser_url: String?, // 片头旁白广告URL
        val topSubtitles: String?,
        val zColor: String?, // Z皮肤颜色
    ) {
        /**
         * 右键菜单项
         */
        data class RightMenu(
            val rightName: String?, // 右键菜单名称
            val rightUrl: String?, // 右键菜单动作
        )

        /**
         * 字幕配置
         */
        @Suppress("SpellCheckingInspection")
        data class Subtitle(
            val fontBold: String?, // 字体粗细值：1 表示加粗，0 表示标准，默认值：0
            val fontColor: String?, // 字体颜色， 默认值：ffffff
            val fontItalics: String?, // 字体斜体值：1 表示倾斜，0 表示标准，默认值：0
            val fontSize: Double?, // 文字大小，默认值：30
            val fontStyle: String?, // 字体，默认值：微软雅黑
            val outlineColor: String?, // 边框颜色，默认值：3e3029
            val outlineWidth: Double?, // 边框宽度，默认值：3
            val position: String?, // 字幕位置 bottom：底部 top：顶部 middle : 中部，默认值：bottom
            val saveSubtitles: String?,
            val spacing: Double?, // 字间距，默认值：0
            val style: String?, // 字幕标题
            val vertical: Double?, // 字幕垂直间距，默认值：2
            val backgroundColor: String?, // 字幕背景颜色，默认值：无
        )
    }

    /**
     * 播放器错误
     */
    data class PlayerError(
        val code: String?,
    )

    /**
     * 匹配字幕
     */
    data class MatchSrt(
        val position: String?,
        val title: String?,
        val url: String?,
    )

    /**
     * 字幕
     */
    data class Srt(
        val title: String?, // 字幕标题
        val url: String?, // 字幕URL
    )

    /**
     * TS CDN 配置
     */
    data class TsCdnConfig(
        val prefix: Map<String, String>?,
        val suffix: Suffix?,
    ) {
        /**
         * TS CDN 配置后缀
         */
        data class Suffix(
            val mobile: String?,
            val desktop: String?,
        )
    }

    /**
     * 点播视频时长，单位为秒
     */
    val durationSeconds: Long
        get() = duration?.parseDouble()?.toLong() ?: 0L

    /**
     * 是否开启连麦互动，取 hash 中逗号分隔的第三项
     */
    val engagementEnabled: Boolean
        get() = hash?.split(",")
            ?.getOrNull(2)
            ?.trim()
            .isLiteralTrue()
}
