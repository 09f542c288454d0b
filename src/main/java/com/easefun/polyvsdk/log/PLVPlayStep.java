/*
 * Lists the playback steps the SDK logs, from loading data and starting the player through
 * buffering, errors, timeouts, retries and mode or route switches. Each constant carries a step
 * code and a short Chinese description.
 */
package com.easefun.polyvsdk.log;

public enum PLVPlayStep {

    FIRST_FRAME("FIRST_FRAME", "首帧渲染"),
    BUFFER_END("BUFFER_END", "缓冲结束"),
    SET_VIDEO_URI("SET_VIDEO_URI", "设置视频地址"),
    PREPARED("PREPARED", "播放器准备完成"),
    BUFFER_START("BUFFER_START", "开始缓冲"),
    INIT_PLAY("INIT_PLAY", "初始化播放器"),
    PLAYER_ERROR("PLAYER_ERROR", "播放器发生错误"),
    MP4_RETRY("MP4_RETRY", "MP4重试"),
    SOURCE_RETRY("SOURCE_RETRY", "源重试"),
    MAIN_BACK_UP_RETRY("MAIN_BACK_UP_RETRY", "主备地址重试"),
    BITRATE_RETRY("BITRATE_RETRY", "切换码率重试"),
    ROUTE_RETRY("ROUTE_RETRY", "线路重试"),
    /**
     * Its step code "NETWORK_RECOVER" differs from the constant name; every other constant's code
     * is the same as its name.
     */
    NETWORK_RECOVER_PLAY("NETWORK_RECOVER", "网络恢复播放"),
    LOAD_TIMEOUT("LOAD_TIMEOUT", "加载超时"),
    BUFFER_TIMEOUT("BUFFER_TIMEOUT", "缓冲超时"),
    CHANGE_MODE("CHANGE_MODE", "切换模式"),
    CHANGE_ROUTE("CHANGE_ROUTE", "切换线路"),
    CHANGE_BITRATE("CHANGE_BITRATE", "切换码率"),
    CHANGE_HTTP_DNS("CHANGE_HTTP_DNS", "切换HttpDns"),
    CHANGE_MEDIA_CODEC("CHANGE_MEDIA_CODEC", "切换MediaCodec"),
    JSON_START("JSON_START", "开始获取JSON"),
    JSON_END("JSON_END", "获取JSON结束"),
    TOKEN_START("TOKEN_START", "开始获取TOKEN"),
    TOKEN_END("TOKEN_END", "获取TOKEN结束"),
    PDX_START("PDX_START", "开始获取PDX"),
    PDX_END("PDX_END", "获取PDX结束");

    /**
     * Code string returned by getStep(); set only by the constructor.
     */
    private String step;
    private String desc;

    PLVPlayStep(String step, String desc) {
        this.step = step;
        this.desc = desc;
    }

    public String getStep() {
        return step;
    }

    public String getDesc() {
        return desc;
    }
}
