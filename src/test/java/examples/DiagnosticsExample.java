package examples;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.talsatix.diagnostics.TalsatixDiagnosticsModule;
import com.talsatix.diagnostics.TalsatixDiagnosticsPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TreeMap;

/** The host's part for the React Native diagnostics module: two launches of an app that registers it. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Arguments.createMap() needs React Native's native library; a JavaOnlyMap stands in.
        try (MockedStatic<Arguments> arguments = mockStatic(Arguments.class)) {
            arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
            System.out.println("== first launch");
            BridgeReactContext reactContext = new BridgeReactContext(application);
            TalsatixDiagnosticsModule module = launch(reactContext);
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            reactContext.onHostResume(activity.get());
            module.recordJsError("TypeError: undefined is not a function", printing("recordJsError"));
            module.addBreadcrumb("torlevo: course opened", printing("addBreadcrumb"));
            module.applyCoursePlaybackSystemBars(printing("applyCoursePlaybackSystemBars"));
            module.applyLightNavigationBar(printing("applyLightNavigationBar"));
            module.restoreDefaultNavigationBar(printing("restoreDefaultNavigationBar"));
            module.applyDarkStatusBar("#202020", false, printing("applyDarkStatusBar"));
            module.applyLightStatusBar(null, true, printing("applyLightStatusBar"));
            module.restoreDefaultSystemBars(printing("restoreDefaultSystemBars"));
            shadowOf(Looper.getMainLooper()).idle();
            module.getDiagnostics(printing("getDiagnostics"));
            module.clearLastCrash(printing("clearLastCrash"));
            reactContext.onHostPause();
            activity.pause().stop();

            System.out.println("== second launch");
            // A new process starts with the platform's handler and the module's install flag unset.
            Field installed = TalsatixDiagnosticsModule.class.getDeclaredField("crashHandlerInstalled");
            installed.setAccessible(true);
            installed.setBoolean(null, false);
            Thread.setDefaultUncaughtExceptionHandler(platformHandler);
            launch(new BridgeReactContext(application)).getDiagnostics(printing("getDiagnostics"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platformHandler);
        }
    }

    private static TalsatixDiagnosticsModule launch(BridgeReactContext reactContext) {
        TalsatixDiagnosticsModule.installCrashHandler(reactContext.getApplicationContext());
        return (TalsatixDiagnosticsModule) new TalsatixDiagnosticsPackage().createNativeModules(reactContext).get(0);
    }

    private static Promise printing(String method) {
        return mock(Promise.class, invocation -> {
            Object[] args = invocation.getArguments();
            if (args[0] instanceof ReadableMap) {
                System.out.println(method + " -> " + invocation.getMethod().getName() + ":");
                new TreeMap<>(((ReadableMap) args[0]).toHashMap()).forEach((key, value) ->
                        System.out.println("  " + key + ": " + String.valueOf(value).replace("\n", "\n    ")));
            } else {
                System.out.println(method + " -> " + invocation.getMethod().getName() + " " + Arrays.toString(args));
            }
            return null;
        });
    }
}
