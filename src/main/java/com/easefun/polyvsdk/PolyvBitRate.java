/*
 * Maps a stored quality number from 0 to 3 to a quality level, with 0 meaning automatic, and
 * converts a level to its number or to its position in per-rate url lists. Lookups by number scan
 * every constant and return a fallback the caller chooses when no level matches.
 */
package com.easefun.polyvsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 清晰度。num 保存在偏好设置中，也是本地下载文件的码率序号
 */
public enum PolyvBitRate {

    /** 自动 */
    ziDong(0),
    /** 流畅 */
    liuChang(1),
    /** 高清 */
    gaoQing(2),
    /** 超清 */
    chaoQing(3);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    /**
     * Index into the per-rate url lists [fluency, high, super].
     */
    public int getIndexByVideoUrlList() {
        // liuChang 1 gives 0, gaoQing 2 gives 1 and chaoQing 3 gives 2, while ziDong gives -1, so
        // only a concrete level yields a usable index.
        return num - 1;
    }

    /**
     * 具体清晰度，从高到低
     */
    public static List<PolyvBitRate> getDescBitRateList() {
        List<PolyvBitRate> list = new ArrayList<>();
        list.add(chaoQing);
        list.add(gaoQing);
        list.add(liuChang);
        return list;
    }

    public static PolyvBitRate getBitRate(int num) {
        return getBitRate(num, null);
    }

    /**
     * getBitRate(7) has no match and returns null through the one-argument form.
     */
    public static PolyvBitRate getBitRate(int num, PolyvBitRate fallback) {
        for (PolyvBitRate bitRate : values()) {
            if (bitRate.num == num) {
                return bitRate;
            }
        }
        return fallback;
    }
}
