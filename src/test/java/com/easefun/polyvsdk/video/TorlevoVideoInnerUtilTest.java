/*
 * Robolectric tests of token requests, video file parsing and play URL building. setUp points the
 * platform base URL at a mock server and resets the client's account fields, and the tests check
 * the recorded path and body, where the real host becomes the first path segment.
 */
package com.easefun.polyvsdk.video;

import static org.junit.Assert.*;
import static com.easefun.polyvsdk.PolyvBitRate.*;
import static com.easefun.polyvsdk.video.TorlevoVideoInnerUtil.*;
import static net.torlevo.android.common.libs.encdec.HashKt.*;

import android.os.Build;
import android.util.Base64;

import org.robolectric.*;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.net.PolyvNetTokenRequestResult;
import com.easefun.polyvsdk.util.TorlevoSharedPreferences;
import com.easefun.polyvsdk.vo.PolyvTokenVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.math.BigInteger;
import java.nio.file.*;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class TorlevoVideoInnerUtilTest {

    private static final String VID = "a1b2c3d4e5f6_a";
    private static final String TOKEN_OK = "{\"code\":200,\"data\":{\"token\":\"tk\"}}";
    private MockWebServer server;
    private final PolyvSDKClient client = PolyvSDKClient.getInstance();
    private final ArrayList<String> errors = new ArrayList<>();
    private final ArrayList<String> infos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("torlevo.platform.baseUrl", server.url("/").toString());
        // The client instance carries over between tests, so account mode and the per-video
        // account map are reset each time.
        client.setAccount("u1", "secret");
        client.mutilAccount = false;
        client.map = new HashMap<>();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("torlevo.platform.baseUrl");
        server.shutdown();
    }

    private PolyvNetTokenRequestResult request(TorlevoNetLogInfo netLogInfo) {
        // The fixed timestamp 42 and viewer v1 make the signed body predictable.
        return requestToken(RuntimeEnvironment.getApplication(), VID, "v1", null, null, 42L, errors, infos, netLogInfo);
    }

    private static String sign(String secret, String input) {
        // Expected signature: the SHA-1 of the secret wrapped around the input, in upper case.
        return sha1(secret + input + secret).toUpperCase();
    }

    @Test
    public void requestTokenSignsWithTheSecretAndSetsTheTokenHost() throws Exception {
        server.enqueue(new MockResponse().setBody(TOKEN_OK));
        PolyvNetTokenRequestResult result = request(null);
        // Result type 1 comes with the token, and the token host is the host of the first URL
        // tried.
        assertEquals(1, result.getResultType());
        assertEquals("tk", result.getTokenVO().getTokenDataVO().getToken());
        assertEquals("hls.videocc.net", result.getTokenVO().getTokenHost());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("/hls.videocc.net/service/v1/token", recorded.getPath());
        String viewerId = Base64.encodeToString("v1".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        // The signed input is each name followed by its value in alphabetical name order, ts,
        // userId, videoId, viewerId, while the body keeps its own order with sign last.
        String sign = sign("secret", "ts42userIdu1videoId" + VID + "viewerId" + viewerId);
        assertEquals("userId=u1&videoId=" + VID + "&ts=42&viewerId=" + viewerId + "&sign=" + sign, recorded.getBody().readUtf8());
    }

    @Test
    public void requestTokenTriesTheUrlsInOrderAndReversedWhenBackupIsPreferred() throws Exception {
        // A 500 on the first URL moves the request on to the second, and that failure is recorded
        // once in netLogInfo.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(TOKEN_OK));
        TorlevoNetLogInfo netLogInfo = new TorlevoNetLogInfo();
        PolyvNetTokenRequestResult result = request(netLogInfo);
        assertEquals("token.videocc.net", result.getTokenVO().getTokenHost());
        assertEquals("/hls.videocc.net/service/v1/token", server.takeRequest().getPath());
        assertEquals("/token.videocc.net/service/v1/token", server.takeRequest().getPath());
        assertEquals(1, netLogInfo.getTokenErrorInfos().size());

        // PREFER_BACKUP reverses the URL order; with both URLs failing, the result type is 5.
        TorlevoSharedPreferences.savePlayMode(RuntimeEnvironment.getApplication(), TorlevoPlayMode.PREFER_BACKUP);
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(5, request(null).getResultType());
        assertEquals("/token.videocc.net/service/v1/token", server.takeRequest().getPath());
        assertEquals("/hls.videocc.net/service/v1/token", server.takeRequest().getPath());
    }

    @Test
    public void requestTokenResultTypes() {
        // Each case pairs a body with its expected type: an empty body gives 3, and bad JSON, a
        // non-200 code, no data or an empty token give 4.
        String[][] cases = {{"", "3"}, {"not json", "4"}, {"{\"code\":403}", "4"}, {"{\"code\":200}", "4"}, {"{\"code\":200,\"data\":{\"token\":\"\"}}", "4"}};
        for (String[] c : cases) {
            // Enqueued twice because a failing body on the first URL leads to a second request.
            server.enqueue(new MockResponse().setBody(c[0]));
            server.enqueue(new MockResponse().setBody(c[0]));
            assertEquals(c[0], Integer.parseInt(c[1]), request(null).getResultType());
        }
    }

    @Test
    public void multiAccountSignsWithTheAccountOfTheVidsFirstTenCharacters() throws Exception {
        client.mutilAccount = true;
        // With mutilAccount set and no account for the video, the result is 3 and no HTTP request
        // is made.
        assertEquals(3, request(null).getResultType());
        assertEquals(0, server.getRequestCount());

        PolyvSDKClient.User user = new PolyvSDKClient.User();
        user.accountSecret = "s2";
        // Accounts are looked up by the first ten characters of VID, and that prefix also serves
        // as userId in the signature.
        client.map.put(VID.substring(0, 10), user);
        server.enqueue(new MockResponse().setBody(TOKEN_OK));
        assertEquals(1, requestTokenSimple(null, VID, null, null, null, 7L, errors, infos).getResultType());
        String input = "ts7userId" + VID.substring(0, 10) + "videoId" + VID;
        assertTrue(server.takeRequest().getBody().readUtf8().endsWith("&sign=" + sign("s2", input)));
    }

    @Test
    public void childAccountSignsTheAppIdBeforeTs() throws Exception {
        client.setChildAccount("app9", "cs");
        server.enqueue(new MockResponse().setBody(TOKEN_OK));
        requestTokenSimple(null, VID, null, null, null, 7L, errors, infos);
        RecordedRequest recorded = server.takeRequest();
        // A child account uses the child token path and signs appId, ts and videoId in
        // alphabetical order with the child secret.
        assertEquals("/hls.videocc.net/service/v1/child/token", recorded.getPath());
        assertTrue(recorded.getBody().readUtf8().startsWith("appId=app9&videoId=" + VID + "&ts=7&sign=" + sign("cs", "appIdapp9ts7videoId" + VID)));
    }

    private static String videoJson() {
        // Three entries in each of the primary, backup, CDN name, TS CDN and mp4 lists give the
        // line tests something to clamp against.
        return "{\"seed\":1,\"hls\":[\"https://h/a_1.m3u8\",\"https://h/a_2.m3u8\",\"https://h/a_3.m3u8\"],"
                + "\"hls_backup\":[\"https://b/a_1.m3u8\",\"https://b/a_2.m3u8\",\"https://b/a_3.m3u8\"],"
                + "\"hlsIndex\":\"https://h/a.m3u8?route=old&x=1\",\"cdn_types\":\"ali,tx,ws\",\"tsCdns\":\"ali.cdn,tx.cdn,ws.cdn\","
                + "\"mp4\":[\"https://freeovp.videocc.net/a_1.mp4\",\"https://mpv.videocc.net/a_2.mp4\",\"c\"],\"play_source_url\":\"https://s/src.mp4\"}";
    }

    private static PolyvVideoVO vo(String patch) throws Exception {
        JSONObject json = new JSONObject(videoJson());
        JSONObject extra = new JSONObject(patch);
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, extra.get(key));
        }
        return PolyvVideoVO.fromJSONObject(VID, json);
    }

    @Test
    public void parseVideoFileWithAndWithoutTheCodeBodyWrapper() throws Exception {
        File plain = File.createTempFile("video", ".json");
        Files.write(plain.toPath(), videoJson().getBytes());
        // Plain JSON parses directly, and this data is expected to give video type 3.
        assertEquals(3, parseVideoFile(VID, plain.getPath()).getVideoType());

        String key = md5(VID);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 characters of md5(VID) are the AES key and the rest are the IV, with the
        // same cipher mode and padding as String.decryptAES.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(), "AES"), new IvParameterSpec(key.substring(16).getBytes()));
        // Flag 0 is Base64.DEFAULT, which inserts line breaks, so the parser is expected to accept
        // wrapped base64 inside the ciphertext.
        byte[] encrypted = cipher.doFinal(Base64.encodeToString(videoJson().getBytes(), 0).getBytes());
        File wrapped = File.createTempFile("video", ".json");
        // A width of 2n zero-pads the hex, so a ciphertext of n bytes keeps all 2n digits even
        // when its first byte is zero.
        Files.write(wrapped.toPath(), ("{\"code\":200,\"body\":\"" + String.format("%0" + encrypted.length * 2 + "x", new BigInteger(1, encrypted)) + "\"}").getBytes());
        PolyvVideoVO vo = parseVideoFile(VID, wrapped.getPath());
        assertEquals("https://h/a.m3u8?route=old&x=1", vo.getHlsIndex());

        Files.write(wrapped.toPath(), "{\"code\":400,\"body\":\"00\"}".getBytes());
        // A wrapper with code 400 is expected to give null.
        assertNull(parseVideoFile(VID, wrapped.getPath()));
    }

    @Test
    public void buildPlayUrlForEachVideoType() throws Exception {
        assertEquals("https://mpv.videocc.net/a_1.mp4?pid=p", buildPlayUrl("p", liuChang, 1, true, false, vo("{\"seed\":0}")));
        client.setAccount("u1", "secret");
        String signed = buildPlayUrl("p", gaoQing, 2, false, false, vo("{\"seed\":0,\"fullmp4\":\"1\"}"));
        String ts = signed.substring(signed.indexOf("ts=") + 3, signed.indexOf("&sign"));
        assertEquals("https://h/a_2.m3u8?ts=" + ts + "&sign=" + md5("secret" + VID + ts) + "&route=tx&pid=p", signed);

        PolyvVideoVO tokenVideo = vo("{}");
        PolyvTokenVO token = PolyvTokenVO.formatJSONObject(new JSONObject(TOKEN_OK));
        token.setTokenHost("h");
        tokenVideo.setTokenVO(token);
        // An existing route is replaced in place, so route=old becomes route=ws, other parameters
        // stay, and token and then pid are appended.
        assertEquals("https://h/a.m3u8?route=ws&x=1&token=tk&pid=p", buildPlayUrl("p", ziDong, 9, false, false, tokenVideo));
        assertEquals("https://h/a_3.m3u8?route=ali&token=tk&pid=p", buildPlayUrl("p", chaoQing, 0, false, false, tokenVideo));
        token.setTokenHost("t");
        // A token host of t instead of h switches to the hls_backup list, unless the saved play
        // mode is BACKUP_DISABLED.
        assertEquals("https://b/a_3.m3u8?route=ali&token=tk&pid=p", buildPlayUrl("p", chaoQing, 0, false, false, tokenVideo));
        TorlevoSharedPreferences.savePlayMode(null, TorlevoPlayMode.BACKUP_DISABLED);
        assertEquals("https://h/a_3.m3u8?route=ali&token=tk&pid=p", buildPlayUrl("p", chaoQing, 0, false, false, tokenVideo));

        assertEquals("https://s/src.mp4?pid=p", buildPlayUrl("p", ziDong, 1, false, false, vo("{\"keepsource\":\"1\"}")));
    }

    @Test
    public void hostAndCdnHelpersClampTheLine() throws Exception {
        assertEquals("https://freeovp.videocc.net/a", replaceFreeOvpHost(true, false, "https://mpv.videocc.net/a", 2));
        assertEquals("https://mpv.videocc.net/a", replaceFreeOvpHost(true, false, "https://freeovp.videocc.net/a", 1));

        PolyvVideoVO vo = vo("{}");
        // Lines are clamped to the list: with three entries, 7 and 4 give the last, 0 and -1 give
        // the first, and 2 gives the second.
        assertEquals("https://ws.cdn/a.ts", replaceTsCdnHost(true, false, "https://x1/a.ts", 7, vo));
        // With the first flag false, the TS URL is returned unchanged.
        assertEquals("https://x1/a.ts", replaceTsCdnHost(false, false, "https://x1/a.ts", 7, vo));
        assertEquals("ali", getCdnHost(false, false, -1, vo));
        assertEquals("ws.cdn", getTsCdnHostWithSuffix(false, false, 4, vo));

        PolyvVideoVO config = vo("{\"tsCdnConfig\":{\"prefix\":{\"zz\":\"1\",\"aa\":\"2\"},\"suffix\":{\"mobile\":\".m.cdn\"}}}");
        assertEquals("aa", getCdnHost(false, false, 5, config));
        assertEquals("zz.m.cdn", getTsCdnHostWithSuffix(false, false, 0, config));
        // With the first flag true, the cdn_types list is used even when a config exists.
        assertEquals("tx", getCdnHost(true, false, 2, config));
        PolyvVideoVO noSuffix = vo("{\"tsCdnConfig\":{\"prefix\":{\"zz\":\"1\"}}}");
        // Without a suffix map, a default domain is appended to the prefix.
        assertEquals("zz-mts.videocc.net", getTsCdnHostWithSuffix(false, false, 1, noSuffix));
    }

    @Test
    public void playerLibraryNameByAbi() {
        // Robolectric lets the test replace Build.SUPPORTED_ABIS; even with arm64-v8a listed
        // first, the v7a library is expected.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a", "armeabi"});
        assertEquals("libijkplayer_v7a.so", getPlayerLibraryName());
        assertEquals("lib_v7a", appendAbiSuffix("lib"));
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"mips"});
        // An ABI list with no match gives a library name with no ABI suffix.
        assertEquals("libpolyvplayer.so", getPlayerLibraryName());
    }
}
