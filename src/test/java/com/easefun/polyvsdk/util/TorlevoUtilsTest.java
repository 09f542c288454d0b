/*
 * Robolectric tests of stored preferences, the key helpers and the sensor-driven orientation
 * helper; several preference calls take a null context and are expected to reach the same storage
 * as the application context.
 */
package com.easefun.polyvsdk.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.easefun.polyvsdk.PolyvBitRate;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TorlevoUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesRoundTrip() {
        assertNull(TorlevoSharedPreferences.getBitRate(context));
        TorlevoSharedPreferences.saveBitRate(context, PolyvBitRate.gaoQing);
        assertEquals(PolyvBitRate.gaoQing, TorlevoSharedPreferences.getBitRate(context));
        TorlevoSharedPreferences.markDownloadReform3(context);
        assertTrue(TorlevoSharedPreferences.isDownloadReform3(context));
        TorlevoSharedPreferences.saveTsCdnSet(null, Collections.singleton("a.cdn"));
        // Saving an empty set is expected to keep the set stored before.
        TorlevoSharedPreferences.saveTsCdnSet(context, new HashSet<String>());
        assertEquals(Collections.singleton("a.cdn"), TorlevoSharedPreferences.getTsCdnSet(context));
        TorlevoSharedPreferences.saveAiDns(null, Collections.singletonMap("k", "v"));
        assertEquals("v", TorlevoSharedPreferences.getAiDns(context, "k"));
        // A missing key reads back as an empty string, not null.
        assertEquals("", TorlevoSharedPreferences.getAiDns(context, "other"));
        TorlevoSharedPreferences.saveIjkLog(null, "line");
        assertEquals("line", TorlevoSharedPreferences.getIjkLog(context));
        TorlevoSharedPreferences.savePlayMode(context, 2);
        assertEquals(2, TorlevoSharedPreferences.getPlayMode(null));
    }

    @Test
    public void keyUtilsGiveEmptyWhenAHalfIsMissing() {
        // Nothing is stored yet, so the auth key reads as empty.
        assertEquals("", PLVKeyUtils.getAliDnsAuthKey());
        TorlevoSharedPreferences.saveAiDns(context, Collections.singletonMap("aliDnsAuthIv", "aGFsZg=="));
        // Storing only the IV entry is still expected to give an empty IV, because the other half
        // is missing.
        assertEquals("", PLVKeyUtils.getAliDnsAuthIv());
    }

    @Test
    public void sensorHelperRotatesOnlyAfterTheLatchIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorlevoSensorHelper helper = new TorlevoSensorHelper(activity);
        // The private listener is read by field name so the test can feed angles directly;
        // renaming that field breaks this test.
        OrientationEventListener listener = ReflectionHelpers.getField(helper, "eventListener");
        // With the first flag false, angle changes leave the requested orientation unspecified.
        helper.toggle(false, false);
        listener.onOrientationChanged(0);
        listener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        helper.toggle(true, false);
        listener.onOrientationChanged(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // A reading at 355 degrees sets the latch, after which 270 requests landscape.
        listener.onOrientationChanged(355);
        listener.onOrientationChanged(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
