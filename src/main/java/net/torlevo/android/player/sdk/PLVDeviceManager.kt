/*
 * Reads and changes device and window state for the player: screen brightness, music stream
 * volume, system bar sizes and visibility, auto-rotate and network status. Brightness and volume
 * use a 0-100 scale and are converted to and from the platform ranges on each read and write. The
 * four show and hide methods set or clear bits in the decor view's systemUiVisibility and pass the
 * result through keepUiOptionImmersive, so the sticky immersive flag depends on whether any hide
 * bit is still set. setTransparentStatusBar overwrites those flags instead of merging them.
 * Methods without arguments get resources and services from PLVApplicationContext and return 0 or
 * false when it has no context.
 */
package net.torlevo.android.player.sdk

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import kotlin.math.round
import net.torlevo.android.common.libs.lang.graphic.Pixels
import net.torlevo.android.player.sdk.foundation.app.PLVApplicationContext
import net.torlevo.android.player.sdk.foundation.graphics.px
import net.torlevo.android.player.sdk.foundation.log.logger

object PLVDeviceManager {
    private val TAG = PLVDeviceManager::class.java.simpleName

    /**
     * The status-bar hide mask also carries two layout flags, so showStatusBar clears those as
     * well and content stops laying out behind the bar.
     */
    private val uiOptionHideStatusBar: Int = View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    /**
     * The navigation-bar hide mask carries the matching layout flag together with the hide flag.
     */
    private val uiOptionHideNavigationBar: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

    /**
     * 获取当前设备中心视窗亮度(0-100)
     *
     * @param activity 视窗所在Activity
     * @return 亮度(0-100)，读取失败时为 0
     */
    @JvmStatic
    fun getBrightness(
        activity: Activity
    ): Int {
        // Stays 0 when the system setting can't be read, which is the documented failure value.
        var currentBrightness = 0
        val layoutParams = activity.window.attributes

        try {
            /**
             * -1 表示未设置 layout#screenBrightness 参数
             * 由系统接管亮度调节，而该情况下读到的设备亮度是 0-255
             * 需要归一化
             */
            if (layoutParams.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                // For example, a system value of 128 gives round(100 * 128 / 255f) = round(50.2) =
                // 50.
                currentBrightness = round(100 * Settings.System.getInt(
                    activity.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
                ) / 255f).toInt()
            } else {
                // A window override is already in the 0-1 range, so 0.5 becomes 50.
                currentBrightness = round(100 * layoutParams.screenBrightness).toInt()
            }
        } catch (e: Settings.SettingNotFoundException) {
            logger.error(TAG, e.message, e)
        }

        return currentBrightness;
    }

    /**
     * 获取设备导航栏高度
     *
     * @return 导航栏高度
     */
    @JvmStatic
    fun getNavigationBarHeight(): Pixels {
        val context = PLVApplicationContext.applicationContext
        val resources = context?.resources ?: return 0.px()

        // getIdentifier returns 0 when the framework has no such dimen, and the check below turns
        // that into a height of 0.
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) {
            resources.getDimensionPixelSize(id).px()
        } else {
            0.px()
        }
    }

    /**
     * 获取设备状态栏高度
     *
     * @return 状态栏高度
     */
    @JvmStatic
    fun getStatusBarHeight(): Pixels {
        val context = PLVApplicationContext.applicationContext
        val resources = context?.resources ?: return 0.px()

        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        val height = resources.getDimensionPixelSize(resourceId);
        return height.px()
    }

    /**
     * 获取当前设备音量(0-100)
     *
     * @return 当前音量
     */
    @JvmStatic
    fun getVolume(context: Context): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volume: Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume: Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Scales the stream's own step count to 0-100; for example, 7 of 15 steps gives
        // round(46.67) = 47.
        return round(100.0 * (volume / maxVolume.toDouble())).toInt()
    }

    /**
     * 隐藏虚拟操作栏（底部返回按钮栏）
     * @param activity 使用虚拟操作栏的活动窗口
     */
    @JvmStatic
    fun hideNavigationBar(activity: Activity) {
        val decorView = activity.window.decorView
        // ORs the hide bits into the current flags, so any status-bar bits already set are kept.
        val visibility = decorView.systemUiVisibility or uiOptionHideNavigationBar
        decorView.systemUiVisibility = keepUiOptionImmersive(visibility)
    }

    /**
     * 隐藏状态栏（非全屏下顶部系统栏）
     * @param activity 使用状态栏的活动窗口
     */
    @JvmStatic
    fun hideStatusBar(activity: Activity) {
        val decorView = activity.window.decorView
        val visibility = decorView.systemUiVisibility or uiOptionHideStatusBar
        decorView.systemUiVisibility = keepUiOptionImmersive(visibility)
    }

    /**
     * 检查是否允许自动旋转
     *
     * @param context 当前统一Android环境变量
     * @return 是否允许自动旋转
     */
    @JvmStatic
    fun isAutoRotateEnable(context: Context): Boolean {
        // A missing setting reads as the default 0 and so counts as rotation disabled.
        val auto = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        return auto == 1
    }

    /**
     * 检查设备是否连接到互联网
     *
     * @return 是否连接到互联网
     */
    @JvmStatic
    fun isNetworkConnected(): Boolean {
        val context = PLVApplicationContext.applicationContext
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info: NetworkInfo? = connectivityManager?.getActiveNetworkInfo();
        // A null context, a missing service or no active network all give false.
        return info != null && info.isConnected
    }

    /**
     * 防止系统UI选项丢失
     *
     * @param uiOption 当前系统UI选项
     * @return 修复后的安全系统UI选项
     */
    private fun keepUiOptionImmersive(
        uiOption: Int
    ): Int {
        // Kotlin's infix and binds tighter than !=, so this tests whether any status-bar hide bit
        // is present. IMMERSIVE_STICKY is kept while a hide bit from either mask remains and is
        // removed only when none is left. For example, showNavigationBar called while the status
        // bar is hidden leaves the sticky flag set.
        if (uiOptionHideStatusBar and uiOption != 0) {
            // 需要隐藏状态栏
            return uiOption or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else if (uiOptionHideNavigationBar and uiOption != 0) {
            // 需要隐藏导航栏
            return uiOption or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            return uiOption and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
        }
    }

    /**
     * 设置设备中心视窗亮度(0-100)
     *
     * @param activity   视窗所在Activity
     * @param brightness 设置的亮度值(-1表示使用默认亮度)
     */
    @JvmStatic
    fun setBrightness(
        activity: Activity,
        brightness: Int,
    ) {
        val window = activity.window
        val layoutParams = window.attributes

        if (brightness == -1) {
            // -1 maps to BRIGHTNESS_OVERRIDE_NONE, which hands brightness back to the system
            // setting that getBrightness then reads.
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            // Converts 0-100 to the window's 0-1 range; for example, 50 becomes 0.5f.
            layoutParams.screenBrightness = 1f * brightness / 100
        }

        // Assigning the params back through setAttributes is what tells the window to apply the
        // new brightness.
        window.attributes = layoutParams
    }

    /**
     * 设置设备音量
     *
     * @param volume 设置的音量(0-100)
     */
    @JvmStatic
    fun setVolume(
        context: Context,
        volume: Int
    ) {
        // For example, 47 gives 0.47, and with 15 steps 15 * 0.47 = 7.05 truncates to 7. Flags 0
        // sets the volume without showing the system volume UI.
        val ratio = volume / 100.0

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ratio).toInt(), 0)
    }

    /**
     * 显示虚拟操作栏（底部返回按钮栏）
     *
     * @param activity 使用虚拟操作栏的活动窗口
     */
    @JvmStatic
    fun showNavigationBar(
        activity: Activity
    ) {
        val decorView = activity.window.decorView
        // Clears only the navigation bits and leaves any status-bar bits for keepUiOptionImmersive
        // to inspect; showStatusBar works the same way with the other mask.
        val visibility = decorView.systemUiVisibility and uiOptionHideNavigationBar.inv()
        decorView.systemUiVisibility = keepUiOptionImmersive(visibility);
    }

    /**
     * 显示状态栏（非全屏下顶部系统栏）
     *
     * @param activity 使用状态栏的活动窗口
     */
    @JvmStatic
    fun showStatusBar(
        activity: Activity
    ) {
        val decorView = activity.window.decorView
        val visibility = decorView.systemUiVisibility and uiOptionHideStatusBar.inv()
        decorView.systemUiVisibility = keepUiOptionImmersive(visibility)
    }

    /**
     * 设置窗口透明状态栏
     *
     * @param window (Activity)#getWindow
     */
    @JvmStatic
    fun setTransparentStatusBar(
        window: Window
    ) {
        val decorView = window.getDecorView()
        // Plain assignment replaces all earlier visibility flags, including hide bits and the
        // sticky flag. Only the layout flags that let content draw under the status bar remain.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The window must draw system bar backgrounds for the status bar colour set below to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }
}
