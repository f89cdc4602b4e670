/*
 * Gathers temperature sources in thousandths of a degree: a battery reading built from the sticky
 * battery broadcast, and raw reads of the kernel's thermal zone nodes.
 */
package app.thermal

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.monitor.PeriodicMonitorTask
import com.ro.dualscreen.assistant.application.BaseApplication

object ThermalInfo {

    /**
     * temperature is in thousandths of a degree Celsius, the unit of the thermal zones.
     */
    class BatteryInfo(val temperature: Int)

    fun interface Holder<T> {
        fun current(): T?
    }

    /**
     * Reads the sticky battery broadcast on each current() call; its temperature comes in tenths
     * of a degree. Null while no battery broadcast has been sent.
     */
    fun batteryInfoHolder(): Holder<BatteryInfo> = Holder {
        // A null receiver returns the current sticky intent without registering anything; tenths
        // times 100 gives thousandths, so 315 becomes 31500, and a missing extra gives 0.
        BaseApplication.context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.let { BatteryInfo(it.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) * 100) }
    }

    /**
     * name is a path below /sys/class/thermal, e.g. "thermal_zone48/temp" (thousandths of a degree).
     */
    fun readThermalZone(name: String): Long =
        PeriodicMonitorTask.SysfsReader.readSysfsValue("/sys/class/thermal/$name")
}
