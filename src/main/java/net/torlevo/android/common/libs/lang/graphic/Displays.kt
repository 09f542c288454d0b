/*
 * Reads the real display size from the window manager and converts between pixel, dp and sp sizes
 * using the display metrics of the app-wide context. It also reads the screen orientation and can
 * request an activity's orientation. Every helper that reads the shared application context falls
 * back to 0 or false while that context is null.
 */
package net.torlevo.android.common.libs.lang.graphic

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager

import net.torlevo.android.common.libs.app.PLVApplicationContext

/**
 * getRealSize fills the point with the full display size. If no WindowManager is found, the point
 * stays 0x0, so the result is 0 px, the same as with no context.
 */
fun getScreenHeight() = PLVApplicationContext.applicationContext?.run {
    val point = Point().apply {
        val wm = getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        wm?.defaultDisplay?.getRealSize(this)
    }
    point.y.px()
} ?: 0.px()

/**
 * This is the same lookup as the height, but it takes the x coordinate.
 */
fun getScreenWidth() = PLVApplicationContext.applicationContext?.run {
    val point = Point().apply {
        val wm = getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        wm?.defaultDisplay?.getRealSize(this)
    }
    point.x.px()
} ?: 0.px()

/**
 * deriveDimension reverses the dp scaling, and toInt truncates toward zero. For example, 45 px at
 * density 2.0 gives 22.5, which returns 22.
 */
fun px2dp(value: Float): Int {
    val displayMetrics =
        PLVApplicationContext.applicationContext?.resources?.displayMetrics ?: return 0
    return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics)
        .toInt()
}

/**
 * For example, 10 dp at density 2.75 gives 27.5 px, which is truncated to 27.
 */
fun dp2px(value: Float): Int {
    val displayMetrics =
        PLVApplicationContext.applicationContext?.resources?.displayMetrics ?: return 0
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics)
        .toInt()
}

fun px2sp(value: Float): Int {
    val displayMetrics =
        PLVApplicationContext.applicationContext?.resources?.displayMetrics ?: return 0
    return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, value, displayMetrics)
        .toInt()
}

/**
 * Unlike dp2px, this also follows the user's font size setting, so the same number can give a
 * different px value.
 */
fun sp2px(value: Float): Int {
    val displayMetrics =
        PLVApplicationContext.applicationContext?.resources?.displayMetrics ?: return 0
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, displayMetrics)
        .toInt()
}

fun Int.dp(): DevicePixels = DevicePixels(this)

fun Int.sp(): ScaledPixels = ScaledPixels(this)

fun Int.px(): Pixels = Pixels(this)

/**
 * This returns false when the context is null or the orientation is neither value, so isLandscape
 * and isPortrait can both be false.
 */
@JvmOverloads
fun isLandscape(context: Context? = PLVApplicationContext.applicationContext): Boolean =
    context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

@JvmOverloads
fun isPortrait(context: Context? = PLVApplicationContext.applicationContext): Boolean =
    context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT

fun Activity.setLandscape() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
}

fun Activity.setPortrait() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}
