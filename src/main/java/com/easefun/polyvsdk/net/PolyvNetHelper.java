/*
 * Builds the ordered token request addresses for main and child accounts from one shared pair of
 * hosts.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.constant.PolyvHttpDnsConstant;

import java.util.ArrayList;

/**
 * 平台请求地址
 */
public class PolyvNetHelper {

    private static final String TOKEN_PATH = "/service/v1/token";
    private static final String CHILD_TOKEN_PATH = "/service/v1/child/token";

    /**
     * token 请求地址，主地址在前
     */
    public static ArrayList<PolyvNetUrlVO> createTokenRequestUrls() {
        return createUrls(TOKEN_PATH);
    }

    /**
     * 子账号 token 请求地址，主地址在前
     */
    public static ArrayList<PolyvNetUrlVO> createChildTokenRequestUrl() {
        return createUrls(CHILD_TOKEN_PATH);
    }

    private static ArrayList<PolyvNetUrlVO> createUrls(String path) {
        ArrayList<PolyvNetUrlVO> urls = new ArrayList<>();
        // Each path yields two entries over https with the same path: the fixed host first, then
        // the HttpDns token host from PolyvHttpDnsConstant.
        urls.add(new PolyvNetUrlVO("https://hls.videocc.net" + path));
        urls.add(new PolyvNetUrlVO("https://" + PolyvHttpDnsConstant.HTTP_DNS_TOKEN_HOST + path));
        return urls;
    }
}
