/*
 * Estimates the display frame rate by polling a SurfaceFlinger frame counter through a shell
 * service call and dividing the counter's change by the uptime elapsed between two samples. The
 * first sample after a start or a stop only sets the baseline.
 */
package app.monitor

import android.os.SystemClock
import java.io.IOException
import java.io.InputStreamReader

class FpsMonitor(
    intervalMillis: Int,
    private val callback: FpsCallback
) : PeriodicMonitorTask(intervalMillis) {

    private var lastFrameCount = 0
    private var lastSampleTime = 0L

    interface FpsCallback {
        fun onFps(fps: Float)
    }

    override fun sample() {
        try {
            val timestamp = SystemClock.uptimeMillis()
            val process = Runtime.getRuntime().exec("service call SurfaceFlinger 1013")
            val output = InputStreamReader(
                process.inputStream,
                Charsets.UTF_8
            ).readText()
            if (!output.startsWith("Result: Parcel(")) return
            if (output.contains("Error") || output.contains("error")) return

            // The counter is the 8 hex digits following the parcel prefix
            val idx = if (output[15].isDigit()) 15 else 16
            val frameCount = output.substring(idx, idx + 8).toInt(16)

            if (lastFrameCount != 0) {
                // For example, counters of 600 and then 660 taken 1000 ms apart give (660 - 600) ×
                // 1000 / 1000 = 60 fps.
                val fps = (frameCount - lastFrameCount) * 1000.0f / (timestamp - lastSampleTime)
                mainHandler.post { reportFps(this, fps) }
            }

            lastFrameCount = frameCount
            lastSampleTime = timestamp
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun stop() {
        if (isRunning()) {
            // Clearing the baseline makes the next start skip one report instead of dividing
            // against a stale count and time.
            lastFrameCount = 0
            lastSampleTime = 0L
        }
        super.stop()
    }

    companion object {
        private fun reportFps(monitor: FpsMonitor, fps: Float) {
            monitor.callback.onFps(Math.abs(fps))
        }
    }
}
