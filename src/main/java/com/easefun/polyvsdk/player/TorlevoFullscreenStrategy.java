/*
 * Constants and static checks that decide fullscreen orientation: PORTRAIT and LANDSCAPE force the
 * answer, while AUTO picks portrait only for videos taller than wide.
 */
package com.easefun.polyvsdk.player;

public final class TorlevoFullscreenStrategy {

    public static final int AUTO = 0;
    public static final int LANDSCAPE = 1;
    public static final int PORTRAIT = 2;

    private TorlevoFullscreenStrategy() {
    }

    public static boolean isValid(int strategy) {
        return strategy == AUTO || strategy == LANDSCAPE || strategy == PORTRAIT;
    }

    public static boolean shouldChangeFullscreenState(boolean currentFullscreen,
                                                      boolean shouldFullscreen) {
        return currentFullscreen != shouldFullscreen;
    }

    public static boolean shouldUsePortrait(int strategy, int videoWidth, int videoHeight) {
        if (strategy == PORTRAIT) {
            return true;
        }
        if (strategy == LANDSCAPE) {
            return false;
        }
        // Reached for AUTO or any unlisted value; for example, 720x1280 gives portrait, while a
        // width of zero or less always gives landscape.
        return videoWidth > 0 && videoHeight > videoWidth;
    }

}
