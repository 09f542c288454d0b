/*
 * Runs the older SDK's package-private video utilities against the platform server. It configures
 * the client's account and download directory, requests a play token, downloads and parses a
 * video-info file, and builds play URLs for several variations of the decoded video JSON. It then
 * asks the play-strategy selector what it would play, before and after a downloaded file exists.
 * Reflection through call reaches the hidden methods. A player log session is opened first, and
 * its report is printed before the server stops.
 */
package examples;

import android.content.Context;
import android.os.Environment;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.log.TorlevoPlayerLogCollector;
import com.easefun.polyvsdk.net.PolyvNetTokenRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import net.torlevo.android.player.stubs.platform.PLVPlatformServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.*;
import java.util.*;

/** The older SDK utilities against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LegacySdkExample {

    private static final String VID = "e1a2b3c4d5f0000000000000000000a1_e";
    private static final String UTIL = "TorlevoVideoInnerUtil", STRATEGY = "TorlevoPlayStrategyValidateType";

    /** Package-private methods, called as their callers in com.easefun.polyvsdk.video do. */
    private static Object call(Object target, String type, String name, Object... args) throws Exception {
        // Matches on name and parameter count only, so the first method returned with that arity
        // is invoked; target is null for static methods.
        for (Method method : Class.forName("com.easefun.polyvsdk.video." + type).getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("platform stand-in: " + PLVPlatformServer.start());
        // Opens the session on the singleton collector whose report is printed at the end.
        TorlevoPlayerLogCollector.getInstance().startNewSession("play-1", VID, 2);
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.setAccount("e1a2b3c4d5", "demoSecretKey0123456789abcdef000");
        client.setDownloadDir(new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName()));
        // The directory must exist, because the strategy rounds below write a file into it.
        client.getDownloadDir().mkdirs();

        // Shared output list for the token and strategy calls; it is printed with the token.
        ArrayList<String> errors = new ArrayList<>();
        PolyvNetTokenRequestResult token = (PolyvNetTokenRequestResult) call(null, UTIL, "requestTokenSimple",
                context, VID, "viewer-1", "Viewer", null, System.currentTimeMillis(), errors, new ArrayList<String>());
        System.out.println("token: type " + token.getResultType() + " " + token.getTokenVO() + " errors " + errors);

        File file = new File(context.getFilesDir(), VID + ".json");
        byte[] info;
        // The URL is passed through PolyvNetUrlVO before it is opened, and the bytes are kept
        // twice: on disk for parseVideoFile and in info for the body read below.
        try (InputStream in = new URL(new PolyvNetUrlVO("https://player.torlevo.net/videojson/" + VID + ".json").getUrl()).openStream()) {
            Files.write(file.toPath(), info = in.readAllBytes());
        }
        PolyvVideoVO saved = (PolyvVideoVO) call(null, UTIL, "parseVideoFile", VID, file.getPath());
        System.out.println("saved video-info file: type " + saved.getVideoType() + " " + saved.getHls());

        // getDataToString turns the file's body field, with the video id, into the JSON text that
        // the patches then modify.
        JSONObject json = new JSONObject(client.getDataToString(VID, new JSONObject(new String(info)).getString("body")));
        // Patches accumulate on the same json object, so each case keeps earlier keys: the empty
        // patch keeps the server's values, fullmp4 is set to 1 and then overridden to 0 with mp4
        // links, and the last patch adds keepsource with a source URL.
        String[] patches = {"{}", "{\"seed\":0,\"fullmp4\":\"1\"}", "{\"fullmp4\":\"0\",\"mp4\":[\"https://mpv.videocc.net/1.mp4\",\"https://mpv.videocc.net/2.mp4\"]}",
                "{\"keepsource\":\"1\",\"play_source_url\":\"https://player.torlevo.net/a.mp4\"}"};
        for (String patch : patches) {
            JSONObject values = new JSONObject(patch);
            // keys() returns an Iterator, so a method reference adapts it to an Iterable for the
            // for-each loop.
            for (String key : (Iterable<String>) values::keys) {
                json.put(key, values.get(key));
            }
            // A fresh VO is parsed from the patched JSON for each case and is given the token from
            // the request above.
            PolyvVideoVO vo = PolyvVideoVO.fromJSONObject(VID, json);
            vo.setTokenVO(token.getTokenVO());
            for (int line = 1; line <= 2; line++) {
                System.out.println("type " + vo.getVideoType() + " line " + line + ": "
                        + call(null, UTIL, "buildPlayUrl", "pid-1", PolyvBitRate.gaoQing, line, true, false, vo));
            }
        }

        // Two rounds: the first selects with no local file, then a one-byte .mp4 named after the
        // video id, with _2 in place of _e, is written to the download directory, so the second
        // round sees a downloaded copy.
        for (String local : new String[]{"without", "with"}) {
            Object strategy = call(null, STRATEGY, "selectStrategy", context, VID, PolyvBitRate.ziDong, 1, errors);
            System.out.println("strategy 1, " + local + " download: type " + call(strategy, STRATEGY, "getType") + " " + call(strategy, STRATEGY, "getPath"));
            Files.write(new File(client.getDownloadDir(), "e1a2b3c4d5f0000000000000000000a1_2.mp4").toPath(), new byte[1]);
        }
        System.out.println("player log report: " + TorlevoPlayerLogCollector.getInstance().getLogJson().toString(2));
        PLVPlatformServer.stop();
    }
}
