/*
 * Wraps one platform address and derives two values from it: its host, and the address actually
 * requested, which a JVM system property can redirect to another base.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.util.TorlevoDnsUtil;

/**
 * 请求地址：平台原始地址，以及实际请求的地址
 */
public class PolyvNetUrlVO {

    private final String originUrl;

    public PolyvNetUrlVO(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getUrlHost() {
        return TorlevoDnsUtil.getUrlHost(originUrl);
    }

    /**
     * The url requested: with the system property torlevo.platform.baseUrl set,
     * https://HOST/PATH?Q becomes &lt;baseUrl&gt;/HOST/PATH?Q.
     */
    public String getUrl() {
        String baseUrl = System.getProperty("torlevo.platform.baseUrl");
        if (baseUrl == null || baseUrl.isEmpty()) {
            return originUrl;
        }
        // Trailing slashes of the base are dropped and exactly one slash joins the parts; the
        // origin loses its scheme and "://" but keeps host, path and query.
        return baseUrl.replaceAll("/+$", "") + "/" + originUrl.substring(originUrl.indexOf("://") + 3);
    }
}
