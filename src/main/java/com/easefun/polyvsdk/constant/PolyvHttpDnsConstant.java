package com.easefun.polyvsdk.constant;

/**
 * HttpDns 相关常量
 */
public class PolyvHttpDnsConstant {
    /**
     * HttpDns 下请求 token 的域名
     */
    public static final String HTTP_DNS_TOKEN_HOST = "token.videocc.net";
}
