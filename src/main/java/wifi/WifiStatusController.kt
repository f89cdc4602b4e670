/*
 * Shows a Wi-Fi icon in the status bar only while connected and keeps its signal level in step
 * with the RSSI. Constructing the controller sets it as the receiver's single listener. init()
 * sets the starting visibility and signal level from direct queries. The callbacks keep both
 * current after that, and release() clears the listener only if it is still this controller.
 * Enable and disable events are only logged.
 */
package wifi

import android.net.wifi.WifiInfo
import android.view.View
import com.elrotec.dualscreen.assistant.views.statusbar.StatusBar
import com.elrotec.dualscreen.assistant.views.statusbar.wifi.WifiView
import com.ro.dualscreen.assistant.receivers.WifiReceiver
import com.ro.dualscreen.assistant.utils.Logger

class WifiStatusController(
    private val statusBar: StatusBar,
    private val wifiView: WifiView,
    private val wifiReceiver: WifiReceiver
) : WifiReceiver.WifiListener {

    private val tag: String = WifiStatusController::class.java.getSimpleName()

    init {
        wifiReceiver.listener = this
    }

    /**
     * Enabling Wi-Fi alone does not show the icon; it appears only on a connection.
     */
    override fun onWifiEnabled() {
        Logger.logDebug(tag, "onWifiEnabled()")
    }

    override fun onWifiDisabled() {
        Logger.logDebug(tag, "onWifiDisabled()")
    }

    /**
     * The level is updated even while the icon is hidden.
     */
    override fun onRssiChanged(rssi: Int) {
        Logger.logDebug(tag, "onWifiRSSIChange() -> rssi $rssi")
        wifiView.setWifiRSSI(rssi)
    }

    /**
     * Connect states other than the two constants leave the icon as it is.
     */
    override fun onConnectionStateChanged(connectState: Int, wifiInfo: WifiInfo) {
        Logger.logDebug(tag, "onWifiConnectionStateChange() -> connectState = $connectState")
        // 0: connected, 1: disconnected
        if (connectState == WifiReceiver.WIFI_CONNECTED) {
            wifiView.visibility = View.VISIBLE
            // The RSSI from the event's WifiInfo is used, so the icon shows a level as soon as it
            // appears.
            val rssi: Int = wifiInfo.rssi
            wifiView.setWifiRSSI(rssi)
        } else if (WifiReceiver.WIFI_DISCONNECTED == connectState) {
            wifiView.visibility = View.GONE
        }
    }

    fun init() {
        val isWifiConnected: Boolean =
            wifiReceiver.isWifiConnected(statusBar.getContext())
        if (isWifiConnected) {
            wifiView.visibility = View.VISIBLE
            // The RSSI is read with a separate query after the connection check.
            wifiView.setWifiRSSI(wifiReceiver.getWifiRssi(statusBar.getContext()))
        } else {
            wifiView.visibility = View.GONE
        }
    }

    fun release() {
        // The check keeps a listener that another object assigned later from being cleared.
        if (wifiReceiver.listener == this) {
            wifiReceiver.listener = null
        }
    }
}
