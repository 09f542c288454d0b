/*
 * Checks PLVDeviceManager against Robolectric's activity window, settings, audio and connectivity
 * services. Brightness and volume are exchanged as percentages and converted to the platform
 * scales, with rounding shown in the worked values. The system-bar case checks that the immersive
 * flag depends on both bars together. The network case sets the application context first because
 * the connectivity checks read it.
 */
package net.torlevo.android.player.sdk

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import java.io.IOException
import net.torlevo.android.player.sdk.foundation.app.PLVApplicationContext
import net.torlevo.android.player.sdk.foundation.app.ensureNetworkConnected
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PLVDeviceManagerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun brightnessFollowsWindowOverrideOrSystemSetting() {
        // A value of 30 is set as the window override and read back unchanged.
        PLVDeviceManager.setBrightness(activity, 30)
        assertEquals(30, PLVDeviceManager.getBrightness(activity))

        // -1 hands brightness back to the system setting (0-255 scale)
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        // 128 × 100 / 255 ≈ 50.2, which is read back as 50.
        PLVDeviceManager.setBrightness(activity, -1)
        assertEquals(50, PLVDeviceManager.getBrightness(activity))
    }

    @Test
    fun volumeIsScaledToStreamSteps() {
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // With a maximum of 15 steps, 50% gives 7.5, which is truncated to step 7. Reading back
        // gives 7 × 100 / 15 ≈ 46.7, which becomes 47.
        shadowOf(audioManager).setStreamMaxVolume(15)
        PLVDeviceManager.setVolume(activity, 50)
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(47, PLVDeviceManager.getVolume(activity))
    }

    @Test
    fun systemBarsKeepImmersiveStickyWhileABarIsHidden() {
        val decorView = activity.window.decorView
        // Hiding either bar also sets IMMERSIVE_STICKY.
        PLVDeviceManager.hideStatusBar(activity)
        PLVDeviceManager.hideNavigationBar(activity)
        val hidden = decorView.systemUiVisibility
        assertTrue(hidden and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        assertTrue(hidden and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
        assertTrue(hidden and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0)

        // The navigation bar is still hidden, so IMMERSIVE_STICKY must stay set.
        PLVDeviceManager.showStatusBar(activity)
        assertEquals(0, decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertTrue(decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0)

        // Once both bars are shown, IMMERSIVE_STICKY is cleared.
        PLVDeviceManager.showNavigationBar(activity)
        assertEquals(0, decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    @Test
    fun networkStateComesFromActiveNetwork() {
        val app = RuntimeEnvironment.getApplication()
        // The application context is assigned before the checks because they read it.
        PLVApplicationContext.applicationContext = app
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        assertTrue(PLVDeviceManager.isNetworkConnected())
        ensureNetworkConnected()

        // Without an active network, isNetworkConnected turns false and ensureNetworkConnected
        // must throw IOException.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        assertFalse(PLVDeviceManager.isNetworkConnected())
        try {
            ensureNetworkConnected()
            // AssertionError is not an IOException, so it escapes the catch and fails the test.
            throw AssertionError("ensureNetworkConnected must throw when offline")
        } catch (expected: IOException) {
        }
    }
}
