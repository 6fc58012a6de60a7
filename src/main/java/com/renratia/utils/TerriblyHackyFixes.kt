/*
 * Window-level workaround called per activity: the flag is set, not toggled, on that activity's
 * window only.
 */
package com.renratia.utils

import android.app.Activity
import android.view.WindowManager

object TerriblyHackyFixes {
    /** Views laid over Unity's surface, such as the white overlay, lose their alpha unless the window is hardware accelerated. */
    fun viewOverlayAlphaBug(activity: Activity) {
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
    }
}
