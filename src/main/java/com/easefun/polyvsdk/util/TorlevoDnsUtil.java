package com.easefun.polyvsdk.util;

import android.net.Uri;

import com.easefun.polyvsdk.PolyvSDKClient;

/**
 * HttpDns 辅助方法
 */
public class TorlevoDnsUtil {

    /**
     * HttpDns is on when the client has a HttpDns service.
     */
    public static boolean checkEnableHttpDns() {
        return PolyvSDKClient.getInstance().getHttpDnsService() != null;
    }

    /**
     * 地址的域名，无法解析时为 ""
     */
    public static String getUrlHost(String url) {
        // A null url, or one with no parsable host, yields "", so callers need no null check.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
