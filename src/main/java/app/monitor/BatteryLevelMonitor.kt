package app.monitor

import android.os.RemoteException
import app.aidl.IBatteryService
import app.service.ServiceConnector

class BatteryLevelMonitor(
    intervalMillis: Int,
    private val callback: BatteryLevelCallback
) : PeriodicMonitorTask(intervalMillis) {

    interface BatteryLevelCallback {
        fun onBatteryInfo(level: Int, pct: Int)
    }

    @Throws(RemoteException::class)
    override fun sample() {
        // Level is scaled by 100 and truncated on the worker thread. Nothing is posted while the
        // service is unavailable.
        getBatteryInfo()?.let { service ->
            val level = (service.getLevel() * 100).toInt()
            mainHandler.post { reportBatteryLevel(this, level) }
        }
    }

    companion object {
        fun getBatteryInfo(): IBatteryService? = ServiceConnector.getInstance().getBatteryService()

        /** The same service, asked for the fan's speed range. */
        fun getFanLevel(): IBatteryService? = getBatteryInfo()

        private fun reportBatteryLevel(monitor: BatteryLevelMonitor, level: Int) {
            // The percentage is fetched at delivery time on the main thread, not together with the
            // level; a service gone by then gets nothing delivered.
            getBatteryInfo()?.let { monitor.callback.onBatteryInfo(level, it.getPercentage()) }
        }
    }
}
