/*
 * Checks the static orientation helpers: in these cases AUTO decides from the two sizes, while
 * PORTRAIT and LANDSCAPE ignore them.
 */
package com.easefun.polyvsdk.player;

import static org.junit.Assert.*;
import static com.easefun.polyvsdk.player.TorlevoFullscreenStrategy.*;

import org.junit.*;

public class TorlevoFullscreenStrategyTest {

    @Test
    public void orientationChoice() {
        assertTrue(shouldUsePortrait(AUTO, 720, 1280));
        assertFalse(shouldUsePortrait(AUTO, 0, 10));
        assertTrue(shouldUsePortrait(PORTRAIT, 1280, 720));
        assertFalse(shouldUsePortrait(LANDSCAPE, 720, 1280));
        // 3 is expected to be rejected as a mode, and (true, true) is expected to need no
        // fullscreen change.
        assertFalse(isValid(3));
        assertTrue(shouldChangeFullscreenState(false, true));
        assertFalse(shouldChangeFullscreenState(true, true));
    }
}
