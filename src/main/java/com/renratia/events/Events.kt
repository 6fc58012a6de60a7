/*
 * Plain value classes with no behaviour: subscribers match on the class, and only the lifecycle,
 * configuration and cross-promo events carry data.
 */
package com.renratia.events

import android.content.res.Configuration

/** The events posted on the EventBus between the game activity and Unity's plugins. */
object Events {
    enum class Lifecycle { RESUME, PAUSE, DESTROY }

    enum class CrossPromoAction { SETTINGS, PROMO, GROWNUPS, ENABLE }

    class OnLifecycleEvent(val lifecycle: Lifecycle)

    class PauseUnityEvent

    class ResumeUnityEvent

    class RemoveOverlayEvent

    class OnConfigurationChangedEvent(val configuration: Configuration)

    class OnUIChangedEvent

    /** Shows (true) or hides (false) each tile; ENABLE enables or greys all three. */
    class CrossPromoEvent(val actions: Map<CrossPromoAction, Boolean>, val url: String?)
}
