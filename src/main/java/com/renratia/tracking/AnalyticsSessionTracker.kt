/*
 * Hooks into the application's activity callbacks. A resume of a SessionTrackedActivity starts the
 * Session timer, and the matching pause tracks the event, which then carries the elapsed time.
 * Both calls go through Mixpanel.api with ?., so before Mixpanel.init they do nothing.
 */
package com.renratia.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.renratia.plugin.Mixpanel

/** Times a session from each resume of a SessionTrackedActivity to its pause. */
object AnalyticsSessionTracker {
    const val SESSION_EVENT = "Session"

    private var application: Application? = null

    /** Registers the tracking once per application. */
    fun init(activity: Activity) {
        // Identity check: a second activity of the same application returns here, so the callbacks
        // are never registered twice and no session is counted twice.
        if (application === activity.application) {
            return
        }
        application = activity.application
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity is SessionTrackedActivity) Mixpanel.api?.timeEvent(SESSION_EVENT)
            }

            override fun onActivityPaused(activity: Activity) {
                if (activity is SessionTrackedActivity) Mixpanel.api?.track(SESSION_EVENT)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
