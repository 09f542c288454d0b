/*
 * Kinds of business error, each paired with the event type string used when it is logged.
 */
package net.torlevo.android.player.business.scene.common.player.error

/**
 * 播放器业务错误，eventType 为上报日志时的事件类型
 */
enum class PLVMediaPlayerBusinessError(val eventType: String) {
    /**
     * The default token listener throws this when the token reply is unusable.
     */
    ERROR_GET_VIDEO_TOKEN("get_video_token_error"),
    ERROR_GET_VIDEO_JSON("get_video_json_error"),
    ERROR_GET_VIDEO_PDX("get_video_pdx_error"),
    ERROR_GENERAL_PLAYER_ERROR("general_player_error"),
    TRACE_MEDIA_PLAYER_START_PLAY("trace_media_player_start_play"),
}
