/*
 * Reads temperatures on the pool thread and posts them to the callback on the main thread. It
 * reads either five fixed thermal zones, each sent to its own setter, or a single battery
 * temperature when zones aren't supported or the battery source is chosen.
 */
package app.monitor

import app.thermal.ThermalInfo
import app.util.ThermalSource

class ThermalMonitor(
    intervalMillis: Int,
    private val callback: ThermalCallback
) : PeriodicMonitorTask(intervalMillis) {

    interface ThermalCallback {
        fun setZone48Temp(temp: Float)
        fun setZone36Temp(temp: Float)
        fun setZone43Temp(temp: Float)
        fun setZone69Temp(temp: Float)
        fun setZone94Temp(temp: Float)
    }

    override fun sample() {
        when {
            !ThermalSource.supportsThermalZones() || ThermalSource.usesBatteryTemperature() -> {
                val batteryInfo = ThermalInfo.batteryInfoHolder().current()
                // A missing battery reading is reported as 0.
                val temp = (batteryInfo?.temperature ?: 0).toFloat()
                mainHandler.post { reportBatteryTemp(this, temp) }
            }
            else -> {
                // Zone values are passed on as read, converted to float without scaling.
                val zone48f = ThermalInfo.readThermalZone("thermal_zone48/temp").toFloat()
                val zone36f = ThermalInfo.readThermalZone("thermal_zone36/temp").toFloat()
                val zone43f = ThermalInfo.readThermalZone("thermal_zone43/temp").toFloat()
                val zone69f = ThermalInfo.readThermalZone("thermal_zone69/temp").toFloat()
                val zone94f = ThermalInfo.readThermalZone("thermal_zone94/temp").toFloat()
                mainHandler.post { reportThermal(this, zone48f, zone36f, zone43f, zone69f, zone94f) }
            }
        }
    }

    companion object {
        private fun reportThermal(
            monitor: ThermalMonitor,
            zone48: Float, zone36: Float, zone43: Float, zone69: Float, zone94: Float
        ) {
            monitor.callback.setZone48Temp(zone48)
            monitor.callback.setZone36Temp(zone36)
            monitor.callback.setZone43Temp(zone43)
            monitor.callback.setZone69Temp(zone69)
            monitor.callback.setZone94Temp(zone94)
        }

        private fun reportBatteryTemp(monitor: ThermalMonitor, temp: Float) {
            // In battery mode only the zone48 setter is called, and the other four setters get no
            // call.
            monitor.callback.setZone48Temp(temp)
        }
    }
}
