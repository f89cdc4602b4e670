/*
 * Reports the kgsl GPU's current devfreq frequency to a callback each tick. The node is read
 * inside the posted runnable, so on the main thread.
 */
package app.monitor

class GpuFrequencyMonitor(
    intervalMillis: Int,
    private val callback: GpuFrequencyCallback
) : PeriodicMonitorTask(intervalMillis) {

    interface GpuFrequencyCallback {
        fun onGpuFrequency(frequency: Long)
    }

    override fun sample() {
        mainHandler.post { reportGpuFrequency(this) }
    }

    companion object {
        /**
         * Unreadable or non-numeric nodes yield 0 from readSysfsValue.
         */
        fun currentGpuFrequency(): Long
            = SysfsReader.readSysfsValue("/sys/class/kgsl/kgsl-3d0/devfreq/cur_freq")

        fun maxGpuFrequency(): Long
            = SysfsReader.readSysfsValue("/sys/class/kgsl/kgsl-3d0/devfreq/max_freq")

        private fun reportGpuFrequency(monitor: GpuFrequencyMonitor) {
            monitor.callback.onGpuFrequency(currentGpuFrequency())
        }
    }
}
