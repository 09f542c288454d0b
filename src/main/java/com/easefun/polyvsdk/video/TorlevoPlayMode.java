/*
 * Reads the stored play mode on every check, so a change in preferences takes effect on the next
 * call; any stored value other than 1 or 2 makes both checks false.
 */
package com.easefun.polyvsdk.video;

import com.easefun.polyvsdk.util.TorlevoSharedPreferences;

/**
 * 播放模式，保存在 TorlevoSharedPreferences 的 play_mode 中
 */
public class TorlevoPlayMode {

    /**
     * 优先使用备用地址
     */
    public static final int PREFER_BACKUP = 1;
    /**
     * 不使用备用地址
     */
    public static final int BACKUP_DISABLED = 2;

    static boolean isPreferBackup() {
        return TorlevoSharedPreferences.getPlayMode(null) == PREFER_BACKUP;
    }

    static boolean isBackupDisabled() {
        return TorlevoSharedPreferences.getPlayMode(null) == BACKUP_DISABLED;
    }
}
