/*
 * Robolectric tests for the status bar and its items: battery, Wi-Fi, Bluetooth, network speed and
 * clock. Each test attaches a view to a fresh activity and drives it with system broadcasts,
 * shadowed manager state or connectivity callbacks. It then drains the main looper and checks the
 * text, the icon or the visibility. The items register their receivers and callbacks only while
 * attached. When detached, the bar keeps only its battery item and rebuilds the rest on reattach.
 */
package com.elrotec.dualscreen.assistant.views.statusbar

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.views.statusbar.battery.BatteryView
import com.elrotec.dualscreen.assistant.views.statusbar.bluetooth.BluetoothView
import com.elrotec.dualscreen.assistant.views.statusbar.internetspeed.InternetSpeedView
import com.elrotec.dualscreen.assistant.views.statusbar.time.TimeView
import com.elrotec.dualscreen.assistant.views.statusbar.wifi.WifiView
import com.ro.dualscreen.assistant.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class StatusBarTest {
    /**
     * Read when the instance is created. JUnit makes a new instance for every test, so each test
     * sees its own application.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ThisApplication.context = app
        // a device with a battery, so charging is read from the battery broadcast
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true))
    }

    private fun attach(view: View): View {
        // A new activity for every call. The idle lets the work the view posts on attach, and its
        // first update, run before any check.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        ShadowLooper.idleMainLooper()
        return view
    }

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Finds the bar's one direct child of type T. single() fails when there are none or several.
     */
    private inline fun <reified T : View> StatusBar.item(): T =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<T>().single()

    @Test
    fun batteryShowsThePercentOfScaleAndTheBoltWhileCharging() {
        val battery = attach(LayoutInflater.from(app).inflate(R.layout.item_battery, null)) as BatteryView
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
        )
        ShadowLooper.idleMainLooper()
        val icon = battery.getChildAt(0) as BatteryView.BatteryIconView
        // 45 of a scale of 50 shows "90", because percent = 45 × 100 / 50.
        assertEquals("90", (battery.getChildAt(1) as TextView).text.toString())
        assertTrue(icon.isCharging())
        // Charging clears on POWER_DISCONNECTED, although the sticky battery broadcast still says
        // charging.
        send(Intent(Intent.ACTION_POWER_DISCONNECTED))
        assertFalse(icon.isCharging())
    }

    @Test
    fun wifiShowsWhileConnectedWithTheLevelDrawableOfItsRssi() {
        val wifiManager = app.getSystemService(WifiManager::class.java)
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setRssi(-50) })
        // Fixes the level that WifiManager reports, whatever the RSSI, so the drawable follows
        // this percentage.
        ShadowWifiManager.setSignalLevelInPercent(1f)
        val wifi = (attach(StatusBar(app, null)) as StatusBar).item<WifiView>()
        val icon = wifi.getChildAt(0) as ImageView
        fun network(state: NetworkInfo.State) = Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
            WifiManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)
        )

        send(network(NetworkInfo.State.CONNECTED))
        assertEquals(View.VISIBLE, wifi.visibility)
        assertEquals(R.drawable.ic_wifi_level_3, shadowOf(icon.drawable).createdFromResId)
        ShadowWifiManager.setSignalLevelInPercent(0f)
        // This broadcast carries no extras, so the view rereads the level from WifiManager rather
        // than from the intent.
        send(Intent(WifiManager.RSSI_CHANGED_ACTION))
        assertEquals(R.drawable.ic_wifi_level_0, shadowOf(icon.drawable).createdFromResId)
        send(network(NetworkInfo.State.DISCONNECTED))
        assertEquals(View.GONE, wifi.visibility)
    }

    @Test
    fun bluetoothShowsWhileADeviceIsConnected() {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(device))
        shadowOf(device).setConnected(true)
        // The device is connected before the bar is attached, so the item must check the current
        // state on attach and not wait for a broadcast.
        val bluetooth = (attach(StatusBar(app, null)) as StatusBar).item<BluetoothView>()
        assertEquals(View.VISIBLE, bluetooth.visibility)

        shadowOf(device).setConnected(false)
        // The connection state is changed before each broadcast, so the view can take it from the
        // device when the broadcast arrives.
        send(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        assertEquals(View.GONE, bluetooth.visibility)
        shadowOf(device).setConnected(true)
        send(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        assertEquals(View.VISIBLE, bluetooth.visibility)
    }

    @Test
    fun itemsReceiversAndCallbacksComeAndGoWithTheBar() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val bar = attach(StatusBar(app, null)) as StatusBar
        assertEquals(4, bar.childCount)
        (bar.parent as ViewGroup).removeView(bar)
        // After detaching, only the BatteryView child remains.
        assertEquals(listOf<View>(bar.item<BatteryView>()), (0 until bar.childCount).map { bar.getChildAt(it) })
        for (action in listOf(WifiManager.RSSI_CHANGED_ACTION, BluetoothDevice.ACTION_ACL_CONNECTED, Intent.ACTION_BATTERY_CHANGED)) {
            // Passing the action as the message names the action whose receiver is still
            // registered.
            assertTrue(action, shadowOf(app).getReceiversForIntent(Intent(action)).isEmpty())
        }
        assertTrue(connectivity.networkCallbacks.isEmpty())
        attach(bar)
        assertEquals(4, bar.childCount)
    }

    @Test
    fun speedShowsWhileANetworkIsUp() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val speed = attach(LayoutInflater.from(app).inflate(R.layout.item_internet_speed, null))
        assertEquals(View.GONE, speed.visibility)
        val network = ShadowNetwork.newInstance(1)
        // The test calls the registered callbacks itself. They reach the view only if it
        // registered one on attach, and the looper is drained before the visibility is checked.
        connectivity.networkCallbacks.forEach { it.onAvailable(network) }
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, speed.visibility)
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, speed.visibility)
    }

    @Test
    fun speedTextsCarryOneCorrectDecimal() {
        val speed = InternetSpeedView(app, null)
        // the view's rate rule: bytes now, bytes before, milliseconds between
        val format = InternetSpeedView::class.java.getDeclaredMethod(
            "formatSpeed", Long::class.java, Long::class.java, Long::class.java
        ).apply { isAccessible = true }
        // 1100 bytes in 1000 ms is 1100 B/s, and 1100 ÷ 1024 = 1.07 shows as "1.0". The divisor is
        // therefore 1024, and the second decimal is cut, not rounded.
        assertEquals("1.0KB/S", format.invoke(speed, 1100L, 0L, 1000L))
        // 1,100,000 B/s ÷ 1,048,576 = 1.05, which also shows as "1.0".
        assertEquals("1.0MB/S", format.invoke(speed, 1_100_000L, 0L, 1000L))
    }

    @Test
    fun clockFollowsTheSystemsHourSetting() {
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "12")
        val clock = attach(TimeView(app, null)) as TimeView
        val text = clock.getChildAt(0) as TextView
        // "12" gives h:mm with AM or PM. The regex must match the whole text.
        assertTrue(text.text.toString(), Regex("\\d{1,2}:\\d{2} [AP]M").matches(text.text))
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        // After the switch to "24", ACTION_TIME_CHANGED makes the view reread the setting, which
        // then gives two-digit HH:mm.
        send(Intent(Intent.ACTION_TIME_CHANGED))
        assertTrue(text.text.toString(), Regex("\\d{2}:\\d{2}").matches(text.text))
    }

    @Test
    fun tappingTheClockCleansMemoryAndToastsTheResult() {
        // Runs the clean task's background work straight away on the calling thread, so the toast
        // exists after one idle.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        attach(TimeView(app, null)).performClick()
        ShadowLooper.idleMainLooper()
        val toast = ShadowToast.getTextOfLatestToast()
        assertTrue(toast, Regex("Cleaned \\d+ processes, .+ available").matches(toast))
    }
}
