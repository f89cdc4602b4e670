/*
 * Runs a subclass's sample in an endless loop on a pool thread, sleeping between rounds, until
 * stop cancels it. start submits only when no earlier submission is still running, and onPause and
 * onResume toggle sampling without ending the loop.
 */
package app.monitor

import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import app.util.ShellExecutor
import com.ro.dualscreen.assistant.utils.FileUtil
import com.ro.dualscreen.assistant.utils.Logger
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class PeriodicMonitorTask(private val intervalMillis: Int) : Runnable {

    /**
     * Volatile because onPause and onResume write it from other threads while run reads it on the
     * pool thread.
     */
    @Volatile
    private var paused = false
    private var future: Future<*>? = null
    val mainHandler = Handler(Looper.getMainLooper())

    @Throws(RemoteException::class)
    abstract fun sample()

    /**
     * The loop has no exit of its own. It ends when cancel(true) interrupts the sleep and the
     * sleep throws InterruptedException, or when sample throws.
     */
    final override fun run() {
        while (true) {
            if (!paused) {
                sample()
            }
            // The interval is floored at 500 ms, so 100 sleeps 500 and 2000 sleeps 2000.
            Thread.sleep(intervalMillis.toLong().coerceAtLeast(500L))
        }
    }

    fun start() {
        future.let {
            if (it == null || it.isDone) {
                future = executor.submit(this)
            } else Logger.logInfo(
                this::class.simpleName,
                "start（）-》 当前任务 $this 正在进行！"
            )
        }
    }

    open fun stop() {
        if (isRunning()) future!!.cancel(true)
    }

    fun isRunning(): Boolean {
        return future != null && !future!!.isDone
    }

    fun onPause() {
        paused = true
    }

    fun onResume() {
        paused = false
    }

    object SysfsReader {
        fun readSysfsValue(nodePath: String): Long {
            val value = FileUtil.readFile(nodePath, true).trim()
            return when {
                value == "readError" -> {
                    // Node not readable: relax its permissions and read again
                    ShellExecutor.execute("chmod 444 $nodePath")
                    parseSigned(FileUtil.readFile(nodePath, true).trim())
                }
                else -> parseSigned(value)
            }
        }

        // isDigitsOnly rejects '-', so the sign is split off first. For example, "-1500" gives
        // -1500, and "abc" or an empty node gives 0.
        private fun parseSigned(value: String): Long {
            val negative = value.startsWith("-")
            val parseValue = if (negative) value.replace("-", "") else value
            return if (parseValue.isNotEmpty() && TextUtils.isDigitsOnly(parseValue))
                parseValue.toLong().run { if (negative) 0 - this else this } else 0L
        }
    }

    companion object {
        /**
         * With no core threads and a SynchronousQueue, each submit takes an idle thread or a new
         * one, so every running monitor holds a thread. Idle threads end after 60 s.
         */
        private val executor = ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60,
            TimeUnit.SECONDS,
            SynchronousQueue()
        )
    }


}
