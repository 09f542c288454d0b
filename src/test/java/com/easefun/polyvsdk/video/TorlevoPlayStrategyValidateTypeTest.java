/*
 * Robolectric tests of selectStrategy and resolveType: each test writes fake downloads for VID
 * into the download directory and checks the play type, bit rate and path that come back,
 * switching the network off through the ConnectivityManager shadow where needed.
 */
package com.easefun.polyvsdk.video;

import static org.junit.Assert.*;
import static com.easefun.polyvsdk.PolyvBitRate.*;
import static com.easefun.polyvsdk.video.TorlevoPlayStrategyValidateType.*;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.easefun.polyvsdk.PolyvSDKClient;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.*;
import java.nio.file.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TorlevoPlayStrategyValidateTypeTest {

    /**
     * Files use the part before the underscore plus a rate number; in these tests 1, 2 and 3 pair
     * with liuChang, gaoQing and chaoQing.
     */
    private static final String VID = "c0ffee_c";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<String> dirs = new ArrayList<>();
    private File dir;

    @Before
    public void setUp() {
        // The directory sits under the app's own Android/data folder on external storage.
        dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/dl");
        dir.mkdirs();
        PolyvSDKClient.getInstance().setDownloadDir(dir);
    }

    private File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private void networkOff() {
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private TorlevoPlayStrategyValidateType select(com.easefun.polyvsdk.PolyvBitRate bitRate, int strategy) {
        // dirs collects the strategy's log lines, which some tests inspect.
        return TorlevoPlayStrategyValidateType.selectStrategy(context, VID, bitRate, strategy, dirs);
    }

    @Test
    public void autoPlaysTheHighestLocalRateElseTheNetwork() throws Exception {
        assertEquals(TYPE_NETWORK, select(ziDong, 1).getType());
        write("c0ffee_1.mp4", "x");
        // The playlist's only segment is written too, so this rate 2 copy is complete and is
        // chosen over the rate 1 mp4.
        File high = write("c0ffee_2/c0ffee_2.m3u8", "#EXTM3U\nseg0.ts\n");
        write("c0ffee_2/seg0.ts", "x");
        TorlevoPlayStrategyValidateType type = select(ziDong, 1);
        assertEquals(TYPE_LOCAL_VIDEO, type.getType());
        assertEquals(gaoQing, type.getBitRate());
        assertEquals(high.getAbsolutePath(), type.getPath());
        // Strategy 2 is expected to choose the network even though local files exist.
        assertEquals(TYPE_NETWORK, select(ziDong, 2).getType());
        networkOff();
        assertEquals(TYPE_NO_NETWORK, select(ziDong, 2).getType());
    }

    @Test
    public void strategyOneWithAConcreteRate() throws Exception {
        networkOff();
        assertEquals(TYPE_NO_NETWORK, select(chaoQing, 1).getType());
        write("c0ffee_3/c0ffee_3.m3u8", "#EXTM3U\nmissing.ts\n");
        // A playlist whose segment is missing is expected to lead to the network even while
        // offline, and strategy 9 does the same.
        assertEquals(TYPE_NETWORK, select(chaoQing, 1).getType());
        assertEquals(TYPE_NETWORK, select(chaoQing, 9).getType());
    }

    @Test
    public void strategyThreeStopsAtABrokenPlaylistAndLogsTheDirs() throws Exception {
        assertEquals(TYPE_DOWNLOAD_PENDING, select(ziDong, 3).getType());
        // The first log line records the strategy number.
        assertEquals("strategy is 3", dirs.get(0));
        assertTrue(dirs.contains(dir.getAbsolutePath()));

        write("c0ffee_1.mp4", "x");
        write("c0ffee_3/c0ffee_3.m3u8", "not a playlist");
        dirs.clear();
        TorlevoPlayStrategyValidateType type = select(ziDong, 3);
        // With a broken rate 3 playlist, the automatic rate still gives LOCAL_M3U8 and logs the
        // validation result instead of using the rate 1 mp4.
        assertEquals(TYPE_LOCAL_M3U8, type.getType());
        assertEquals("TorlevoValidateM3U8VideoReturnType is " + TorlevoVideoUtil.M3U8_INVALID_PLAYLIST, dirs.get(1));
        assertTrue(dirs.contains(new File(dir, "c0ffee_3").getAbsolutePath()));
        assertEquals(TYPE_LOCAL_VIDEO, select(liuChang, 3).getType());

        // With the download directory outside the app's external folder and the all-files
        // operation denied, the same call reports NO_PERMISSION.
        PolyvSDKClient.getInstance().setDownloadDir(new File(context.getCacheDir(), "outside"));
        ShadowEnvironment.addExternalDir("sdcard");
        // op 92: manage external storage (all-files access)
        Shadows.shadowOf(context.getSystemService(AppOpsManager.class)).setMode(92, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertEquals(TYPE_NO_PERMISSION, select(liuChang, 3).getType());
    }

    @Test
    public void resolveTypeForAudio() throws Exception {
        TorlevoPlayStrategyValidateType pending = select(gaoQing, 3);
        // resolveType turns a pending result into LOCAL_AUDIO for audio but leaves video pending.
        assertEquals(TYPE_DOWNLOAD_PENDING, pending.resolveType(VID, gaoQing, 3, "video"));
        assertEquals(TYPE_LOCAL_AUDIO, pending.resolveType(VID, gaoQing, 3, "audio"));
        write("c0ffee_2/c0ffee_2.m3u8", "#EXTM3U\nmissing.ts\n");
        assertEquals(TYPE_AUDIO_FALLBACK, select(gaoQing, 3).resolveType(VID, gaoQing, 3, "audio"));

        File high = write("c0ffee_3.mp3", "x");
        write("c0ffee_1.mp3", "x");
        TorlevoPlayStrategyValidateType network = select(ziDong, 1);
        // resolveType also updates the object: with mp3 files for rates 3 and 1 it takes the rate
        // 3 file, which getBitRate and getPath then report.
        assertEquals(TYPE_LOCAL_VIDEO, network.resolveType(VID, ziDong, 1, "audio"));
        assertEquals(chaoQing, network.getBitRate());
        assertEquals(high.getAbsolutePath(), network.getPath());
        assertEquals(TYPE_NETWORK, select(ziDong, 2).resolveType(VID, ziDong, 2, "audio"));
    }
}
