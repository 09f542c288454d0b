/*
 * Immutable result of a local video lookup built by TorlevoVideoUtil; the path is empty when
 * nothing was found, and the m3u8 check code is 0 unless a playlist was examined.
 */
package com.easefun.polyvsdk.video;

/**
 * 本地视频加载结果：type 1 成功，2 本地不存在，3 本地存在但 m3u8 校验失败
 */
class TorlevoLoadLocalVideoReturnVO {

    private final int type;
    private final String path;
    private final int validateM3U8ReturnType;

    TorlevoLoadLocalVideoReturnVO(int type, String path, int validateM3U8ReturnType) {
        this.type = type;
        this.path = path;
        this.validateM3U8ReturnType = validateM3U8ReturnType;
    }

    int getType() {
        return type;
    }

    String getPath() {
        return path;
    }

    int getValidateM3U8ReturnType() {
        return validateM3U8ReturnType;
    }
}
