/*
 * Collects, for one token request run, the time spent on each of the two token hosts and copies of
 * the info and error lines gathered along the way.
 */
package com.easefun.polyvsdk.video;

import java.util.ArrayList;

/**
 * token 请求的网络日志：各域名耗时（秒）与失败时的信息
 */
public class TorlevoNetLogInfo {

    private float hlsTokenTime;
    private float httpDnsTokenTime;
    private ArrayList<String> tokenErrorInfos = new ArrayList<>();
    private ArrayList<String> tokenInfos = new ArrayList<>();

    public void setHlsTokenTime(float hlsTokenTime) {
        this.hlsTokenTime = hlsTokenTime;
    }

    public void setHttpDnsTokenTime(float httpDnsTokenTime) {
        this.httpDnsTokenTime = httpDnsTokenTime;
    }

    /**
     * Copies the list: the caller clears it for the next attempt.
     */
    public void setTokenErrorInfos(ArrayList<String> tokenErrorInfos) {
        this.tokenErrorInfos = new ArrayList<>(tokenErrorInfos);
    }

    public void setTokenInfos(ArrayList<String> tokenInfos) {
        this.tokenInfos = new ArrayList<>(tokenInfos);
    }

    /**
     * Returns the stored copy itself, so changes made through it alter this object.
     */
    public ArrayList<String> getTokenErrorInfos() {
        return tokenErrorInfos;
    }
}
