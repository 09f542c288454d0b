/*
 * Plays out a host app using the diagnostics module over two simulated launches, printing how
 * every promise is settled. The first launch installs the crash handler, gets the module from its
 * package, records a JS error and a breadcrumb, runs each system-bar call against a resumed
 * activity, then reads and clears the diagnostics. The second launch resets the install flag and
 * handler and reads diagnostics again, showing what the first launch left on disk. The finally
 * block restores the JVM's handler even if a step throws.
 */
package examples;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.*;
import com.talsatix.diagnostics.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.*;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The host's part for the React Native diagnostics module: two launches of an app that registers it. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Saved so the second launch and the finally block can put back the handler that the
        // install replaced.
        Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Arguments.createMap() needs React Native's native library; a JavaOnlyMap stands in.
        try (MockedStatic<Arguments> arguments = mockStatic(Arguments.class)) {
            arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
            System.out.println("== first launch");
            BridgeReactContext reactContext = new BridgeReactContext(application);
            TalsatixDiagnosticsModule module = launch(reactContext);
            var activity = Robolectric.buildActivity(Activity.class).setup();
            // Gives the module a current activity; without one, the system-bar calls resolve
            // false.
            reactContext.onHostResume(activity.get());
            module.recordJsError("TypeError: undefined is not a function", printing("recordJsError"));
            module.addBreadcrumb("torlevo: course opened", printing("addBreadcrumb"));
            module.applyCoursePlaybackSystemBars(printing("applyCoursePlaybackSystemBars"));
            module.applyLightNavigationBar(printing("applyLightNavigationBar"));
            module.restoreDefaultNavigationBar(printing("restoreDefaultNavigationBar"));
            module.applyDarkStatusBar("#202020", false, printing("applyDarkStatusBar"));
            module.applyLightStatusBar(null, true, printing("applyLightStatusBar"));
            module.restoreDefaultSystemBars(printing("restoreDefaultSystemBars"));
            // Runs the styling posted to the main looper, which settles the system-bar promises
            // before the diagnostics are printed.
            shadowOf(Looper.getMainLooper()).idle();
            module.getDiagnostics(printing("getDiagnostics"));
            module.clearLastCrash(printing("clearLastCrash"));
            // The lifecycle state recorded as the host pauses and the activity stops stays on
            // disk, and the next launch reports it as the last exit state.
            reactContext.onHostPause();
            activity.pause().stop();

            System.out.println("== second launch");
            // A new process: the platform's handler, the install flag unset.
            Field installed = TalsatixDiagnosticsModule.class.getDeclaredField("crashHandlerInstalled");
            installed.setAccessible(true);
            installed.setBoolean(null, false);
            Thread.setDefaultUncaughtExceptionHandler(platformHandler);
            launch(new BridgeReactContext(application)).getDiagnostics(printing("getDiagnostics"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platformHandler);
        }
    }

    /**
     * Startup order as an app would follow it: install the handler with the application context,
     * then take the package's first native module.
     */
    private static TalsatixDiagnosticsModule launch(BridgeReactContext reactContext) {
        TalsatixDiagnosticsModule.installCrashHandler(reactContext.getApplicationContext());
        return (TalsatixDiagnosticsModule) new TalsatixDiagnosticsPackage().createNativeModules(reactContext).get(0);
    }

    private static Promise printing(String method) {
        // A default answer applies to every method, so resolve and reject both print, with list
        // and map entries split onto indented lines; every call returns null.
        return mock(Promise.class, invocation -> {
            String arguments = Arrays.asList(invocation.getArguments()).toString();
            System.out.println(method + " -> " + invocation.getMethod().getName() + " "
                    + arguments.replace("\n", "\n    ").replace(", ", ",\n  "));
            return null;
        });
    }
}
