package com.renratia.extensions

import android.app.Activity
import android.content.res.Configuration

/** The game is landscape only. */
fun Activity.supportsOrientation(orientation: Int): Boolean = orientation == Configuration.ORIENTATION_LANDSCAPE
