/*
 * Passes a string to a named method on a named Unity game object.
 */
package com.renratia.utils

import com.unity3d.player.UnityPlayer

object UnityMessenger {
    fun sendMessage(gameObject: String, method: String, message: String) {
        UnityPlayer.UnitySendMessage(gameObject, method, message)
    }
}
