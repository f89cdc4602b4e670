/*
 * Listens for the custom volume-key broadcast and calls the up or down callback according to its
 * key_type extra.
 */
package com.ro.dualscreen.assistant.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * The listener can only be given through the constructor; with the default null, events are
 * received but dropped.
 */
class VolumeKeyReceiver(private var listener: VolumeKeyListener? = null) : BroadcastReceiver() {

    companion object {
        private const val ACTION_VOLUME_KEY_EVENT = "action.volume.key.event"
    }

    fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(ACTION_VOLUME_KEY_EVENT)
        }
        context.registerReceiver(this, filter)
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ACTION_VOLUME_KEY_EVENT) {
            // A missing key_type extra, or any value other than the two below, is ignored.
            when(intent.getStringExtra("key_type")) {
                "KEYCODE_VOLUME_UP" -> {
                    listener?.onVolumeUp()
                }
                "KEYCODE_VOLUME_DOWN" -> {
                    listener?.onVolumeDown()
                }
            }

        }
    }

    interface VolumeKeyListener {
        fun onVolumeUp()
        fun onVolumeDown()
    }
}
