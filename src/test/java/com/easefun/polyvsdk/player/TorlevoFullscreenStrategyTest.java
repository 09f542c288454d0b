package com.easefun.polyvsdk.player;

import static org.junit.Assert.*;

import org.junit.*;

public class TorlevoFullscreenStrategyTest {

    @Test
    public void orientationChoice() {
        assertTrue(TorlevoFullscreenStrategy.shouldUsePortrait(TorlevoFullscreenStrategy.AUTO, 720, 1280));
        assertFalse(TorlevoFullscreenStrategy.shouldUsePortrait(TorlevoFullscreenStrategy.AUTO, 720, 720));
        assertFalse(TorlevoFullscreenStrategy.shouldUsePortrait(TorlevoFullscreenStrategy.AUTO, 0, 10));
        assertTrue(TorlevoFullscreenStrategy.shouldUsePortrait(TorlevoFullscreenStrategy.PORTRAIT, 1280, 720));
        assertFalse(TorlevoFullscreenStrategy.shouldUsePortrait(TorlevoFullscreenStrategy.LANDSCAPE, 720, 1280));
        assertFalse(TorlevoFullscreenStrategy.isValid(3));
        assertTrue(TorlevoFullscreenStrategy.shouldChangeFullscreenState(false, true));
        assertFalse(TorlevoFullscreenStrategy.shouldChangeFullscreenState(true, true));
    }
}
