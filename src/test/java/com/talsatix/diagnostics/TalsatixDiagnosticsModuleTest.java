/*
 * Exercises the diagnostics native module under Robolectric: crash handler installation, the
 * lifecycle and breadcrumb records kept in the app's files directory, JS error recording,
 * clearing, and the system-bar styling calls. Each test builds the module through its package and
 * reads results back through getDiagnostics, whose map is taken from the mocked promise. The
 * static install flags are reset by reflection before each test, and the JVM's default
 * uncaught-exception handler is restored afterwards, since both would otherwise carry over between
 * tests in the same JVM.
 */
package com.talsatix.diagnostics;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import com.facebook.react.bridge.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalsatixDiagnosticsModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, so tearDown can restore the handler that the install
     * calls replace.
     */
    private final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
    private MockedStatic<Arguments> arguments;
    private BridgeReactContext context;
    private TalsatixDiagnosticsModule module;

    @Before
    public void setUp() throws Exception {
        // Each test is a new process with the install flags unset.
        for (String flag : new String[] {"crashHandlerInstalled", "lifecycleTrackerInstalled"}) {
            Field field = TalsatixDiagnosticsModule.class.getDeclaredField(flag);
            field.setAccessible(true);
            // A null target is used because the flags are static; without this reset, a later
            // test's install call would find the flag set and do nothing.
            field.setBoolean(null, false);
        }
        arguments = mockStatic(Arguments.class);
        // getDiagnostics builds its map through Arguments.createMap, so the stub makes it return a
        // plain JavaOnlyMap.
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        context = new BridgeReactContext(app);
        module = (TalsatixDiagnosticsModule) new TalsatixDiagnosticsPackage().createNativeModules(context).get(0);
    }

    @After
    public void tearDown() {
        // The static mock is bound to this thread and must be closed, or the next test's
        // mockStatic fails because one is still registered.
        arguments.close();
        Thread.setDefaultUncaughtExceptionHandler(platformHandler);
    }

    @Test
    public void installCrashHandlerKeepsLastExitStateRunsOnceTracksActivitiesAndRecordsCrashes() throws Exception {
        // A lifecycle file left as if by an earlier run; installing must report it as
        // lastExitState and then write the new process_launch state.
        write("talsatix_lifecycle_state.txt", "State: background");
        var previous = mock(Thread.UncaughtExceptionHandler.class);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // The test only requires that a null context does not throw.
        TalsatixDiagnosticsModule.installCrashHandler(null);
        TalsatixDiagnosticsModule.installCrashHandler(app);
        var installed = Thread.getDefaultUncaughtExceptionHandler();
        // A repeat install with the flag already set must not wrap or replace the handler captured
        // above.
        TalsatixDiagnosticsModule.installCrashHandler(app);
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(diagnostics("lastExitState").endsWith("\nState: background"));
        assertTrue(diagnostics("currentLifecycleState").contains("State: process_launch\nActivity: none"));
        // setup() drives the activity through create, start and resume, and the tracker reports
        // foreground with the class's simple name.
        var activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(diagnostics("currentLifecycleState").contains("State: foreground\nActivity: Activity"));
        activity.pause().stop().destroy();
        assertTrue(diagnostics("currentLifecycleState").contains("State: background"));
        // The pattern must match the whole text, and . does not cross newlines, so these five
        // entries are exactly the ones recorded: started and paused events are not logged.
        assertTrue(diagnostics("breadcrumbs").matches(".* native: process launched\n.* activity created: Activity\n"
                + ".* activity resumed: Activity\n.* activity stopped: Activity\n.* activity destroyed: Activity"));
        var worker = new Thread("worker");
        var crash = new IllegalStateException("boom");
        // The handler is called directly rather than by throwing on the thread; it must record the
        // crash and then pass the same thread and throwable to the previous handler.
        installed.uncaughtException(worker, crash);
        verify(previous).uncaughtException(worker, crash);
        assertTrue(diagnostics("lastNativeCrash").matches("(?s).*\nThread: worker\n.*java.lang.IllegalStateException: boom.*"));
        assertTrue(diagnostics("breadcrumbs").endsWith(" native: uncaught exception on worker"));
    }

    @Test
    public void breadcrumbsKeepNewest12000CharsAndOnlyTorlevoMessagesGoToLogcat() {
        // The second entry alone, " torlevo: b" plus 7000 x's, is 7011 characters, so only the
        // newest 4989 characters of the first entry survive the 12000-character cut.
        String filler = "x".repeat(7000);
        TalsatixDiagnosticsModule.addNativeBreadcrumb(app, "a" + filler);
        TalsatixDiagnosticsModule.addNativeBreadcrumb(app, "torlevo: b" + filler);
        String breadcrumbs = diagnostics("breadcrumbs");
        assertEquals(12000, breadcrumbs.length());
        assertTrue(breadcrumbs.endsWith(" torlevo: b" + filler));
        // Only the entry with the torlevo: prefix reaches logcat under this tag; the other entry
        // is stored but not logged.
        assertEquals(List.of("torlevo: b" + filler), ShadowLog.getLogsForTag("TalsatixDiagnostics").stream().map(log -> log.msg).toList());
    }

    @Test
    public void diagnosticsStoreJsErrorsAndBreadcrumbsAndClearLastCrashKeepsLifecycleFile() throws Exception {
        write("talsatix_lifecycle_state.txt", "State: foreground");
        // Seeded so that clearLastCrash has stored content to empty.
        write("talsatix_last_native_crash.txt", "earlier crash");
        TalsatixDiagnosticsModule.installCrashHandler(app);
        // One promise is shared by three calls, which is why resolve(true) is verified three
        // times.
        Promise promise = mock(Promise.class);
        module.recordJsError("TypeError: x", promise);
        module.addBreadcrumb("screen opened", promise);
        assertTrue(diagnostics("lastJsError").endsWith("\nTypeError: x"));
        assertTrue(diagnostics("breadcrumbs").endsWith(" screen opened"));
        assertEquals(app.getPackageName(), diagnostics("packageName"));
        // Robolectric reports no installer, so the module falls back to the string unknown.
        assertEquals("unknown", diagnostics("installerPackageName"));
        module.clearLastCrash(promise);
        verify(promise, times(3)).resolve(true);
        // Cleared records read back as empty strings, not null, and the message names the key that
        // failed.
        for (String key : new String[] {"lastNativeCrash", "lastJsError", "lastExitState", "breadcrumbs"}) {
            assertEquals(key, "", diagnostics(key));
        }
        // The lifecycle file is kept by the clear and still holds the state written at install.
        assertTrue(diagnostics("currentLifecycleState").contains("State: process_launch"));
    }

    @Test
    public void systemBarMethodsResolveFalseWithoutCurrentActivity() {
        // With no current activity, all six calls resolve false on this one promise.
        Promise promise = mock(Promise.class);
        module.applyCoursePlaybackSystemBars(promise);
        module.applyLightNavigationBar(promise);
        module.restoreDefaultNavigationBar(promise);
        module.applyDarkStatusBar(null, false, promise);
        module.applyLightStatusBar(null, false, promise);
        module.restoreDefaultSystemBars(promise);
        verify(promise, times(6)).resolve(false);
    }

    @Test
    public void systemBarMethodsStyleTheCurrentActivityWindowOnTheUiThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes this activity the module's current activity, whose window the calls then style.
        context.onHostResume(activity);
        Promise promise = mock(Promise.class);
        module.applyLightNavigationBar(promise);
        module.applyLightStatusBar(null, false, promise);
        // The styling runs on the UI thread, so no promise is settled until assertBars runs the
        // main looper.
        verifyNoInteractions(promise);
        assertBars(activity, Color.WHITE, true, true);
        module.restoreDefaultNavigationBar(promise);
        // The #202020 argument reaches neither bar: the status bar stays transparent and the
        // restored navigation bar is #0E0B11, with both light appearances off.
        module.applyDarkStatusBar("#202020", false, promise);
        assertBars(activity, Color.parseColor("#0E0B11"), false, false);
        module.applyLightStatusBar("", true, promise);
        module.applyLightNavigationBar(promise);
        // The last call decides the result: course playback overrides the light calls before it,
        // giving a transparent navigation bar and no light appearance.
        module.applyCoursePlaybackSystemBars(promise);
        assertBars(activity, Color.TRANSPARENT, false, false);
        module.applyLightStatusBar("#FFFFFF", true, promise);
        module.applyLightNavigationBar(promise);
        module.restoreDefaultSystemBars(promise);
        assertBars(activity, Color.TRANSPARENT, false, false);
        // Counts all ten calls, including the first two once the looper has run.
        verify(promise, times(10)).resolve(true);
    }

    private static void assertBars(Activity activity, int navigationColor, boolean lightStatus, boolean lightNavigation) {
        // Runs the UI-thread work posted so far, so the window reflects every call made before
        // this point.
        shadowOf(Looper.getMainLooper()).idle();
        Window window = activity.getWindow();
        // A new compat controller reads the light-appearance flags currently set on the decor
        // view.
        WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(window, window.getDecorView());
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(navigationColor, window.getNavigationBarColor());
        assertEquals(lightStatus, bars.isAppearanceLightStatusBars());
        assertEquals(lightNavigation, bars.isAppearanceLightNavigationBars());
    }

    private String diagnostics(String key) {
        Promise promise = mock(Promise.class);
        module.getDiagnostics(promise);
        // This works only because getDiagnostics resolves synchronously: the map is the first
        // argument of the first call recorded on the fresh mock.
        return ((ReadableMap) mockingDetails(promise).getInvocations().iterator().next().getArgument(0)).getString(key);
    }

    private void write(String fileName, String text) throws Exception {
        // Creates or overwrites the file in the same directory where the module reads and writes
        // its records.
        Files.writeString(new File(app.getFilesDir(), fileName).toPath(), text);
    }
}
