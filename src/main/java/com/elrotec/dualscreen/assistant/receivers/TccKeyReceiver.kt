/*
 * Turns "action.tcc.button.key.event" broadcasts into callbacks on a single optional KeyListener
 * held by this singleton. Call register before events can arrive; setListener can swap or clear
 * the target at any time.
 */
package com.elrotec.dualscreen.assistant.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object TccKeyReceiver : BroadcastReceiver() {

    /**
     * Only one listener is held, so setting a new one replaces the old, and null silences all
     * callbacks.
     */
    private var listener: KeyListener? = null

    fun getListener(): KeyListener? {
        return listener
    }

    fun register(context: Context){
        val intentFilter = IntentFilter()
        intentFilter.addAction("action.tcc.button.key.event")
        context.registerReceiver(this,intentFilter)
    }

    fun setListener(listener: KeyListener?) {
        this.listener = listener
    }

    fun unregister(context: Context){
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == "action.tcc.button.key.event") {
            // Both extras default to true, so an intent carrying neither is reported as a long
            // press.
            val isDown = intent.getBooleanExtra("key_action_down", true)
            val isLongPress = intent.getBooleanExtra("key_isLongPress", true)
            if (isDown) {
                if (isLongPress) {
                    listener?.onLongPress()
                } else {
                    listener?.onShortPress()
                }
            } else {
                // Key-up ignores the long-press flag.
                listener?.onKeyUp()
            }

        }
    }

    interface KeyListener {
        fun onKeyUp()
        fun onShortPress()
        fun onLongPress()
    }

}
