/*
 * Collects the diagnostics of one playback session into a single TorlevoPlayerLogData instance
 * that every caller reaches through one lazily created singleton. Device details and the SDK
 * version are gathered once, when the instance is built. startNewSession wipes the data, records
 * the app version and refreshes network details. The player then appends flow steps,
 * configuration, options, request metrics, errors, user actions and IJK log lines. Client IPs and
 * DNS servers are looked up on a background thread, so they can show up in a report only after
 * that task finishes; getLogJson serializes whatever is present at the moment of the call.
 */
package com.easefun.polyvsdk.log;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.util.TorlevoDnsUtil;
import com.easefun.polyvsdk.util.TorlevoSharedPreferences;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player log collector, held as a singleton.
 */
public class TorlevoPlayerLogCollector {

    private static final String TAG = "TorlevoPlayerLogCollector";
    /**
     * May be null; then updateNetworkInfo returns early and getAppVersion falls back to "unknown"
     * through its catch.
     */
    private final Application context;
    private final TorlevoPlayerLogData logData;
    /**
     * Null until the first startNewSession; only that method changes it.
     */
    private String currentVideoId;
    /**
     * A single worker thread, so network lookups run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executorService;

    /**
     * The instance is created during Holder's class initialization, on the first getInstance call,
     * and the JVM runs that initialization only once.
     */
    private static class Holder {
        private static final TorlevoPlayerLogCollector instance = new TorlevoPlayerLogCollector();
    }

    public static TorlevoPlayerLogCollector getInstance() {
        return Holder.instance;
    }

    private TorlevoPlayerLogCollector() {
        this.context = TorlevoSharedPreferences.getCurrentApplication();
        this.logData = new TorlevoPlayerLogData();
        this.executorService = Executors.newSingleThreadExecutor();
        // logData must already exist here because initDeviceInfo writes into it.
        initDeviceInfo();
    }

    /**
     * reset does not touch deviceInfo or sdkVersion, so the values set here carry over into every
     * later session.
     */
    private void initDeviceInfo() {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);
            deviceInfo.put("apiLevel", Build.VERSION.SDK_INT);
            deviceInfo.put("cpuAbi", Build.CPU_ABI);
            logData.setDeviceInfo(deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logData.setSdkVersion(PolyvSDKClient.getSdkNameVersion());
    }

    /**
     * Call this before logging anything for a new play: reset discards every step, error, log line
     * and network value recorded so far. The app version is read again for each session.
     */
    public void startNewSession(String playId, String videoId, int bitrate) {
        this.currentVideoId = videoId;
        logData.reset(playId, videoId, bitrate);
        logData.setAppVersion(getAppVersion());
        // Runs after reset so that the network fields just cleared are filled again for the new
        // session.
        updateNetworkInfo();
    }

    public void setWatchTime(int watchTime) {
        logData.setWatchTime(watchTime);
    }

    public void setStayTime(int stayTime) {
        logData.setStayTime(stayTime);
    }

    public void logPlayFlowStep(PLVPlayStep step) {
        logData.addPlayFlowStep(step.getStep(), step.getDesc());
    }

    /**
     * extra becomes the step's params map, stored by reference, so the caller's later changes to
     * it appear in the report.
     */
    public void logPlayFlowStep(PLVPlayStep step, Map<String, Object> extra) {
        logData.addPlayFlowStep(step.getStep(), step.getDesc(), extra);
    }

    /**
     * Each value is stored under its parameter's name. The LinkedHashMap keeps insertion order, so
     * the report lists the keys in parameter order.
     */
    public void setVideoConfig(String priorityMode, boolean isAutoContinue, boolean isOpenTeaser, boolean isOpenAd, int seekType, int audioSeekType, long seekAtStart, boolean isAutoRecover, boolean openLoadTimeout, boolean openBufferTimeout) {
        Map<String, Object> videoConfig = new LinkedHashMap<>();
        videoConfig.put("priorityMode", priorityMode);
        videoConfig.put("isAutoContinue", isAutoContinue);
        videoConfig.put("isOpenTeaser", isOpenTeaser);
        videoConfig.put("isOpenAd", isOpenAd);
        videoConfig.put("seekType", seekType);
        videoConfig.put("audioSeekType", audioSeekType);
        videoConfig.put("seekAtStart", seekAtStart);
        videoConfig.put("isAutoRecover", isAutoRecover);
        videoConfig.put("openLoadTimeout", openLoadTimeout);
        videoConfig.put("openBufferTimeout", openBufferTimeout);
        logData.setVideoConfig(videoConfig);
    }

    /**
     * Clears only the option list; the rest of the session data is kept, so options can be rebuilt
     * within one session.
     */
    public void resetPlayerOption() {
        logData.resetPlayerOptions();
    }

    public void addPlayerOption(String name, String value) {
        logData.addPlayerOption(name, value);
    }

    /**
     * Network type and the HTTP DNS flag are set right away. The session id and DNS-optimize flag
     * are set only when an HttpDnsService exists; otherwise they keep the null/false values left
     * by reset.
     */
    public void updateNetworkInfo() {
        if (context == null) return;
        String networkType = PolyvSDKUtil.getNetworkType(context);
        logData.setNetworkType(networkType);
        boolean httpDns = TorlevoDnsUtil.checkEnableHttpDns();
        logData.setHttpDnsEnabled(httpDns);
        if (PolyvSDKClient.getInstance().getHttpDnsService() != null) {
            logData.setHttpDnsSessionId(PolyvSDKClient.getInstance().getHttpDnsService().getSessionId());
            logData.setDnsOptimizeEnabled(PolyvSDKClient.getInstance().getHttpDnsService().isDnsOptimizeEnabled());
        }

        // Results replace the IP and DNS lists only when the task finishes, so a report built
        // straight after this call may still show empty lists.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<String> ips = PolyvSDKUtil.getAllIPAddresses();
                logData.setClientIps(ips);

                List<String> dnsServers = getDnsServers(context);
                logData.setDnsServers(dnsServers);
            }
        });
    }

    /**
     * Returns an empty list when context is null, the ConnectivityManager is missing, the API
     * level is below 23 or there are no link properties. Each entry is written as
     * "hostName-hostAddress".
     */
    private List<String> getDnsServers(Context context) {
        List<String> dnsList = new ArrayList<>();
        if (context == null) {
            return dnsList;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

            if (linkProperties != null) {
                for (InetAddress inetAddress : linkProperties.getDnsServers()) {
                    dnsList.add(inetAddress.getHostName() + "-" + inetAddress.getHostAddress());
                }
            }
        }
        return dnsList;
    }

    /**
     * A host that is already present has its earlier event list replaced.
     */
    public void addRequestMetric(String host, List<String> events) {
        logData.addRequestMetric(host, events);
    }

    /**
     * The timestamp is taken at the moment of the call; nowPlaying is stored as extraMessage and
     * is left out of the JSON when empty.
     */
    public void logError(String type, String code, String message, String nowPlaying) {
        logData.addError(type, code, message, System.currentTimeMillis(), nowPlaying);
    }

    /**
     * The overloads pass null for the fields they don't use, and UserAction.toJson leaves null
     * fields out.
     */
    public void logUserAction(PLVUserAction action) {
        logData.addUserAction(action.getDesc(), null, null, null, null, null);
    }

    public void logUserAction(PLVUserAction action, Integer from, Integer to) {
        logData.addUserAction(action.getDesc(), from, to, null, null, null);
    }

    public void logUserAction(PLVUserAction action, Boolean inBackground) {
        logData.addUserAction(action.getDesc(), null, null, inBackground, null, null);
    }

    /**
     * Recorded under SET_SPEED's description, with no from/to values.
     */
    public void logUserActionSpeed(Float speed, Boolean fromUser) {
        logData.addUserAction(PLVUserAction.SET_SPEED.getDesc(), null, null, null, fromUser, speed);
    }

    public String getLogJsonString() {
        return getLogJson().toString();
    }

    public JSONObject getLogJson() {
        return logData.toJson();
    }

    public String getCurrentVideoId() {
        return currentVideoId;
    }

    /**
     * Writes a static field, so the limit applies to every TorlevoPlayerLogData instance. It trims
     * only at serialization time and also caps request metrics.
     */
    public void setNetworkLogMaxCount(int maxCount) {
        TorlevoPlayerLogData.NETWORK_LOG_MAX_COUNT = maxCount;
    }

    public void setConsoleLogMaxCount(int maxCount) {
        TorlevoPlayerLogData.CONSOLE_LOG_MAX_COUNT = maxCount;
    }

    public void addIJKNetworkLog(String line) {
        logData.addIJKNetworkLog(line);
    }

    public void addIJKConsoleLog(List<String> consoleLogBuffer) {
        logData.addIJKConsoleLog(consoleLogBuffer);
    }

    /**
     * Any exception, including the one thrown when context is null, gives "unknown".
     */
    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "unknown";
        }
    }
}
