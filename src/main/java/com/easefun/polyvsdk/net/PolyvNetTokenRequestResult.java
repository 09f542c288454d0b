/*
 * Pairs a token request outcome code with the parsed token response; the codes reuse
 * PolyvNetRequestResult values for network failures and add 3 and 4, which that class does not
 * define.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.vo.PolyvTokenVO;

/**
 * token 请求结果：1 成功；3 空响应或无账号；4 响应无效；其他为网络请求的结果类型
 */
public class PolyvNetTokenRequestResult {

    private final int resultType;
    private final PolyvTokenVO tokenVO;

    public PolyvNetTokenRequestResult(int resultType, PolyvTokenVO tokenVO) {
        this.resultType = resultType;
        this.tokenVO = tokenVO;
    }

    public int getResultType() {
        return resultType;
    }

    public PolyvTokenVO getTokenVO() {
        return tokenVO;
    }
}
