/*
 * Builds a video description from the decrypted video JSON: a type derived from the seed, fullmp4
 * and keepsource flags, the url lists per format, CDN names and a TS CDN prefix and suffix table.
 * A token response attached later with setTokenVO supplies the token and the token host, and the
 * two getters choose between null and an empty string when either is missing. Every other field is
 * fixed once fromJSONObject returns.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频信息，字段同视频 JSON（PLVVodVideoJsonVO）
 */
public class PolyvVideoVO {

    private String vid;
    private int videoType;
    private List<String> mp4;
    private List<String> hls;
    private List<String> hls2;
    private List<String> hls_backup;
    private String hlsIndex;
    private String hlsIndex2;
    private boolean hls302;
    private String playSourceUrl;
    private List<String> cdnTypes;
    private List<String> tsCdns;
    private TsCdnConfig tsCdnConfig;
    private PolyvTokenVO tokenVO;

    /**
     * Video type as for PLVVodVideoJsonVO: keepsource "1" is 4 (source url); seed 0 is 1 (MP4)
     * or, with fullmp4 "1", 2 (HLS signed with ts and sign); seed 1 or fullmp4 "1" is 3 (HLS with
     * token); anything else is 1.
     */
    public static PolyvVideoVO fromJSONObject(String vid, JSONObject json) {
        PolyvVideoVO vo = new PolyvVideoVO();
        vo.vid = vid;
        // seed defaults to -1 when absent, and fullmp4 counts only as the exact text 1.
        int seed = json.optInt("seed", -1);
        boolean fullMp4 = "1".equals(json.optString("fullmp4"));
        // Worked cases: keepsource 1 gives 4 whatever else is set; seed 0 with fullmp4 1 gives 2;
        // seed 2 with fullmp4 1 gives 3; no seed and no fullmp4 gives 1.
        if ("1".equals(json.optString("keepsource"))) {
            vo.videoType = 4;
        } else if (seed == 0) {
            vo.videoType = fullMp4 ? 2 : 1;
        } else {
            vo.videoType = seed == 1 || fullMp4 ? 3 : 1;
        }
        // An absent array becomes null rather than an empty list, so callers must check each url
        // list for null.
        vo.mp4 = toList(json.optJSONArray("mp4"));
        vo.hls = toList(json.optJSONArray("hls"));
        vo.hls2 = toList(json.optJSONArray("hls2"));
        vo.hls_backup = toList(json.optJSONArray("hls_backup"));
        vo.hlsIndex = json.optString("hlsIndex", "");
        vo.hlsIndex2 = json.optString("hlsIndex2", "");
        // Only the exact text 1 turns hls302 on; an absent value or 0 leaves it false.
        vo.hls302 = "1".equals(json.optString("hls302"));
        vo.playSourceUrl = json.optString("play_source_url", "");
        // Comma-separated text becomes a trimmed list without blanks: "a, ,b" gives a and b, and
        // an absent key gives an empty list.
        vo.cdnTypes = splitList(json.optString("cdn_types", ""));
        vo.tsCdns = splitList(json.optString("tsCdns", ""));
        JSONObject config = json.optJSONObject("tsCdnConfig");
        // Without a tsCdnConfig object the config stays null; if prefix or suffix is missing
        // inside it, a config is still built.
        if (config != null) {
            vo.tsCdnConfig = new TsCdnConfig(config.optJSONObject("prefix"), config.optJSONObject("suffix"));
        }
        return vo;
    }

    /**
     * optString turns each element into text, so non-string elements are kept in string form.
     */
    private static List<String> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static List<String> splitList(String value) {
        List<String> list = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * 关联请求到的 token，播放地址的 token 与 token 域名由它提供
     */
    public void setTokenVO(PolyvTokenVO tokenVO) {
        this.tokenVO = tokenVO;
    }

    /**
     * 请求到 token 的域名；allowNull 为 false 时无值返回 ""
     */
    public String getTokenHost(boolean allowNull) {
        return orEmpty(tokenVO == null ? null : tokenVO.getTokenHost(), allowNull);
    }

    /**
     * token 值；allowNull 为 false 时无值返回 ""
     */
    public String getToken(boolean allowNull) {
        return orEmpty(tokenVO == null || tokenVO.getTokenDataVO() == null ? null : tokenVO.getTokenDataVO().getToken(), allowNull);
    }

    private static String orEmpty(String value, boolean allowNull) {
        // With allowNull true a missing value stays null; an empty string present in the JSON
        // passes through either way.
        return value == null && !allowNull ? "" : value;
    }

    public String getVid() {
        return vid;
    }

    public int getVideoType() {
        return videoType;
    }

    /**
     * Returns the stored list itself, raw-typed, so modifying it changes this object.
     */
    public List getMp4() {
        return mp4;
    }

    public List getHls() {
        return hls;
    }

    public List getHls2() {
        return hls2;
    }

    public List getHls_backup() {
        return hls_backup;
    }

    public String getHlsIndex() {
        return hlsIndex;
    }

    public String getHlsIndex2() {
        return hlsIndex2;
    }

    public boolean isHls302() {
        return hls302;
    }

    public String getPlaySourceUrl() {
        return playSourceUrl;
    }

    public List getCdnTypes() {
        return cdnTypes;
    }

    public List getTsCdns() {
        return tsCdns;
    }

    public TsCdnConfig getTsCdnConfig() {
        return tsCdnConfig;
    }

    /**
     * TS CDN 配置：prefix 保持 JSON 中的顺序
     */
    public static class TsCdnConfig {
        private final Map<String, String> prefix = new LinkedHashMap<>();
        private final JSONObject suffix;

        TsCdnConfig(JSONObject prefix, JSONObject suffix) {
            if (prefix != null) {
                Iterator<String> keys = prefix.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    this.prefix.put(key, prefix.optString(key));
                }
            }
            this.suffix = suffix;
        }

        public Map getPrefix() {
            return prefix;
        }

        /**
         * platform names a key in the suffix object; its value is returned unless the object, the
         * key or the value is missing or empty, in which case defaultSuffix is returned.
         */
        public String getSuffix(String platform, String defaultSuffix) {
            String value = suffix == null ? "" : suffix.optString(platform, "");
            return value.isEmpty() ? defaultSuffix : value;
        }
    }
}
