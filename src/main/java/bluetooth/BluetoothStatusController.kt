/*
 * Shows or hides a Bluetooth icon in the status bar to match whether any device is connected.
 * Constructing the controller registers it as the receiver's listener. init() sets the starting
 * visibility from a direct query, and onConnectionChanged keeps it current after that. release()
 * detaches the controller only while it is still the registered listener.
 */
package bluetooth

import android.view.View
import com.elrotec.dualscreen.assistant.views.statusbar.StatusBar
import com.elrotec.dualscreen.assistant.views.statusbar.bluetooth.BluetoothView
import com.ro.dualscreen.assistant.receivers.BluetoothReceiver
import com.ro.dualscreen.assistant.utils.Logger

class BluetoothStatusController(
    private val statusBar: StatusBar,
    private val bluetoothView: BluetoothView,
    private val bluetoothReceiver: BluetoothReceiver
) : BluetoothReceiver.BluetoothListener {

    private val tag: String = BluetoothStatusController::class.java.getSimpleName()

    init {
        bluetoothReceiver.setListener(this)
    }

    /**
     * Turning the adapter on or off leaves the icon untouched; only connection changes affect
     * visibility.
     */
    override fun onBluetoothStateChanged(isEnabled: Boolean) {

    }

    override fun onConnectionChanged(isConnected: Boolean) {
        Logger.logDebug(tag, "onConnectionChanged() -> isConnection = $isConnected")
        if (isConnected) {
            bluetoothView.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden icon takes no space in the status bar
            // layout.
            bluetoothView.visibility = View.GONE
        }
    }

    fun init() {
        val isAnyDeviceConnected: Boolean =
            bluetoothReceiver.isBluetoothConnected(statusBar.getContext())
        if (isAnyDeviceConnected) {
            Logger.logDebug(tag, "init -> isAnyDeviceConnected = true")
            bluetoothView.visibility = View.VISIBLE
        } else {
            bluetoothView.visibility = View.GONE
        }
    }

    fun release() {
        // The check keeps a listener that another object registered later from being cleared.
        if (bluetoothReceiver.getListener() == this) {
            bluetoothReceiver.setListener(null)
        }
    }
}
