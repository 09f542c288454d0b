/*
 * Checks density conversions and screen-size helpers on a Robolectric device with a 320 dp wide
 * portrait screen at xhdpi, where one dp is two pixels. It also checks that the orientation
 * helpers follow a configuration change made during the test.
 */
package net.torlevo.android.common.libs.lang.graphic

import net.torlevo.android.common.libs.app.PLVApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h480dp-port-xhdpi")
class DisplaysTest {
    @Before
    fun useThisApplication() {
        // The helpers read resources through PLVApplicationContext, so it is pointed at this
        // test's application before each test.
        PLVApplicationContext.applicationContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun convertsByDensityAndTruncates() {
        assertEquals(20, 10.dp().px())
        assertEquals(10, 20.px().dp())
        // 7 px / 2 = 3.5, which is truncated to 3 dp.
        assertEquals(3, 7.px().dp())
        assertEquals(20, 10.sp().px())
        assertEquals(10, 20.px().sp())
        // 320 dp × 2 = 640 px.
        assertEquals(640, getScreenWidth().px())
        // The height is asserted as at least 480 dp × 2 = 960 px rather than an exact value.
        assertTrue(getScreenHeight().px() >= 960)
    }

    @Test
    fun orientationFollowsTheConfiguration() {
        assertTrue(isPortrait())
        assertFalse(isLandscape())
        // Adding the land qualifier switches the current configuration to landscape.
        RuntimeEnvironment.setQualifiers("+land")
        assertTrue(isLandscape())
        assertFalse(isPortrait(null))
    }
}
