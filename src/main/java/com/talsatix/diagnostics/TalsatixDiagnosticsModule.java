/*
 * Records crash and lifecycle diagnostics in small text files in the app's private files
 * directory, and exposes them, along with system bar styling, to React Native JavaScript. A static
 * installer, called with a Context, moves the previous process's lifecycle state into an
 * exit-state file. It then registers activity callbacks that overwrite the lifecycle file and
 * append to a capped breadcrumb log, and chains a default uncaught-exception handler that writes a
 * stack-trace file before handing off. Bridge methods return every stored file in one map, record
 * a JS error, add breadcrumbs or delete stored records. The system-bar methods apply window
 * changes on the UI thread and resolve false when no activity is attached.
 */
package com.talsatix.diagnostics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Instance methods serve the JavaScript bridge, while the static members hold process-wide install
 * state and the file helpers that both the bridge methods and the crash and lifecycle hooks share.
 */
public class TalsatixDiagnosticsModule extends ReactContextBaseJavaModule {
    /**
     * getName returns this, so JavaScript finds the module under this name.
     */
    private static final String MODULE_NAME = "TalsatixDiagnostics";
    private static final String LOG_TAG = "TalsatixDiagnostics";
    /**
     * Each name is resolved against getFilesDir; every file holds one record that is overwritten
     * whole, except the breadcrumb file, which is extended and trimmed.
     */
    private static final String LAST_NATIVE_CRASH_FILE = "talsatix_last_native_crash.txt";
    private static final String LAST_JS_ERROR_FILE = "talsatix_last_js_error.txt";
    private static final String LAST_EXIT_STATE_FILE = "talsatix_last_exit_state.txt";
    private static final String LIFECYCLE_STATE_FILE = "talsatix_lifecycle_state.txt";
    private static final String BREADCRUMBS_FILE = "talsatix_breadcrumbs.txt";
    /**
     * Upper bound on breadcrumb file length in characters; older text is cut from the front once
     * it is exceeded.
     */
    private static final int MAX_BREADCRUMB_CHARS = 12000;

    /**
     * Plain static flags that are never reset, so once set, later install calls return early for
     * the rest of the process.
     */
    private static boolean crashHandlerInstalled = false;
    private static boolean lifecycleTrackerInstalled = false;
    /**
     * The default handler that was in place before ours, kept so crashes are still forwarded to it
     * after our record is written.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;

    public TalsatixDiagnosticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * A null context is ignored; the application context is used for all file work, so the
     * captured context outlives any activity passed in.
     */
    public static void installCrashHandler(Context context) {
        if (context == null || crashHandlerInstalled) {
            return;
        }
        // Set before any work is done, so a repeated call does nothing even if the steps below
        // fail silently.
        crashHandlerInstalled = true;
        final Context appContext = context.getApplicationContext();
        // Must run before anything calls writeLifecycleState; otherwise the previous process's
        // lifecycle file would be overwritten before it could be copied into the exit-state file.
        capturePreviousLifecycleState(appContext);
        installLifecycleTracker(context, appContext);
        appendBreadcrumb(appContext, "native: process launched");
        // Captured before replacement, so the lambda below can delegate to it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Writes a breadcrumb, then the crash file, before delegating; both helpers swallow their
        // own exceptions, so delegation is always reached.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            appendBreadcrumb(appContext, "native: uncaught exception on " + (thread == null ? "unknown" : thread.getName()));
            writeNativeCrash(appContext, thread, throwable);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            } else {
                // With no earlier handler to end the process, it is killed directly here.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
    }

    @ReactMethod
    public void getDiagnostics(Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            WritableMap result = Arguments.createMap();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The package manager may report no installer; that null is stored as "unknown".
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            result.putString("packageName", context.getPackageName());
            result.putString("versionName", packageInfo.versionName);
            // See getVersionCode for how a long version code is narrowed on newer SDKs.
            result.putInt("versionCode", getVersionCode(packageInfo));
            result.putString("buildTime", "2026-09-19 19:09:05 +0800");
            result.putString("installerPackageName", installer == null ? "unknown" : installer);
            result.putString("manufacturer", Build.MANUFACTURER);
            result.putString("brand", Build.BRAND);
            result.putString("model", Build.MODEL);
            result.putString("device", Build.DEVICE);
            result.putString("androidRelease", Build.VERSION.RELEASE);
            result.putInt("androidSdk", Build.VERSION.SDK_INT);
            // The stored records are read as they stand on disk; nothing is cleared by reading
            // them.
            result.putString("lastNativeCrash", readFile(context, LAST_NATIVE_CRASH_FILE));
            result.putString("lastJsError", readFile(context, LAST_JS_ERROR_FILE));
            result.putString("lastExitState", readFile(context, LAST_EXIT_STATE_FILE));
            result.putString("currentLifecycleState", readFile(context, LIFECYCLE_STATE_FILE));
            result.putString("breadcrumbs", readFile(context, BREADCRUMBS_FILE));
            // Time this map was built, in the format used by now(), so it can be compared with the
            // timestamps inside the records.
            result.putString("generatedAt", now());
            promise.resolve(result);
        } catch (Exception error) {
            promise.reject("DIAGNOSTICS_ERROR", error);
        }
    }

    @ReactMethod
    public void recordJsError(String message, Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            writeFile(context, LAST_JS_ERROR_FILE, now() + "\n" + safeText(message));
            promise.resolve(true);
        } catch (Exception error) {
            promise.reject("DIAGNOSTICS_JS_ERROR", error);
        }
    }

    @ReactMethod
    public void addBreadcrumb(String message, Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            appendBreadcrumb(context, safeText(message));
            promise.resolve(true);
        } catch (Exception error) {
            promise.reject("DIAGNOSTICS_BREADCRUMB_ERROR", error);
        }
    }

    @ReactMethod
    public void clearLastCrash(Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            deleteFile(context, LAST_NATIVE_CRASH_FILE);
            deleteFile(context, LAST_JS_ERROR_FILE);
            deleteFile(context, LAST_EXIT_STATE_FILE);
            deleteFile(context, BREADCRUMBS_FILE);
            promise.resolve(true);
        } catch (Exception error) {
            promise.reject("DIAGNOSTICS_CLEAR_ERROR", error);
        }
    }

    /**
     * Entry point for native code that has no bridge instance; a null context is ignored.
     */
    public static void addNativeBreadcrumb(Context context, String message) {
        if (context == null) {
            return;
        }
        appendBreadcrumb(context.getApplicationContext(), safeText(message));
    }

    @ReactMethod
    public void applyCoursePlaybackSystemBars(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(false);
            return;
        }
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                // On SDK 35 and later, statusBarColor returns transparent instead of the given
                // colour.
                window.setStatusBarColor(statusBarColor("#0E0B11"));
                window.setNavigationBarColor(Color.TRANSPARENT);
                // The controller toggles icon appearance and bar visibility through the window's
                // decor view.
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
                controller.show(WindowInsetsCompat.Type.statusBars());
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
                promise.resolve(true);
            } catch (Exception error) {
                promise.reject("DIAGNOSTICS_SYSTEM_BARS_ERROR", error);
            }
        });
    }

    @ReactMethod
    public void applyLightNavigationBar(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(false);
            return;
        }
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                window.setNavigationBarColor(Color.WHITE);
                // Window.setNavigationBarDividerColor exists only from API 28, hence the guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.setNavigationBarDividerColor(Color.TRANSPARENT);
                }
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
                controller.setAppearanceLightNavigationBars(true);
                promise.resolve(true);
            } catch (Exception error) {
                promise.reject("DIAGNOSTICS_SYSTEM_BARS_ERROR", error);
            }
        });
    }

    @ReactMethod
    public void restoreDefaultNavigationBar(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(false);
            return;
        }
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                window.setNavigationBarColor(Color.parseColor("#0E0B11"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.setNavigationBarDividerColor(Color.TRANSPARENT);
                }
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
                controller.setAppearanceLightNavigationBars(false);
                promise.resolve(true);
            } catch (Exception error) {
                promise.reject("DIAGNOSTICS_SYSTEM_BARS_ERROR", error);
            }
        });
    }

    @ReactMethod
    public void applyDarkStatusBar(String colorHex, boolean translucent, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(false);
            return;
        }
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                String color = colorHex == null || colorHex.isEmpty() ? "#0E0B11" : colorHex;
                window.setStatusBarColor(statusBarColor(color));
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
                controller.show(WindowInsetsCompat.Type.statusBars());
                controller.setAppearanceLightStatusBars(false);
                promise.resolve(true);
            } catch (Exception error) {
                promise.reject("DIAGNOSTICS_STATUS_BAR_ERROR", error);
            }
        });
    }

    @ReactMethod
    public void applyLightStatusBar(String colorHex, boolean translucent, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(false);
            return;
        }
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                String color = colorHex == null || colorHex.isEmpty() ? "#F4F5F7" : colorHex;
                window.setStatusBarColor(statusBarColor(color));
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
                controller.show(WindowInsetsCompat.Type.statusBars());
                controller.setAppearanceLightStatusBars(true);
                promise.resolve(true);
            } catch (Exception error) {
                promise.reject("DIAGNOSTICS_STATUS_BAR_ERROR", error);
            }
        });
    }

    @ReactMethod
    public void restoreDefaultSystemBars(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(false);
            return;
        }
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Window window = activity.getWindow();
                window.setStatusBarColor(statusBarColor("#0E0B11"));
                window.setNavigationBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.setNavigationBarDividerColor(Color.TRANSPARENT);
                }
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
                controller.show(WindowInsetsCompat.Type.statusBars());
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
                promise.resolve(true);
            } catch (Exception error) {
                promise.reject("DIAGNOSTICS_SYSTEM_BARS_ERROR", error);
            }
        });
    }

    /**
     * On SDK 35 and later, returns transparent without parsing, so the argument is not checked
     * there. Below that, "#0E0B11" parses to an opaque colour, because a six-digit hex gets full
     * alpha.
     */
    private static int statusBarColor(String colorHex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return Color.TRANSPARENT;
        }
        return Color.parseColor(colorHex);
    }

    // The lifecycle state left by the previous process is kept as its exit state.
    private static void capturePreviousLifecycleState(Context context) {
        try {
            String previous = readFile(context, LIFECYCLE_STATE_FILE);
            // An empty result means either no earlier process wrote the file or it held only
            // whitespace; then no exit-state record is made and the old one stays.
            if (!previous.isEmpty()) {
                writeFile(context, LAST_EXIT_STATE_FILE, now() + "\n" + previous);
            }
            // Replaces the old state at once, so the next launch does not copy the same stale
            // state again. Failures are swallowed so installation carries on.
            writeLifecycleState(context, "process_launch", null);
        } catch (Exception ignored) {
        }
    }

    /**
     * The tracker needs an Application to register with; if the context gives none, the flag stays
     * false and a later call may try again.
     */
    private static void installLifecycleTracker(Context context, Context appContext) {
        if (lifecycleTrackerInstalled) {
            return;
        }
        Context source = context.getApplicationContext();
        if (!(source instanceof Application)) {
            return;
        }
        lifecycleTrackerInstalled = true;
        ((Application) source).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // State-writing callbacks (started, resumed, paused, stopped) overwrite the file, so
            // it always shows the latest transition. Breadcrumb callbacks (created, resumed,
            // stopped, destroyed) build a history.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                appendBreadcrumb(appContext, "activity created: " + activityName(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                writeLifecycleState(appContext, "started", activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                writeLifecycleState(appContext, "foreground", activity);
                appendBreadcrumb(appContext, "activity resumed: " + activityName(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                writeLifecycleState(appContext, "paused", activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                writeLifecycleState(appContext, "background", activity);
                appendBreadcrumb(appContext, "activity stopped: " + activityName(activity));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                appendBreadcrumb(appContext, "activity destroyed: " + activityName(activity));
            }
        });
    }

    /**
     * Overwrites the lifecycle file with a timestamped block; a null activity is shown as "none"
     * and a null state as an empty string. The version line is fixed text rather than read from
     * the package.
     */
    private static void writeLifecycleState(Context context, String state, Activity activity) {
        try {
            String message = now()
                    + "\nState: " + safeText(state)
                    + "\nActivity: " + activityName(activity)
                    + "\nVersion: 1.0.22 (2026091902)"
                    + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                    + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
            writeFile(context, LIFECYCLE_STATE_FILE, message);
        } catch (Exception ignored) {
        }
    }

    /**
     * Read-modify-write of the whole file on every call: the file is read, one timestamped line is
     * added and the result is written back. Any failure drops that breadcrumb silently.
     */
    private static void appendBreadcrumb(Context context, String message) {
        try {
            String previous = readFile(context, BREADCRUMBS_FILE);
            String line = now() + " " + safeText(message);
            // Only messages starting with "torlevo" are mirrored to logcat; everything else goes to
            // the file alone.
            if (safeText(message).startsWith("torlevo")) {
                Log.i(LOG_TAG, safeText(message));
            }
            // The first entry is written without a leading newline, so the file never starts with
            // a blank line.
            String next = previous.isEmpty() ? line : previous + "\n" + line;
            // Keep only the most recent characters.
            if (next.length() > MAX_BREADCRUMB_CHARS) {
                // For example, 11990 stored characters plus a newline and a 30-character line give
                // 12021; the first 21 characters are dropped, which can cut the oldest line
                // partway through.
                next = next.substring(next.length() - MAX_BREADCRUMB_CHARS);
            }
            writeFile(context, BREADCRUMBS_FILE, next);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the simple class name is recorded, and null maps to "none", so callbacks can pass
     * activities straight through.
     */
    private static String activityName(Activity activity) {
        return activity == null ? "none" : activity.getClass().getSimpleName();
    }

    /**
     * Captures the full stack trace, causes included, by printing into a StringWriter. Any failure
     * is swallowed so the crash handler can still delegate.
     */
    private static void writeNativeCrash(Context context, Thread thread, Throwable throwable) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            // Flushes the PrintWriter so the whole trace is in the StringWriter before it is
            // appended below.
            printWriter.flush();
            String message = now()
                    + "\nThread: " + (thread == null ? "unknown" : thread.getName())
                    + "\nVersion: 1.0.22 (2026091902)"
                    + "\nBuildTime: 2026-09-19 19:09:05 +0800"
                    + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                    + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                    + "\n\n" + stringWriter;
            writeFile(context, LAST_NATIVE_CRASH_FILE, message);
        } catch (Exception ignored) {
        }
    }

    /**
     * From API 28 on, the long version code is cast to int, which keeps only its low 32 bits; for
     * example 0x100000005 becomes 5. Older SDKs read the int field directly.
     */
    private static int getVersionCode(PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return (int) packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }

    /**
     * Returns an empty string for a missing file. Lines are joined with '\n', and a read error
     * partway through returns whatever was read before it.
     */
    private static String readFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (Exception ignored) {
        }
        // trim drops the newline added after the last line, along with any leading or trailing
        // whitespace in the stored text.
        return builder.toString().trim();
    }

    /**
     * Unlike the other helpers, this throws, so callers either catch and reject or catch and
     * ignore; passing false to FileWriter truncates any earlier content.
     */
    private static void writeFile(Context context, String fileName, String content) throws Exception {
        File file = new File(context.getFilesDir(), fileName);
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(safeText(content));
        }
    }

    /**
     * Does nothing if the file is already absent.
     */
    private static void deleteFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call, because that class is not thread-safe and this
     * runs from the UI, bridge and crashing threads. Locale.US keeps the digits ASCII, and Z adds
     * the offset, such as +0000.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date());
    }

    /**
     * Turns null into an empty string, so string concatenation and file writes never produce the
     * text "null".
     */
    private static String safeText(String value) {
        return value == null ? "" : value;
    }

}
