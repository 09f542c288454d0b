/*
 * Parses a token response JSON into code, status, message and an optional token data block, and
 * holds the host that answered, which the caller sets afterwards. PolyvVideoVO reads the token
 * through getTokenDataVO, and toString prints every field.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONObject;

/**
 * token 请求的响应
 */
public class PolyvTokenVO {

    private int code;
    private String status;
    private String message;
    private TokenDataVO tokenDataVO;
    private String tokenHost;

    /**
     * Reads code, status, message and the "data" object; tokenDataVO stays null without data.
     */
    public static PolyvTokenVO formatJSONObject(JSONObject jsonObject) {
        PolyvTokenVO vo = new PolyvTokenVO();
        // Missing fields take defaults instead of failing: code 0, empty strings, and 0 for ttl
        // and expires.
        vo.code = jsonObject.optInt("code", 0);
        vo.status = jsonObject.optString("status", "");
        vo.message = jsonObject.optString("message", "");
        JSONObject data = jsonObject.optJSONObject("data");
        // A data value that is absent or not an object leaves tokenDataVO null, which PolyvVideoVO
        // treats as no token.
        if (data != null) {
            TokenDataVO dataVO = new TokenDataVO();
            dataVO.token = data.optString("token", "");
            dataVO.userId = data.optString("userId", "");
            dataVO.videoId = data.optString("videoId", "");
            dataVO.viewerId = data.optString("viewerId", "");
            dataVO.ttl = data.optLong("ttl", 0);
            dataVO.expires = data.optLong("expires", 0);
            vo.tokenDataVO = dataVO;
        }
        return vo;
    }

    public TokenDataVO getTokenDataVO() {
        return tokenDataVO;
    }

    /**
     * 请求到 token 的域名
     */
    public void setTokenHost(String tokenHost) {
        // formatJSONObject never sets this, so it stays null until this method is called.
        this.tokenHost = tokenHost;
    }

    public String getTokenHost() {
        return tokenHost;
    }

    @Override
    public String toString() {
        return "PolyvTokenVO{code=" + code + ", status='" + status + "', message='" + message
                + "', tokenDataVO=" + tokenDataVO + ", tokenHost='" + tokenHost + "'}";
    }

    /**
     * token 数据
     */
    public static class TokenDataVO {
        /**
         * Only the token has a getter; the other fields appear only through toString.
         */
        private String token;
        private String userId;
        private String videoId;
        private String viewerId;
        private long ttl;
        private long expires;

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "TokenDataVO{token='" + token + "', userId='" + userId + "', videoId='" + videoId
                    + "', viewerId='" + viewerId + "', ttl=" + ttl + ", expires=" + expires + "}";
        }
    }
}
