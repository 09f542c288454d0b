/*
 * Helpers for wrapping pixel units, querying and locking screen orientation, reading screen size
 * and converting dp to px, most of them using the application context held by
 * PLVApplicationContext. When that context is null, orientation checks return false, screen sizes
 * come back as 0 pixels because the Point keeps its default, and dp/px conversion returns 0.
 */
package net.torlevo.android.player.sdk.foundation.graphics

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.view.WindowManager
import net.torlevo.android.common.libs.lang.graphic.DevicePixels
import net.torlevo.android.common.libs.lang.graphic.Pixels
import net.torlevo.android.player.sdk.foundation.app.PLVApplicationContext

/**
 * 提供屏幕操作相关的扩展方法
 */

/**
 * 提供[Int]转换为 DP 的快捷方法
 */
fun Int.dp(): DevicePixels {
    return DevicePixels(this)
}


/**
 * 提供[Int]转换为 px 的快捷方法
 */
fun Int.px(): Pixels {
    return Pixels(this)
}

/**
 * 是否是横屏
 */
fun isLandscape(
    context: Context? = PLVApplicationContext.applicationContext
): Boolean {

    return context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * 是否是竖屏
 */
fun isPortrait(
    context: Context? = PLVApplicationContext.applicationContext
): Boolean {
    return context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
}

/**
 * A call with no arguments resolves to this overload rather than the defaulted one above; both
 * read the same application context.
 */
fun isLandscape(): Boolean {
    return isLandscape(
        PLVApplicationContext.applicationContext
    )
}

/**
 * 是否是竖屏
 */
fun isPortrait(): Boolean {
    return isPortrait(
        PLVApplicationContext.applicationContext
    )
}

/**
 * 屏幕宽度
 */
fun getScreenWidth(): Pixels {
    val display = (PLVApplicationContext.applicationContext?.getSystemService(
        Context.WINDOW_SERVICE
    ) as? WindowManager)?.defaultDisplay

    val point = Point()
    // getRealSize reports the full display size without subtracting system decoration such as the
    // navigation bar.
    @Suppress("DEPRECATION")
    display?.getRealSize(point)

    return point.x.px()
}

/**
 * 屏幕高度
 */
fun getScreenHeight(): Pixels {
    val display = (PLVApplicationContext.applicationContext?.getSystemService(
        Context.WINDOW_SERVICE
    ) as? WindowManager)?.defaultDisplay

    val point = Point()

    @Suppress("DEPRECATION")
    display?.getRealSize(point)

    return point.y.px()
}

/**
 * 设置 Activity 横屏方向
 */
@Suppress("SourceLockedOrientationActivity")
fun setLandscape(activity: Activity) {
    // Setting a fixed orientation holds the activity in that orientation even when the device
    // rotates.
    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
}

/**
 * 设置 Activity 竖屏方向
 */
@Suppress("SourceLockedOrientationActivity")
fun setPortrait(activity: Activity) {
    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

internal fun dp2px(value: Float): Int {
    val scale = PLVApplicationContext.applicationContext?.resources?.displayMetrics?.density
        ?: return 0
    // Adding 0.5 before truncation rounds to the nearest value for positive inputs: 10dp at
    // density 2.75 gives 27.5 + 0.5 = 28px.
    return (value * scale + 0.5f).toInt()
}

internal fun px2dp(value: Float): Int {
    val scale = PLVApplicationContext.applicationContext?.resources?.displayMetrics?.density
        ?: return 0
    // Same rounding in reverse: 28px at density 2.75 gives 10.18 + 0.5 = 10.68, truncated to 10dp.
    return (value / scale + 0.5f).toInt()
}
