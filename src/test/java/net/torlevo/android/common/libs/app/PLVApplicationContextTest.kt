/*
 * Checks that PLVApplicationContext finds the running application again after its stored context
 * is cleared. It also checks that the PLVApplicationContextLifecycle callbacks keep the started
 * and resumed activity counts in step with one activity's lifecycle. Counts are compared against
 * values read just before that activity starts, so activities from other tests do not change the
 * result.
 */
package net.torlevo.android.common.libs.app

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PLVApplicationContextTest {
    @Test
    fun findsTheApplicationAndCountsActivities() {
        val app = RuntimeEnvironment.getApplication()
        // Clearing the stored context makes the next read look the application up again, and the
        // test expects that exact Robolectric instance back.
        PLVApplicationContext.applicationContext = null
        assertSame(app, PLVApplicationContext.applicationContext)
        assertTrue(PLVApplicationContext.isForeground())

        app.registerActivityLifecycleCallbacks(PLVApplicationContextLifecycle)
        // Baselines are read after registration, so the asserts below measure only what this one
        // activity changes.
        val started = PLVApplicationContext.startedActivitiesCount
        val resumed = PLVApplicationContext.resumedActivitiesCount
        // setup() drives the activity through create, start and resume, so each count should rise
        // by one.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(started + 1, PLVApplicationContext.startedActivitiesCount)
        assertEquals(resumed + 1, PLVApplicationContext.resumedActivitiesCount)
        // Pausing lowers only the resumed count; the activity stays counted as started until it is
        // stopped.
        controller.pause()
        assertEquals(resumed, PLVApplicationContext.resumedActivitiesCount)
        assertEquals(started + 1, PLVApplicationContext.startedActivitiesCount)
        controller.stop()
        assertEquals(started, PLVApplicationContext.startedActivitiesCount)
        // The callback object is shared, so unregistering keeps it from counting activities
        // created by later tests on the same application.
        app.unregisterActivityLifecycleCallbacks(PLVApplicationContextLifecycle)
    }
}
