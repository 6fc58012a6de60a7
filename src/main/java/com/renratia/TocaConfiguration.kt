/*
 * Holds the platform as process-wide mutable state, Default until set.
 */
package com.renratia

object TocaConfiguration {
    enum class Platform { Default, Ziosk, Panasonic, Thales }

    /** The platform the app runs on. */
    var platform = Platform.Default
}
