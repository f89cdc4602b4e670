/*
 * Turns Wi-Fi system broadcasts into calls on an optional WifiListener, and also answers direct
 * questions about signal strength and connectivity. register subscribes the receiver to three
 * WifiManager actions. onReceive then reports radio on/off changes, connection state changes
 * mapped to the companion constants, and signal changes, each paired with a fresh read from
 * WifiManager. Callbacks are dropped while listener is null, and unregister must follow a register
 * on the same receiver.
 */
package com.ro.dualscreen.assistant.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Parcelable

class WifiReceiver : BroadcastReceiver() {

    /**
     * May be set before or after register; events that arrive while it is null are skipped.
     */
    var listener: WifiListener? = null

    interface WifiListener {
        fun onWifiEnabled()
        fun onWifiDisabled()
        fun onRssiChanged(rssi: Int)
        fun onConnectionStateChanged(state: Int, wifiInfo: WifiInfo)
    }

    /**
     * Codes passed to onConnectionStateChanged; they are this class's own values, not WifiManager
     * constants.
     */
    companion object {
        const val WIFI_DISCONNECTED: Int = 1
        const val WIFI_CONNECTING: Int = 2
        const val WIFI_CONNECTED: Int = 0
    }

    /**
     * Reads the level from the current connection info rather than from a broadcast extra, so it
     * also works outside onReceive.
     */
    fun getWifiRssi(context: Context): Int {
        val wifiService = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiService.connectionInfo
        return wifiInfo.rssi
    }

    /**
     * Returns true as soon as any known network reports Wi-Fi transport; with no networks, or none
     * with capabilities, it returns false.
     */
    @Suppress("DEPRECATION")
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val networks = connectivityManager.allNetworks
        for (network in networks) {
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true
            }
        }
        return false
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {
            // Intermediate states such as enabling, disabling and unknown (the default when the
            // extra is absent) match neither check and produce no callback.
            val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                listener?.onWifiDisabled()
            }
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                listener?.onWifiEnabled()
            }
        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION == action) {
            val parcelableExtra = intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO)
            if (null != parcelableExtra) {
                // The extra is cast to NetworkInfo; the WifiInfo passed along comes from
                // WifiManager at this moment, not from the intent.
                val networkInfo = parcelableExtra as NetworkInfo
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo

                // Only connecting, connected and disconnected are reported; other states such as
                // suspended fall into the empty branch.
                when (networkInfo.state) {
                    NetworkInfo.State.CONNECTING ->
                        listener?.onConnectionStateChanged(WIFI_CONNECTING, wifiInfo)
                    NetworkInfo.State.CONNECTED ->
                        listener?.onConnectionStateChanged(WIFI_CONNECTED, wifiInfo)
                    NetworkInfo.State.DISCONNECTED ->
                        listener?.onConnectionStateChanged(WIFI_DISCONNECTED, wifiInfo)
                    else -> {
                    }
                }
            }
        }
        if (WifiManager.RSSI_CHANGED_ACTION == action) {
            // The new value is read back through getWifiRssi instead of from the broadcast extra.
            listener?.onRssiChanged(getWifiRssi(context))
        }
    }

    fun register(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION)
        context.registerReceiver(this, intentFilter)
    }

    /**
     * The platform throws IllegalArgumentException if this receiver is not currently registered
     * with the context.
     */
    fun unregister(context: Context) { context.unregisterReceiver(this) }
}
