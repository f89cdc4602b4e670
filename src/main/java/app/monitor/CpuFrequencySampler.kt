/*
 * Reports the current clock of CPU core 7 to a callback at each tick. The sysfs read happens
 * inside the posted runnable, so it runs on the main thread rather than on the pool thread.
 * CpuFrequencyReader reads that core's current and maximum frequency nodes, and for the current
 * node it retries once after a chmod when the read returns the readError marker.
 */
package app.monitor

import android.text.TextUtils
import app.util.ShellExecutor
import com.ro.dualscreen.assistant.utils.FileUtil
import java.io.File
import java.io.FileFilter

class CpuFrequencySampler(
    intervalMillis: Int,
    private val callback: FrequencyCallback
) : PeriodicMonitorTask(intervalMillis) {

    interface FrequencyCallback {
        fun onFrequency(frequency: Long)
    }

    override fun sample() {
        mainHandler.post { reportFrequency(this) }
    }

    object CpuFrequencyReader {

        fun currentFrequency(): Long {
            val cpu7 = File("/sys/devices/system/cpu/cpu7")
            // A missing cpu7 directory gives 0, while an existing core whose node isn't numeric
            // gives -1, so the two cases yield different values.
            return if (cpu7.exists()) readCurFreqFile(cpu7) else 0L
        }

        fun maxFrequency(): Long {
            val cpu7 = File("/sys/devices/system/cpu/cpu7")
            return if (cpu7.exists()) readMaxFreqFile(cpu7) else 0L
        }

        private fun readCurFreqFile(cpuDir: File): Long {
            val nodePath = "${cpuDir.path}${File.separator}cpufreq${File.separator}cpuinfo_cur_freq"
            val value = FileUtil.readFile(nodePath, true)
            return if (value.trim() == "readError") {
                // Node not readable: relax its permissions and read again
                ShellExecutor.execute("chmod 444 $nodePath")
                val retried = FileUtil.readFile(nodePath, true).trim()
                if (TextUtils.isDigitsOnly(retried)) retried.toLong() else -1L
            } else if (TextUtils.isDigitsOnly(value)) {
                value.toLong()
            } else -1L
        }

        private fun readMaxFreqFile(cpuDir: File): Long {
            val nodePath = "${cpuDir.path}${File.separator}cpufreq${File.separator}cpuinfo_max_freq"
            val value = FileUtil.readFile(nodePath, true).trim()
            return if (TextUtils.isDigitsOnly(value)) value.toLong() else -1L
        }
    }

    companion object {
        private val cpuDirFilter = FileFilter { f -> isCpuDir(f) }

        private fun isCpuDir(dir: File): Boolean {
            val name = dir.name
            if (!name.startsWith("cpu")) return false
            // Every character after the "cpu" prefix must be a digit, so "cpu7" and "cpu12" match
            // and "cpufreq" doesn't. A bare "cpu" also matches because the range is empty.
            return (3 until name.length).none { name[it].code < '0'.code || name[it].code > '9'.code }
        }

        private fun reportFrequency(sampler: CpuFrequencySampler) {
            val freq = CpuFrequencyReader.currentFrequency()
            sampler.callback.onFrequency(freq)
        }
    }
}
