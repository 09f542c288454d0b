/*
 * Activity lifecycle callbacks that keep the counters in PLVApplicationContext in step. Starts and
 * stops move the started count, and resumes and pauses move the resumed count. They only take
 * effect once registered with an Application; the other callbacks do nothing.
 */
package net.torlevo.android.common.libs.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

object PLVApplicationContextLifecycle: Application.ActivityLifecycleCallbacks  {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        // The count starts from registration, so stopping an activity that started earlier still
        // lowers it.
        PLVApplicationContext.startedActivitiesCount ++
    }
    override fun onActivityStopped(activity: Activity) {
        PLVApplicationContext.startedActivitiesCount --
    }
    override fun onActivityResumed(activity: Activity) {
        PLVApplicationContext.resumedActivitiesCount ++
    }
    override fun onActivityPaused(activity: Activity) {
        PLVApplicationContext.resumedActivitiesCount--
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

}
