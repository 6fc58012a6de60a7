/*
 * Ties a reset broadcast to one activity. start records the activity and registers this receiver
 * through it. The first broadcast unregisters, forgets the activity, relaunches the main activity
 * in a fresh task and finishes the old one.
 */
package com.renratia.broadcast

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.renratia.activity.RenraTiaMainActivity

/** On the Ziosk platform's reset broadcast, the game activity finishes and the app starts again. */
class ZioskResetReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_RESET = "ziosk.intent.action.RESET_GAME"
    }

    private var activity: Activity? = null

    fun start(activity: Activity) {
        this.activity = activity
        activity.registerReceiver(this, IntentFilter(ACTION_RESET))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // After the first reset the field is null, so any later delivery is ignored.
        val activity = activity ?: return
        activity.unregisterReceiver(this)
        this.activity = null
        activity.startActivity(Intent(activity, RenraTiaMainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
