/*
 * Forwards screen-on, screen-off and user-present (unlock) broadcasts to a ScreenListener between
 * the register and unregister calls.
 */
package com.ro.dualscreen.assistant.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class ScreenReceiver : BroadcastReceiver() {

    var listener: ScreenListener? = null

    fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        // Screen on and off broadcasts are delivered only to receivers registered at runtime like
        // this.
        context.registerReceiver(this, filter)
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException if this receiver is not currently
     * registered.
     */
    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    /**
     * A null intent, any other action or an unset listener makes this do nothing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_SCREEN_ON) {
            listener?.onScreenOn()
        } else if (intent?.action == Intent.ACTION_SCREEN_OFF) {
            listener?.onScreenOff()
        } else if (intent?.action == Intent.ACTION_USER_PRESENT) {
            listener?.onUserPresent()
        }
    }

    interface ScreenListener {
        fun onScreenOn()
        fun onScreenOff()
        fun onUserPresent()
    }

}
