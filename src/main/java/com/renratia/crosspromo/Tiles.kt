/*
 * Each tile lazily creates one button in the activity's content container and remembers whether it
 * should be enabled, reapplying that on every show, so a tile greyed while hidden comes back
 * greyed. hide removes the button and drops the reference, so the next show builds a new one.
 * Subclasses fix only the word, colour and gravity, and the promo tile adds a tap that opens its
 * current url.
 */
package com.renratia.crosspromo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import com.renratia.utils.ViewUtil

/**
 * A cross-promotion tile: a placeholder button with its word over the game, on the right and at
 * the top centre, clear of the banner (bottom left) and the prompt (top left).
 */
open class CrossPromoTile(private val word: String, private val color: Int, private val gravity: Int) {
    protected var button: Button? = null
    private var enabled = true

    open fun show(activity: Activity) {
        // A repeated show keeps the existing button instead of adding another.
        if (button == null) {
            val tile = Button(activity)
            tile.text = word
            ViewUtil.getRootContainer(activity).addView(tile, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity))
            button = tile
        }
        setEnabled(enabled, activity)
    }

    fun hide(activity: Activity) {
        button?.let { ViewUtil.getRootContainer(activity).removeView(it) }
        button = null
    }

    /** Enabled, the tile has its colour and white text; disabled, it is grey with black text. */
    fun setEnabled(enabled: Boolean, activity: Activity) {
        this.enabled = enabled
        button?.let {
            it.isEnabled = enabled
            it.setBackgroundColor(if (enabled) color else Color.LTGRAY)
            it.setTextColor(if (enabled) Color.WHITE else Color.BLACK)
        }
    }
}

class SettingsTile : CrossPromoTile("Settings", 0xFF1565C0.toInt(), Gravity.TOP or Gravity.RIGHT)

class GrownupsTile : CrossPromoTile("Grown-ups", 0xFF6A1B9A.toInt(), Gravity.TOP or Gravity.CENTER_HORIZONTAL)

/** Tapping the promo tile opens its url. */
class PromoTile : CrossPromoTile("Promo", 0xFF2E7D32.toInt(), Gravity.CENTER_VERTICAL or Gravity.RIGHT) {
    var url: String? = null

    fun show(url: String?, activity: Activity) {
        this.url = url
        show(activity)
        // The listener reads url when tapped, not when set, so a later show with another url
        // redirects the same button, and a null url makes the tap do nothing.
        button!!.setOnClickListener { this.url?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
    }
}
