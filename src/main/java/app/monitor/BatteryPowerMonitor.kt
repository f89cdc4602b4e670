/*
 * Samples battery current and voltage, multiplies them into one power value and delivers it to the
 * callback on the main thread.
 */
package app.monitor

import android.content.Context

class BatteryPowerMonitor(
    private val context: Context,
    intervalMillis: Int,
    private val callback: BatteryPowerCallback
) : PeriodicMonitorTask(intervalMillis) {

    interface BatteryPowerCallback {
        fun onPower(power: Float)
    }

    override fun sample() {
        // Each raw reading is divided by 1,000,000; for example 1500000 and 4000000 give 1.5 and
        // 4.0, so 6.0 is reported.
        val current = (SysfsReader.readSysfsValue("/sys/class/power_supply/battery/current_now") / 1_000_000f)
        val voltage = (SysfsReader.readSysfsValue("/sys/class/power_supply/battery/voltage_now") / 1_000_000f)
        val power = current * voltage
        mainHandler.post { reportPower(this, power) }
    }

    companion object {
        private fun reportPower(monitor: BatteryPowerMonitor, power: Float) {
            monitor.callback.onPower(power)
        }
    }
}
