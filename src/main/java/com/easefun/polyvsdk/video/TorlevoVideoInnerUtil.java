/*
 * Supplies the network and URL steps of playback. requestToken tries each token endpoint in turn
 * and delegates to requestTokenFromUrl, which signs the parameters, posts them and validates the
 * JSON reply. parseVideoFile turns a stored video-info file into a PolyvVideoVO. buildPlayUrl then
 * picks the MP4, HLS or direct URL from that VO for a bit rate and network line, adding route,
 * token, sign and pid parameters. The line helpers clamp the line number into each list's range,
 * and the ABI helpers choose native library names from the device's first supported ABI.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.constant.PolyvHttpDnsConstant;
import com.easefun.polyvsdk.log.TorlevoCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetTokenRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.util.PLVStringUtils;
import com.easefun.polyvsdk.util.TorlevoDnsUtil;
import com.easefun.polyvsdk.vo.PolyvTokenVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token网络请求、视频文件解析、URL构建辅助类
 */
public class TorlevoVideoInnerUtil {

    private static final String TAG = "TorlevoVideoInnerUtil";

    /**
     * 同步请求token，依次尝试各请求地址，直到成功
     *
     * @param context             上下文
     * @param vid                 视频 vid
     * @param viewerId            观看者 id
     * @param viewerName          观看者名称
     * @param extraInfo           额外信息
     * @param ts                  时间戳
     * @param errorInfoListReturn 用于接收错误信息的列表，不能为null
     * @param infoListReturn      用于接收其他信息的列表，不能为null
     * @param netLogInfo          用于记录本请求消耗在domain上的时间，可以为null
     * @return 构造好的VO
     */
    static PolyvNetTokenRequestResult requestToken(Context context, final String vid, String viewerId, String viewerName, String extraInfo, final long ts, final ArrayList<String> errorInfoListReturn, final ArrayList<String> infoListReturn, final TorlevoNetLogInfo netLogInfo) {
        // Child accounts send appId instead of userId and use their own endpoint list below.
        boolean isChildAccount = PolyvSDKClient.getInstance().isChildAccount();
        String userIdOrAppId = isChildAccount ? PolyvSDKClient.getInstance().getChildAppId() : PolyvSDKClient.getInstance().getUserId();
        //如果多账号，则动态使用vid前10位作为userId
        userIdOrAppId = PolyvSDKClient.getInstance().mutilAccount ? vid.substring(0, 10) : userIdOrAppId;
        ArrayList<String> errorInfoList = new ArrayList<>();
        ArrayList<String> infoList = new ArrayList<>();
        // Endpoints are tried in list order. An empty list makes the method return the initial
        // result of type 4 with nothing added to the return lists.
        ArrayList<PolyvNetUrlVO> netUrlVOArrayList = isChildAccount ? PolyvNetHelper.createChildTokenRequestUrl() : PolyvNetHelper.createTokenRequestUrls();
        // 按播放模式倒序尝试请求地址
        if (TorlevoPlayMode.isPreferBackup()) {
            Collections.reverse(netUrlVOArrayList);
        }
        PolyvNetTokenRequestResult result = new PolyvNetTokenRequestResult(4, null);
        for (PolyvNetUrlVO netUrlVO : netUrlVOArrayList) {
            // The per-attempt lists are cleared, so only the successful attempt's messages, or
            // otherwise the last attempt's, reach the caller's lists.
            errorInfoList.clear();
            infoList.clear();
            long start = System.currentTimeMillis();
            result = requestTokenFromUrl(context, netUrlVO, userIdOrAppId, vid, viewerId, viewerName, extraInfo, ts, errorInfoList, infoList, isChildAccount);
            long end = System.currentTimeMillis();
            if (netLogInfo != null) {
                if (netUrlVO.getOriginUrl().contains("hls.videocc.net")) {
                    // Elapsed time is stored in seconds, so 1500 ms becomes 1.5f; an endpoint
                    // matching neither host gets no timing.
                    netLogInfo.setHlsTokenTime((end - start) / 1000f);
                } else if (netUrlVO.getOriginUrl().contains(PolyvHttpDnsConstant.HTTP_DNS_TOKEN_HOST)) {
                    netLogInfo.setHttpDnsTokenTime((end - start) / 1000f);
                }
                // Each failed attempt hands its error and info lists to netLogInfo.
                if (result.getResultType() != 1) {
                    netLogInfo.setTokenErrorInfos(errorInfoList);
                    netLogInfo.setTokenInfos(infoList);
                }
            }
            if (result.getResultType() == 1) {
                errorInfoListReturn.addAll(errorInfoList);
                infoListReturn.addAll(infoList);
                // 把token大域名的host设置进tokenVO
                result.getTokenVO().setTokenHost(netUrlVO.getUrlHost());
                return result;
            }
        }
        errorInfoListReturn.addAll(errorInfoList);
        infoListReturn.addAll(infoList);
        return result;
    }

    /**
     * 请求token，不记录网络日志信息
     */
    static PolyvNetTokenRequestResult requestTokenSimple(Context context, final String vid, String viewerId, String viewerName, String extraInfo, final long ts, final ArrayList<String> errorInfoListReturn, final ArrayList<String> infoListReturn) {
        // Same request flow as requestToken, with no timing or failure details recorded.
        return requestToken(context, vid, viewerId, viewerName, extraInfo, ts, errorInfoListReturn, infoListReturn, null);
    }

    /**
     * 从指定url获取VO，由结果判定是否可用
     */
    private static PolyvNetTokenRequestResult requestTokenFromUrl(Context context, PolyvNetUrlVO url, String userIdOrAppId, String vid, String viewerId, String viewerName, String extraInfo, long ts, ArrayList<String> errorInfoListReturn, ArrayList<String> infoListReturn, boolean isChildAccount) {
        // Builds two strings from the same parameters. postBuilder is the sign input: each key and
        // value concatenated with no separators, in a fixed order (ts before userId, but appId
        // before ts for child accounts). getBuilder is the form body actually posted. Optional
        // values are base64-encoded in both. Results: a failed request passes the network result
        // type through; a missing multi-account user or an empty body gives 3; invalid JSON, a
        // code other than 200, or a missing token gives 4; success gives 1 with the parsed token.
        String accountKey = (isChildAccount)
                ? "appId"
                : "userId";
        // For a non-child account with ts 42, userId u1, vid v1 and no optional values, this
        // yields ts42userIdu1videoIdv1.
        StringBuilder postBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(extraInfo)) {
            postBuilder.append("extraParams");
            postBuilder.append(TorlevoVideoUtil.base64Encoder(extraInfo));
        }
        if (isChildAccount) {
            postBuilder.append(accountKey);
            postBuilder.append(userIdOrAppId);
            postBuilder.append("ts");
            postBuilder.append(ts);
        } else {
            postBuilder.append("ts");
            postBuilder.append(ts);
            postBuilder.append(accountKey);
            postBuilder.append(userIdOrAppId);
        }
        postBuilder.append("videoId");
        postBuilder.append(vid);
        if (!TextUtils.isEmpty(viewerId)) {
            postBuilder.append("viewerId");
            postBuilder.append(TorlevoVideoUtil.base64Encoder(viewerId));
        }
        if (!TextUtils.isEmpty(viewerName)) {
            postBuilder.append("viewerName");
            postBuilder.append(TorlevoVideoUtil.base64Encoder(viewerName));
        }

        // Query-style body. Its parameter order differs from the sign input, and it lacks the sign
        // until that is appended below.
        StringBuilder getBuilder = new StringBuilder();
        getBuilder.append(accountKey);
        getBuilder.append("=");
        getBuilder.append(userIdOrAppId);
        getBuilder.append("&videoId=");
        getBuilder.append(vid);
        getBuilder.append("&ts=");
        getBuilder.append(ts);
        if (!TextUtils.isEmpty(viewerName)) {
            getBuilder.append("&viewerName=");
            getBuilder.append(TorlevoVideoUtil.base64Encoder(viewerName));
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            getBuilder.append("&extraParams=");
            getBuilder.append(TorlevoVideoUtil.base64Encoder(extraInfo));
        }
        if (!TextUtils.isEmpty(viewerId)) {
            getBuilder.append("&viewerId=");
            getBuilder.append(TorlevoVideoUtil.base64Encoder(viewerId));
        }
        //兼容多账号
        String sign = "";
        if (!PolyvSDKClient.getInstance().mutilAccount) {
            // The signature is uppercased before it is appended as the sign parameter.
            sign = PolyvSDKClient.getInstance().getTokenSignToString(postBuilder.toString()).toUpperCase();
        } else {
            // Multi-account mode looks up per-user credentials by the first 10 characters of vid,
            // so vid must be at least 10 characters long. No match ends the attempt with type 3
            // before any request is sent.
            String vidUserId = vid.substring(0, 10);
            PolyvSDKClient.User user = PolyvSDKClient.getInstance().map.get(vidUserId);
            if (user == null) {
                TorlevoCommonLog.e(TAG, "userId is null");
                return new PolyvNetTokenRequestResult(3, null);
            }
            sign = PolyvSDKClient.getInstance().getTokenSignToStringForAccount(user.accountKey, user.accountSecret, user.accountToken, postBuilder.toString()).toUpperCase();
        }
        getBuilder.append("&sign=");
        getBuilder.append(sign);
        //记录一下组装的完整请求地址
        infoListReturn.add(getBuilder.toString());
        PolyvNetRequestResult requestResult = PolyvNetWorker.postUrl2String(context, url, getBuilder.toString(), errorInfoListReturn, infoListReturn);
        if (requestResult.getResultType() != PolyvNetRequestResult.RESULT_SUCCESS) {
            TorlevoCommonLog.e(TAG, "request token failure " + requestResult.getResultType());
            return new PolyvNetTokenRequestResult(requestResult.getResultType(), null);
        }
        if (TextUtils.isEmpty(requestResult.getBody())) {
            TorlevoCommonLog.e(TAG, "get token null");
            return new PolyvNetTokenRequestResult(3, null);
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(requestResult.getBody());
        } catch (JSONException e) {
            String exceptionFullMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            TorlevoCommonLog.e(TAG, exceptionFullMessage);
            errorInfoListReturn.add(exceptionFullMessage);
            return new PolyvNetTokenRequestResult(4, null);
        }
        // A missing code reads as 0 and so fails like any other non-200 code.
        int code = jsonObject.optInt("code", 0);
        if (code != 200) {
            String msg = "error code is " + code + ", message is " + jsonObject.optString("message", "");
            TorlevoCommonLog.e(TAG, msg);
            infoListReturn.add(msg);
            return new PolyvNetTokenRequestResult(4, null);
        }
        PolyvTokenVO tokenVO = PolyvTokenVO.formatJSONObject(jsonObject);
        if (tokenVO.getTokenDataVO() == null) {
            TorlevoCommonLog.e(TAG, "token data vo is null");
            infoListReturn.add("token data vo is null");
            infoListReturn.add(jsonObject.toString());
            return new PolyvNetTokenRequestResult(4, null);
        }
        if (TextUtils.isEmpty(tokenVO.getTokenDataVO().getToken())) {
            TorlevoCommonLog.e(TAG, "token value is null");
            infoListReturn.add("token value is null");
            infoListReturn.add(tokenVO.toString());
            return new PolyvNetTokenRequestResult(4, null);
        }
        return new PolyvNetTokenRequestResult(1, tokenVO);
    }

    /**
     * 解析VO文件
     *
     * @param vid    vid
     * @param filePath 文件路径
     */
    static PolyvVideoVO parseVideoFile(String vid, String filePath) {
        // Returns null on an empty file, invalid JSON, a code other than 200, an empty body, or a
        // converted body that is not JSON.
        String content = PolyvSDKUtil.getFile2String(filePath);
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        //文件数据不一定有code和body，没有时直接解析
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return null;
        }
        if (!jsonObject.has("code")) {
            return PolyvVideoVO.fromJSONObject(vid, jsonObject);
        }
        int code = jsonObject.optInt("code", 0);
        if (code != 200) {
            return null;
        }

        String body = jsonObject.optString("body", "");
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        // The body goes through the client's getDataToString together with the vid, and the
        // returned string is parsed as JSON.
        String data = PolyvSDKClient.getInstance().getDataToString(vid, body);

        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return null;
        }
        return PolyvVideoVO.fromJSONObject(vid, json);
    }

    /**
     * 通过视频参数构建最终播放地址
     *
     * @param pid     pid
     * @param bitrate 清晰度
     * @param netLine 线路序号
     * @param vo      对应的VideoVO
     * @return 构建结果
     */
    static String buildPlayUrl(String pid, PolyvBitRate bitrate, int netLine, boolean isMainHost, boolean isBackupHost, PolyvVideoVO vo) {
        // Chooses by the VO's video type. Type 1 takes the MP4 entry for the bit rate and may swap
        // its host by line. Type 2 takes the HLS URL and adds ts, sign and a route. Type 3 takes
        // the HLS URL, may switch to the backup list, then adds a route and the token. Type 4 uses
        // the play source URL as is. Any other type leaves the URL empty. pid is appended last in
        // every case.
        String url = "";
        switch (vo.getVideoType()) {
            case 1:
                // The list index comes from the bit rate, so the MP4 list must hold an entry at
                // that index.
                url = (String) vo.getMp4().get(bitrate.getIndexByVideoUrlList());
                url = replaceFreeOvpHost(isMainHost, isBackupHost, url, netLine);
                break;
            case 2:
                url = getHlsUrl(vo, bitrate);
                // ts is the current time in milliseconds and, together with the vid, is also the
                // input to the web sign.
                long ts = System.currentTimeMillis();
                url = new StringBuilder(url).append("?ts=").append(ts).append("&sign=").append(PolyvSDKClient.getInstance().getWebSignToString(String.valueOf(ts), vo.getVid())).toString();
                url = appendRouteParam(isMainHost, isBackupHost, url, netLine, vo);
                break;
            case 3:
                url = getHlsUrl(vo, bitrate);

                // Auto bit rate and 302-style HLS never switch to backup. Otherwise the backup
                // entry is used when the token host differs from the playback host or the play
                // mode prefers backup, provided a backup list exists and backup is not disabled.
                if (bitrate != PolyvBitRate.ziDong && !vo.isHls302()) {
                    String tokenHost = vo.getTokenHost(false);
                    // Hosts A and B count as a change; if either host is empty, no change is
                    // assumed.
                    String urlHost = TorlevoDnsUtil.getUrlHost(url);
                    //判断token请求地址url和请求到的播放地址url是否一致
                    boolean isDnsChange =
                            !TextUtils.isEmpty(tokenHost) &&
                                    !TextUtils.isEmpty(urlHost) &&
                                    !tokenHost.equals(urlHost);

                    if ((isDnsChange || TorlevoPlayMode.isPreferBackup())) {
                        if (vo.getHls_backup() != null && !TorlevoPlayMode.isBackupDisabled()) {
                            url = (String) vo.getHls_backup().get(bitrate.getIndexByVideoUrlList());
                        }
                    }
                }

                url = appendRouteParam(isMainHost, isBackupHost, url, netLine, vo);
                // The token is added after the route, so both appear in the final query.
                url = PLVStringUtils.appendQueryParam(url, "token", vo.getToken(false));
                break;
            case 4:
                url = vo.getPlaySourceUrl();
                break;
            default:
                break;
        }
        // Example: a URL already holding ?route=x gets &pid=p, while a URL with no query gets
        // ?pid=p.
        return new StringBuilder().append(url).append(url.contains("?") ? "&" : "?").append("pid=").append(pid).toString();
    }

    /**
     * 302-style videos read the second set of HLS fields; the auto bit rate uses the index URL
     * instead of a per-bit-rate entry.
     */
    private static String getHlsUrl(PolyvVideoVO vo, PolyvBitRate bitrate) {
        String url;
        if (vo.isHls302()) {
            url = bitrate == PolyvBitRate.ziDong ? vo.getHlsIndex2() : (String) vo.getHls2().get(bitrate.getIndexByVideoUrlList());
        } else {
            url = bitrate == PolyvBitRate.ziDong ? vo.getHlsIndex() : (String) vo.getHls().get(bitrate.getIndexByVideoUrlList());
        }
        return url;
    }

    /**
     * 主域名且非备用域名时，按线路在 freeovp 与 mpv 域名之间替换
     */
    static String replaceFreeOvpHost(boolean isMainHost, boolean isBackupHost, String url, int netLine) {
        if (isMainHost && !isBackupHost) {
            if (netLine == 1) {
                url = url.contains("freeovp.videocc.net")
                        ? url.replace("freeovp.videocc.net", "mpv.videocc.net")
                        : url;
            } else if (netLine == 2) {
                url = url.replace("mpv.videocc.net", "freeovp.videocc.net");
            }
        }
        return url;
    }

    /**
     * 添加 TS CDN 路由。
     */
    private static String appendRouteParam(boolean isMainHost, boolean isBackupHost, String url, int netLine, PolyvVideoVO vo) {
        // With no CDN types, no route parameter is added.
        if (vo == null || vo.getCdnTypes() == null || vo.getCdnTypes().isEmpty()) {
            return url;
        }

        netLine = Math.min(Math.max(netLine, 1), vo.getCdnTypes().size());

        // An existing route value, from the first "route" up to the next "&" or the end, is
        // replaced, so x?route=a&ts=1 becomes x?route=b&ts=1.
        if (url.contains("route")) {
            String targetValue = url.substring(url.indexOf("route"));
            if (targetValue.contains("&")) {
                targetValue = targetValue.substring(0, targetValue.indexOf("&"));
            }

            return url.replace(targetValue, "route=" + getCdnHost(isMainHost, isBackupHost, netLine, vo));
        } else {
            return url.concat(
                    new StringBuilder()
                            .append(url.contains("?") ? "&" : "?")
                            .append("route=")
                            .append(getCdnHost(isMainHost, isBackupHost, netLine, vo))
                            .toString());
        }
    }

    /**
     * 主域名且非备用域名时，按线路把地址的域名替换为对应的 ts cdn 域名
     */
    static String replaceTsCdnHost(boolean isMainHost, boolean isBackupHost, String url, int netLine, PolyvVideoVO vo) {
        // Returns the URL unchanged unless the host is main and not backup and both CDN lists are
        // non-empty. The line is clamped to the ts CDN list size, and every occurrence of the
        // original host text is replaced by that entry.
        if (isMainHost && !isBackupHost) {
            if (vo == null || vo.getCdnTypes() == null || vo.getCdnTypes().isEmpty() || vo.getTsCdns() == null || vo.getTsCdns().isEmpty()) {
                return url;
            }
            netLine = Math.min(Math.max(netLine, 1), vo.getTsCdns().size());
            CharSequence cdnDomain = (CharSequence) vo.getTsCdns().get(netLine - 1);
            String originDomain = TorlevoDnsUtil.getUrlHost(url);
            url = url.replace(originDomain, cdnDomain);
        }
        return url;
    }

    /**
     * 有 ts cdn 配置且不是主域名、备用域名时返回配置中的线路前缀，否则返回cdn线路类型
     *
     * @param vo 视频信息
     * @return cdn线路类型
     */
    static String getCdnHost(boolean isMainHost, boolean isBackupHost, int netLine, PolyvVideoVO vo) {
        String cdnDomain;
        // Uses the CDN type list when there is no ts CDN config or the host is main or backup.
        // Otherwise the line selects a key from the config's prefix map, in its entry iteration
        // order. Both branches clamp the line to the size of the chosen list or map and need it to
        // be non-empty. appendRouteParam checks the CDN type list before calling.
        if (vo.getTsCdnConfig() == null || isMainHost || isBackupHost) {
            netLine = Math.min(Math.max(netLine, 1), vo.getCdnTypes().size());
            cdnDomain = (String) vo.getCdnTypes().get(netLine - 1);
        } else {
            netLine = Math.min(Math.max(netLine, 1), vo.getTsCdnConfig().getPrefix().size());
            cdnDomain = ((Map.Entry[]) vo.getTsCdnConfig().getPrefix().entrySet().toArray(new Map.Entry[0]))[netLine - 1].getKey().toString();
        }
        return cdnDomain;
    }

    /**
     * 有 ts cdn 配置且不是主域名、备用域名时返回配置中的线路前缀加后缀，否则返回ts cdn域名
     *
     * @param vo 视频信息
     * @return cdn域名
     */
    static String getTsCdnHostWithSuffix(boolean isMainHost, boolean isBackupHost, int netLine, PolyvVideoVO vo) {
        String cdnDomain;
        // Selects the same way as getCdnHost, but the default branch reads the ts CDN domain list.
        // The config branch appends the suffix that getSuffix returns for the "mobile" key, with a
        // literal fallback.
        if (vo.getTsCdnConfig() == null || isMainHost || isBackupHost) {
            netLine = Math.min(Math.max(netLine, 1), vo.getTsCdns().size());
            cdnDomain = (String) vo.getTsCdns().get(netLine - 1);
        } else {
            netLine = Math.min(Math.max(netLine, 1), vo.getTsCdnConfig().getPrefix().size());
            cdnDomain = ((Map.Entry[]) vo.getTsCdnConfig().getPrefix().entrySet().toArray(new Map.Entry[0]))[netLine - 1].getKey().toString() +
                    vo.getTsCdnConfig().getSuffix("mobile", "-mts.videocc.net");
        }
        return cdnDomain;
    }

    /**
     * The four listed ABIs add the _v7a suffix, so "player" becomes "player_v7a" on an arm64-v8a
     * device. Any other ABI, including the armeabi fallback, keeps the name unchanged.
     */
    static String appendAbiSuffix(String fileName) {
        String abi = getPrimaryAbi();
        if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi) || "x86_64".equals(abi) || "x86".equals(abi)) {
            fileName += "_v7a";
        }
        return fileName;
    }

    /**
     * Uses the same ABI test as appendAbiSuffix, so the library choice and the file-name suffix
     * agree.
     */
    static String getPlayerLibraryName() {
        String abi = getPrimaryAbi();
        if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi) || "x86_64".equals(abi) || "x86".equals(abi)) {
            return "libijkplayer_v7a.so";
        }
        return "libpolyvplayer.so";
    }

    private static String getPrimaryAbi() {
        // SUPPORTED_ABIS is ordered by the device's preference, so index 0 is the primary ABI.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        // 无可用 ABI 时的默认值
        return "armeabi";
    }

}
