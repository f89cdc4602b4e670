/*
 * Delivers available and total memory figures to a callback on the main thread each tick. The
 * reported numbers come from CleanProcessTask.MemoryStats, not from the ActivityManager snapshot
 * that sample refreshes.
 */
package app.monitor

import android.app.ActivityManager
import android.content.Context
import app.process.CleanProcessTask

class MemoryMonitor(
    private val context: Context,
    intervalMillis: Int,
    private val callback: MemoryCallback
) : PeriodicMonitorTask(intervalMillis) {

    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    /**
     * One MemoryInfo is reused and filled in place by every getMemoryInfo call, both from sample
     * on the pool thread and from totalMemory on the caller's thread.
     */
    private val memoryInfo = ActivityManager.MemoryInfo()

    interface MemoryCallback {
        fun onMemory(ram: Long, extraRam: Long)
    }

    override fun sample() {
        activityManager.getMemoryInfo(memoryInfo)
        mainHandler.post { reportMemory(this) }
    }

    val totalMemory: Long
        get() {
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo.totalMem
        }

    companion object {
        private fun reportMemory(monitor: MemoryMonitor) {
            monitor.callback.onMemory(
                CleanProcessTask.MemoryStats.getInstance().getDisplayAvailable(monitor.context),
                CleanProcessTask.MemoryStats.getInstance().getTotalMemory(monitor.context)
            )
        }
    }
}
