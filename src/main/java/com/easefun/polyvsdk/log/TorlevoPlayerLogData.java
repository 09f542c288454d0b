/*
 * Holds the state of one playback session and turns it into a nested JSON report with the sections
 * header, playFlow, playParams, networkInfo, ijkLogs, errors and userActions. The constructor
 * creates concurrent collections so that writers and toJson can use them from different threads.
 * reset clears the per-session fields in place but keeps platform, sdkVersion, appVersion and
 * deviceInfo. Log lists grow without a limit while recording; the static maximum counts only trim
 * the serialized output to the newest entries. Times are formatted as "MM-dd HH:mm:ss.SSS" in the
 * default locale, and flow-step offsets are measured from flowStartTime.
 */
package com.easefun.polyvsdk.log;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放日志数据模型
 */
public class TorlevoPlayerLogData {
    /**
     * Static and package-visible, so the collector can change it for all instances. toJson uses it
     * to cap both request metrics and IJK network log lines.
     */
    static int NETWORK_LOG_MAX_COUNT = 30;
    /**
     * toJson uses it to cap IJK console log lines.
     */
    static int CONSOLE_LOG_MAX_COUNT = 30;

    private String platform;
    private String sdkVersion;
    private String appVersion;
    private String playId;
    private String videoId;
    private int bitrate;
    /**
     * Set both at construction and on every reset.
     */
    private long startTime;
    /**
     * Overwritten with the current time on each toJson call.
     */
    private long reportTime;
    private int watchTime;
    private int stayTime;
    private JSONObject deviceInfo;

    private List<PlayFlowStep> playFlowSteps;
    /**
     * Always set together with startTime; each PlayFlowStep.elapsedMs is measured from it.
     */
    private long flowStartTime;

    private Map<String, Object> videoConfig;
    private List<Map<String, String>> playerOptions;

    private List<String> clientIps;
    private List<String> dnsServers;
    private String networkType;
    private boolean httpDnsEnabled;
    private String httpDnsSessionId;
    private boolean dnsOptimizeEnabled;

    /**
     * The LinkedHashMap keeps hosts in first-insertion order; putting an existing host again does
     * not move it. Trimming in toJson relies on that order.
     */
    private Map<String, List<String>> requestMetrics;

    private List<String> networkLogs;
    private List<String> consoleLogs;

    private List<ErrorEntry> errors;

    private List<UserAction> userActions;

    public TorlevoPlayerLogData() {
        this.platform = "android";
        this.playFlowSteps = new CopyOnWriteArrayList<>();
        this.videoConfig = new ConcurrentHashMap<>();
        this.playerOptions = new CopyOnWriteArrayList<>();
        this.clientIps = new CopyOnWriteArrayList<>();
        this.dnsServers = new CopyOnWriteArrayList<>();
        this.requestMetrics = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());
        this.networkLogs = new CopyOnWriteArrayList<>();
        this.consoleLogs = new CopyOnWriteArrayList<>();
        this.errors = new CopyOnWriteArrayList<>();
        this.userActions = new CopyOnWriteArrayList<>();

        this.startTime = System.currentTimeMillis();
        this.flowStartTime = this.startTime;
    }

    /**
     * clear acts on whichever collection object each field currently holds, including ones handed
     * in through the setters.
     */
    public void reset(String playId, String videoId, int bitrate) {
        this.playId = playId;
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.startTime = System.currentTimeMillis();
        this.watchTime = 0;
        this.stayTime = 0;
        this.flowStartTime = this.startTime;
        this.playFlowSteps.clear();
        this.videoConfig.clear();
        this.playerOptions.clear();
        this.clientIps.clear();
        this.dnsServers.clear();
        this.networkType = null;
        this.httpDnsEnabled = false;
        this.httpDnsSessionId = null;
        this.dnsOptimizeEnabled = false;
        this.requestMetrics.clear();
        this.networkLogs.clear();
        this.consoleLogs.clear();
        this.errors.clear();
        this.userActions.clear();
    }

    /**
     * Any exception is caught and printed, and root is returned holding only the sections added
     * before the failure.
     */
    public JSONObject toJson() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
        JSONObject root = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("playId", playId);
            header.put("videoId", videoId);
            header.put("bitrate", bitrate);
            header.put("startTime", timeFormat.format(new Date(startTime)));
            // Each call updates reportTime as a side effect, so two reports from one session show
            // different report times.
            reportTime = System.currentTimeMillis();
            header.put("reportTime", timeFormat.format(new Date(reportTime)));
            header.put("watchTime", watchTime);
            header.put("stayTime", stayTime);
            header.put("sdkVersion", sdkVersion);
            header.put("appVersion", appVersion);
            header.put("platform", platform);
            // Android's JSONObject.put removes the key when the value is null, so a missing
            // deviceInfo, sdkVersion or playId is left out instead of being written as null.
            header.put("deviceInfo", deviceInfo);
            root.put("header", header);

            JSONObject playFlow = new JSONObject();
            JSONArray steps = new JSONArray();
            for (PlayFlowStep step : playFlowSteps) {
                steps.put(step.toJson());
            }
            playFlow.put("steps", steps);
            root.put("playFlow", playFlow);

            JSONObject playParams = new JSONObject();
            JSONObject configObj = new JSONObject();
            for (Map.Entry<String, Object> entry : videoConfig.entrySet()) {
                configObj.put(entry.getKey(), entry.getValue());
            }
            playParams.put("videoConfig", configObj);
            // Each option map becomes an object such as {"key":..,"value":..}, in the order it was
            // added.
            playParams.put("playerOptions", new JSONArray(playerOptions));
            root.put("playParams", playParams);

            JSONObject networkInfo = new JSONObject();
            networkInfo.put("clientIps", new JSONArray(clientIps));
            networkInfo.put("dnsServers", new JSONArray(dnsServers));
            networkInfo.put("networkType", networkType);
            networkInfo.put("httpDnsEnabled", httpDnsEnabled);
            networkInfo.put("httpDnsSessionId", httpDnsSessionId);
            networkInfo.put("dnsOptimizeEnabled", dnsOptimizeEnabled);

            JSONArray requestMetricsArray = new JSONArray();
            // A snapshot of the events in host insertion order. With 35 hosts and a limit of 30,
            // subList(5, 35) keeps hosts 6 to 35.
            List<List<String>> requestEventsList = new ArrayList<>(requestMetrics.values());
            if (requestEventsList.size() > NETWORK_LOG_MAX_COUNT) {
                requestEventsList = requestEventsList.subList(requestEventsList.size() - NETWORK_LOG_MAX_COUNT, requestEventsList.size());
            }
            for (List<String> requestEvents : requestEventsList) {
                JSONObject requestMetricJson = new JSONObject();
                // The events are written as one string built by List.toString, for example "[a,
                // b]", not as a JSON array.
                requestMetricJson.put("requestEvent", requestEvents.toString());
                requestMetricsArray.put(requestMetricJson);
            }
            networkInfo.put("requestMetrics", requestMetricsArray);

            root.put("networkInfo", networkInfo);

            JSONObject ijkLogs = new JSONObject();
            // This local shadows the field, so the source list is read through this.networkLogs.
            JSONArray networkLogs = new JSONArray();
            // The copy is taken before trimming. With 45 lines and a limit of 30, the first 15 are
            // dropped.
            List<String> networkLogsList = new ArrayList<>(this.networkLogs);
            if (networkLogsList.size() > NETWORK_LOG_MAX_COUNT) {
                networkLogsList = networkLogsList.subList(networkLogsList.size() - NETWORK_LOG_MAX_COUNT, networkLogsList.size());
            }
            for (String log : networkLogsList) {
                networkLogs.put(log);
            }
            ijkLogs.put("networkLog", networkLogs);

            JSONArray consoleLogs = new JSONArray();
            // Same newest-entries trimming as above, using the console limit.
            List<String> consoleLogsList = new ArrayList<>(this.consoleLogs);
            if (consoleLogsList.size() > CONSOLE_LOG_MAX_COUNT) {
                consoleLogsList = consoleLogsList.subList(consoleLogsList.size() - CONSOLE_LOG_MAX_COUNT, consoleLogsList.size());
            }
            for (String log : consoleLogsList) {
                consoleLogs.put(log);
            }
            ijkLogs.put("consoleLog", consoleLogs);

            root.put("ijkLogs", ijkLogs);

            JSONArray errorsArray = new JSONArray();
            for (ErrorEntry error : errors) {
                errorsArray.put(error.toJson());
            }
            root.put("errors", errorsArray);

            JSONArray userActionsArray = new JSONArray();
            for (UserAction userAction : userActions) {
                userActionsArray.put(userAction.toJson());
            }
            root.put("userActions", userActionsArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceInfo(JSONObject deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void addPlayFlowStep(String step, String desc) {
        addPlayFlowStep(step, desc, null);
    }

    /**
     * params may be null; the step then has no "params" object in the JSON.
     */
    public void addPlayFlowStep(String step, String desc, Map<String, Object> params) {
        PlayFlowStep flowStep = new PlayFlowStep();
        flowStep.step = step;
        flowStep.desc = desc;
        flowStep.timestamp = System.currentTimeMillis();
        // With flowStartTime 1000 and a timestamp of 1250, elapsedMs is 250.
        flowStep.elapsedMs = flowStep.timestamp - flowStartTime;
        flowStep.params = params;
        playFlowSteps.add(flowStep);
    }

    /**
     * Replaces the map instead of copying into it, so a later reset clears this new map object.
     */
    public void setVideoConfig(Map<String, Object> videoConfig) {
        this.videoConfig = videoConfig;
    }

    public void resetPlayerOptions() {
        this.playerOptions.clear();
    }

    /**
     * Each option is a two-entry map ordered key, then value. Duplicate names are kept as separate
     * entries.
     */
    public void addPlayerOption(String name, String value) {
        Map<String, String> option = new LinkedHashMap<>();
        option.put("key", name);
        option.put("value", value);
        this.playerOptions.add(option);
    }

    /**
     * Replaces the list object; reset later clears whichever list was stored here.
     */
    public void setClientIps(List<String> clientIps) {
        this.clientIps = clientIps;
    }

    public void setDnsServers(List<String> dnsServers) {
        this.dnsServers = dnsServers;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setHttpDnsEnabled(boolean httpDnsEnabled) {
        this.httpDnsEnabled = httpDnsEnabled;
    }

    public void setHttpDnsSessionId(String httpDnsSessionId) {
        this.httpDnsSessionId = httpDnsSessionId;
    }

    public void setDnsOptimizeEnabled(boolean dnsOptimizeEnabled) {
        this.dnsOptimizeEnabled = dnsOptimizeEnabled;
    }

    /**
     * put replaces any earlier events for the same domain.
     */
    public void addRequestMetric(String domain, List<String> metrics) {
        this.requestMetrics.put(domain, metrics);
    }

    public void addIJKNetworkLog(String networkLog) {
        this.networkLogs.add(networkLog);
    }

    public void setIJKNetworkLog(List<String> networkLog) {
        this.networkLogs = networkLog;
    }

    /**
     * Appends the buffer's entries in their order; trimming to the limit happens only in toJson.
     */
    public void addIJKConsoleLog(List<String> consoleLogBuffer) {
        this.consoleLogs.addAll(consoleLogBuffer);
    }

    public void addError(String type, String code, String message, long timestamp, String nowPlaying) {
        ErrorEntry error = new ErrorEntry();
        error.type = type;
        error.code = code;
        error.message = message;
        error.timestamp = timestamp;
        error.extraMessage = nowPlaying;
        errors.add(error);
    }

    public void addUserAction(String action, Integer from, Integer to, Boolean inBackground, Boolean fromUser, Float speed) {
        UserAction userAction = new UserAction();
        userAction.timestamp = System.currentTimeMillis();
        userAction.action = action;
        userAction.from = from;
        userAction.to = to;
        userAction.inBackground = inBackground;
        userAction.fromUser = fromUser;
        userAction.speed = speed;
        userActions.add(userAction);
    }

    /**
     * One recorded play-flow step. The params entries are copied into a nested "params" object
     * only when params is non-null.
     */
    public static class PlayFlowStep {
        String step;
        String desc;
        long timestamp;
        long elapsedMs;
        Map<String, Object> params;

        JSONObject toJson() throws JSONException {
            SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
            JSONObject obj = new JSONObject();
            obj.put("step", step);
            obj.put("desc", desc);
            obj.put("timestamp", timeFormat.format(new Date(timestamp)));
            obj.put("elapsedMs", elapsedMs);
            if (params != null) {
                JSONObject paramsJson = new JSONObject();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    paramsJson.put(entry.getKey(), entry.getValue());
                }
                obj.put("params", paramsJson);
            }
            return obj;
        }
    }

    public static class ErrorEntry {
        String type;
        String code;
        String message;
        long timestamp;
        String extraMessage;

        /**
         * extraMessage is written only when it is neither null nor empty.
         */
        JSONObject toJson() throws JSONException {
            SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("code", code);
            obj.put("message", message);
            obj.put("timestamp", timeFormat.format(new Date(timestamp)));
            if (!TextUtils.isEmpty(extraMessage)) {
                obj.put("extraMessage", extraMessage);
            }
            return obj;
        }
    }

    public static class UserAction {
        long timestamp;
        String action;
        Integer from;
        Integer to;
        Boolean inBackground;
        Boolean fromUser;
        Float speed;

        /**
         * Optional fields are written only when non-null, so each action shows only the fields its
         * logging call supplied.
         */
        JSONObject toJson() throws JSONException {
            SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
            JSONObject obj = new JSONObject();
            obj.put("timestamp", timeFormat.format(new Date(timestamp)));
            obj.put("action", action);
            if (from != null) {
                obj.put("from", from);
            }
            if (to != null) {
                obj.put("to", to);
            }
            if (inBackground != null) {
                obj.put("inBackground", inBackground);
            }
            if (fromUser != null) {
                obj.put("fromUser", fromUser);
            }
            if (speed != null) {
                obj.put("speed", speed);
            }
            return obj;
        }
    }
}
