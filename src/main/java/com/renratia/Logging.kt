/*
 * Gates debug output on one shared switch: log writes at DEBUG under the caller's tag only when
 * the Renratia tag is loggable, while logError always writes.
 */
package com.renratia

import android.util.Log

object Logging {
    private const val TAG = "Renratia"

    /** Debugging is on when the "Renratia" log tag is loggable at DEBUG. */
    @JvmStatic
    fun isDebuggingEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    @JvmStatic
    fun log(tag: String, message: String) {
        if (isDebuggingEnabled()) {
            Log.d(tag, message)
        }
    }

    @JvmStatic
    fun logError(tag: String, message: String, e: Throwable) {
        Log.e(tag, message, e)
    }
}
