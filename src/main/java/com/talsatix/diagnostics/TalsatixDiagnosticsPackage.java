/*
 * Exposes TalsatixDiagnosticsModule to React Native, which asks the package for native modules and
 * view managers. Each createNativeModules call builds one new module bound to the given context.
 * No view managers are provided.
 */
package com.talsatix.diagnostics;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers {@link TalsatixDiagnosticsModule} with React Native; it has no views.
 */
public class TalsatixDiagnosticsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // singletonList returns a fixed-size list holding exactly this one module.
        return Collections.singletonList(new TalsatixDiagnosticsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
