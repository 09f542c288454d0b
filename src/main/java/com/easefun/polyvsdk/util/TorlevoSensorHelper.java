/*
 * Drives automatic screen rotation from the device sensor: an OrientationEventListener sorts each
 * reading into a near-portrait or near-landscape band and, when toggle's switch allows it, sets
 * the activity's orientation through TorlevoScreenUtils; enable and disable start and stop the
 * callbacks.
 */
package com.easefun.polyvsdk.util;

import android.app.Activity;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

public class TorlevoSensorHelper {

    private OrientationEventListener eventListener;

    private boolean switchFlag;
    private boolean isLandscape;

    public TorlevoSensorHelper(final Activity activity) {
        // Held weakly so the listener does not keep a finished activity alive; callbacks after it
        // is collected are ignored.
        final WeakReference<Activity> activityReference = new WeakReference<Activity>(activity);
        eventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                Activity currentActivity = activityReference.get();
                if (currentActivity == null) {
                    return;
                }

                boolean isPortrait = TorlevoScreenUtils.isPortrait(currentActivity);
                // The portrait band is 0–10, 350–359 and 170–190 degrees; -1 (orientation unknown)
                // is excluded, and readings between bands change nothing.
                if (((rotation > -1) && (rotation <= 10)) || rotation >= 350 || ((rotation <= 190) && (rotation >= 170))) {
                    if (!isPortrait && switchFlag && !isLandscape) {
                        TorlevoScreenUtils.setPortrait(currentActivity);
                    }
                    if (isPortrait && !isLandscape) {
                        // isLandscape alternates: after toggle(true, false) with a landscape
                        // screen, an upright reading calls setPortrait, the next one finds
                        // portrait and sets the flag true, which arms setLandscape for a later
                        // 80–100 or 260–280 reading, after which it flips back to false.
                        isLandscape = !isLandscape;
                    }
                } else if ((rotation <= 100 && rotation >= 80) || (rotation <= 280 && rotation >= 260)) {
                    if (isPortrait && switchFlag && isLandscape) {
                        TorlevoScreenUtils.setLandscape(currentActivity);
                    }
                    if (!isPortrait && isLandscape) {
                        isLandscape = !isLandscape;
                    }
                }
            }
        };
    }

    public void enable() {
        eventListener.enable();
    }

    public void disable() {
        eventListener.disable();
    }

    public void toggle(boolean switchFlag, boolean isLandscape) {
        this.switchFlag = switchFlag;
        this.isLandscape = isLandscape;
    }

}
