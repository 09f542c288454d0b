package com.easefun.polyvsdk.util;

/**
 * 字符串辅助方法
 */
public class PLVStringUtils {

    /**
     * 追加查询参数，地址已有 '?' 时用 '&amp;' 连接
     */
    public static String appendQueryParam(String url, String key, String value) {
        // Key and value are appended without encoding; for example, a?x=1 with k and v gives
        // a?x=1&k=v.
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }
}
