/*
 * Sets the requested orientation of the one activity passed in; other activities keep their own.
 */
package com.renratia.utils

import android.app.Activity
import android.content.pm.ActivityInfo

object ScreenOrientationManager {
    /** The game is landscape: either way up, as the sensor says. */
    fun setScreenOrientation(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
}
