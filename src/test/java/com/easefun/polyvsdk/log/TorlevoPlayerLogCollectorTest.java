/*
 * Robolectric tests of the log collector: each test starts a new session, feeds it through API
 * calls, a real HTTP call or a log file read by the tracker, and checks the JSON from getLogJson,
 * including field order and trimming to the size caps.
 */
package com.easefun.polyvsdk.log;

import static org.junit.Assert.*;

import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.util.TorlevoSharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class TorlevoPlayerLogCollectorTest {

    private final TorlevoPlayerLogCollector collector = TorlevoPlayerLogCollector.getInstance();

    @Test
    public void logReportJson() throws Exception {
        collector.startNewSession("p1", "v1", 2);
        collector.logPlayFlowStep(PLVPlayStep.FIRST_FRAME);
        // The ten arguments are expected to come back as the ten videoConfig keys asserted below.
        collector.setVideoConfig("network", true, false, false, 1, 0, 5L, true, false, false);
        collector.logUserAction(PLVUserAction.SEEK, 1, 9);
        collector.logUserAction(PLVUserAction.IN_BACKGROUND, true);
        collector.logUserActionSpeed(1.5f, true);
        collector.logError("net", "404", "not found", "");
        // With caps of 2 and 3 only the newest entries survive: n0 to n3 leave n2 and n3, and c0
        // to c3 leave c1 to c3.
        collector.setNetworkLogMaxCount(2);
        collector.setConsoleLogMaxCount(3);
        for (int i = 0; i < 4; i++) {
            collector.addIJKNetworkLog("n" + i);
        }
        collector.addIJKConsoleLog(Arrays.asList("c0", "c1", "c2", "c3"));
        JSONObject json = collector.getLogJson();
        // The caps go back up after the read, so the small limits do not trim logs in later tests.
        collector.setNetworkLogMaxCount(30);
        collector.setConsoleLogMaxCount(30);

        assertEquals("v1", json.getJSONObject("header").getString("videoId"));
        assertEquals("FIRST_FRAME", json.getJSONObject("playFlow").getJSONArray("steps").getJSONObject(0).getString("step"));
        // Android's JSONObject keeps insertion order, so names() pins the field order of each
        // section.
        assertEquals("[\"priorityMode\",\"isAutoContinue\",\"isOpenTeaser\",\"isOpenAd\",\"seekType\",\"audioSeekType\",\"seekAtStart\",\"isAutoRecover\",\"openLoadTimeout\",\"openBufferTimeout\"]",
                json.getJSONObject("playParams").getJSONObject("videoConfig").names().toString());
        JSONArray actions = json.getJSONArray("userActions");
        assertEquals("[\"timestamp\",\"action\",\"from\",\"to\"]", actions.getJSONObject(0).names().toString());
        assertEquals("[\"timestamp\",\"action\",\"inBackground\"]", actions.getJSONObject(1).names().toString());
        assertEquals("[\"timestamp\",\"action\",\"fromUser\",\"speed\"]", actions.getJSONObject(2).names().toString());
        // An empty extra message is expected to leave out the extraMessage key.
        assertTrue(!json.getJSONArray("errors").getJSONObject(0).has("extraMessage"));
        assertEquals("[\"n2\",\"n3\"]", json.getJSONObject("ijkLogs").getJSONArray("networkLog").toString());
        assertEquals("[\"c1\",\"c2\",\"c3\"]", json.getJSONObject("ijkLogs").getJSONArray("consoleLog").toString());
    }

    @Test
    public void httpCallEventsBecomeRequestMetrics() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        collector.startNewSession("p2", "v2", 1);
        // The property points the platform base URL at the mock server; the real host then becomes
        // the first path segment, as the url built below shows.
        System.setProperty("torlevo.platform.baseUrl", server.url("").toString());
        // The body a=1 is 3 bytes and the response ok is 2 bytes, which the byteCount events
        // check.
        assertEquals("ok", PolyvNetWorker.postUrl2String(null, new PolyvNetUrlVO("https://hls.videocc.net/x"), "a=1", new ArrayList<>(), new ArrayList<>()).getBody());
        // Cleared right after the call so no other request is redirected.
        System.clearProperty("torlevo.platform.baseUrl");
        String url = server.url("/hls.videocc.net/x").toString();
        server.shutdown();

        String events = collector.getLogJson().getJSONObject("networkInfo").getJSONArray("requestMetrics").getJSONObject(0).getString("requestEvent");
        // Each fragment must appear in the single requestEvent string, which starts with the URL
        // at 0 ms and ends with callEnd.
        for (String event : new String[]{"[0 ms] " + url + ", [", "dnsStart: ", " ms] requestBodyEnd: byteCount=3", " ms] responseHeadersEnd: 200", " ms] responseBodyEnd: byteCount=2", " ms] callEnd]"}) {
            assertTrue(event, events.contains(event));
        }
    }

    @Test
    public void ijkTrackerFiltersDeduplicatesAndFlushesEveryThirdTick() throws Exception {
        String[] lines = {"E/IJKMEDIA: open failed", "E/IJKMEDIA: Option ijkapplication not found", "E/IJKMEDIA: open failed", "E/IJKMEDIA: http 404"};
        // new File(null) throws, so this test needs TORLEVO_LOGCAT_BUFFER set; the lines written
        // to that file are what the tracker is expected to read.
        File buffer = new File(System.getenv("TORLEVO_LOGCAT_BUFFER"));
        Files.write(buffer.toPath(), Arrays.asList(lines));
        collector.startNewSession("p3", "v3", 1);
        PLVIJKLogTracker.getInstance().start(null, false, true);
        Thread.sleep(1500);
        // Nothing is expected after 1.5 s; the loop below then polls for up to 10 s, 100 times 100
        // ms.
        assertEquals(0, collector.getLogJson().getJSONObject("ijkLogs").getJSONArray("consoleLog").length());
        for (int i = 0; i < 100 && collector.getLogJson().getJSONObject("ijkLogs").getJSONArray("consoleLog").length() == 0; i++) {
            Thread.sleep(100);
        }
        buffer.delete();
        // The repeated open failed line and the option-not-found line are dropped; org.json
        // escapes / as \/, hence the backslashes.
        assertEquals("[\"E\\/IJKMEDIA: open failed\",\"E\\/IJKMEDIA: http 404\"]", collector.getLogJson().getJSONObject("ijkLogs").getJSONArray("consoleLog").toString());
        assertEquals(lines[3], TorlevoSharedPreferences.getIjkLog(null));
        File[] files = new File(TorlevoSharedPreferences.getCurrentApplication().getFilesDir(), "torlevo_log/2").listFiles();
        // The kept lines are also expected at the end of the file under torlevo_log/2, one per
        // line.
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).endsWith(lines[0] + "\n" + lines[3] + "\n"));
    }
}
