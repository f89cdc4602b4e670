/*
 * Turns three Bluetooth broadcasts into two boolean callbacks on whatever listener is set when
 * each one arrives; with no listener set, they are dropped. register subscribes this receiver with
 * a filter for those actions. unregister must follow on the same context, because unregistering a
 * receiver that is not registered throws IllegalArgumentException.
 */
package com.ro.dualscreen.assistant.receivers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Relays Bluetooth broadcasts to at most one listener: the adapter switched on or off, and whether
 * any device is connected after a device connects or disconnects.
 */
class BluetoothReceiver : BroadcastReceiver() {

    /**
     * Replaced by each setListener call; null stops delivery without unregistering the receiver.
     */
    private var listener: BluetoothListener? = null

    interface BluetoothListener {
        fun onBluetoothStateChanged(isEnabled: Boolean)
        fun onConnectionChanged(isConnected: Boolean)
    }

    fun setListener(listener: BluetoothListener?) {
        this.listener = listener
    }

    fun getListener(): BluetoothListener? = listener

    /**
     * True while the adapter is on and one of its bonded devices is connected.
     */
    fun isBluetoothConnected(context: Context): Boolean {
        // Gives false when there is no BluetoothManager service or the device has no adapter.
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter ?: return false
        return adapter.isEnabled && adapter.bondedDevices.any { it.isConnected }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // Only STATE_ON reports true. STATE_TURNING_ON, STATE_TURNING_OFF, STATE_OFF and a
            // missing extra, which is read as ERROR, all report false.
            BluetoothAdapter.ACTION_STATE_CHANGED -> listener?.onBluetoothStateChanged(
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
            )
            // A connect always reports true without asking the adapter.
            BluetoothDevice.ACTION_ACL_CONNECTED -> listener?.onConnectionChanged(true)
            // Another device may still be connected when one disconnects.
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> listener?.onConnectionChanged(isBluetoothConnected(context))
        }
    }

    fun register(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        context.registerReceiver(this, intentFilter)
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }
}
