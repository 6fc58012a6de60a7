package com.renratia.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object ViewUtil {
    /** Sticky immersive full screen: the system bars stay hidden until swiped in. */
    fun enableImmersive(activity: Activity) {
        // The flags replace the whole visibility value rather than adding to it, so any earlier
        // flag is dropped each time this runs.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /** The activity's content container. */
    fun getRootContainer(activity: Activity): ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!

    /** Follows first children down to a view that has none. */
    fun getLeafView(view: View): View {
        var leaf = view
        // For example, content → FrameLayout → [SurfaceView, View] gives the SurfaceView, and an
        // empty ViewGroup is itself the leaf.
        while (leaf is ViewGroup && leaf.childCount > 0) {
            leaf = leaf.getChildAt(0)
        }
        return leaf
    }
}
