/*
 * Keeps one analytics client in api. It is null until init, which builds it from the application
 * context, and it is read by the session tracker and by sendCachedData.
 */
package com.renratia.plugin

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI

/** The app's analytics, started by the main activity's initialisation. */
object Mixpanel {
    const val PROJECT_TOKEN = "YOUR_MIXPANEL_TOKEN"

    var api: MixpanelAPI? = null

    fun init(context: Context) {
        api = MixpanelAPI.getInstance(context.applicationContext, PROJECT_TOKEN, false)
    }

    /** Sends what the SDK has queued; fails when the analytics were never started. */
    fun sendCachedData() {
        api!!.flush()
    }
}
