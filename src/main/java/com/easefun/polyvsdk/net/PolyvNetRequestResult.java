/*
 * Carries the outcome of one HTTP request: a result type from the constants here and the response
 * text, which PolyvNetWorker sets only on success and leaves null otherwise.
 */
package com.easefun.polyvsdk.net;

/**
 * 网络请求结果
 */
public class PolyvNetRequestResult {

    public static final int RESULT_SUCCESS = 1;
    /**
     * 连接或读取失败
     */
    public static final int RESULT_IO_ERROR = 2;
    /**
     * 服务器返回非 2xx 状态码
     */
    public static final int RESULT_HTTP_ERROR = 5;

    private final int resultType;
    private final String body;

    public PolyvNetRequestResult(int resultType, String body) {
        this.resultType = resultType;
        this.body = body;
    }

    public int getResultType() {
        return resultType;
    }

    public String getBody() {
        return body;
    }
}
