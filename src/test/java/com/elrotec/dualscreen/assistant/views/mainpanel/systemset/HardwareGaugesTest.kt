/*
 * Robolectric tests that check how the hardware gauges on the system-settings page turn readings
 * into the figures they draw. Each test feeds in a source: a sticky battery broadcast, a binder
 * service registered with ShadowServiceManager, a temporary file or /proc/meminfo. It then calls
 * sample() on the component's monitor, drains the main looper and reads the last text the view
 * drew. The order matters: sample first, then idle, then draw, because the figure only changes
 * once the main looper has run. The last test hosts the real fragment and checks that sampling
 * follows the page's resume and pause.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.aidl.IBatteryService
import app.monitor.PeriodicMonitorTask
import app.process.CleanProcessTask
import battery.BatteryServiceStandIn
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.component.CpuTempInfoComponent
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.component.FanInfoComponent
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.CpuRingView
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.GpuRingView
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.PwrRingView
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.RamRingView
import host.MeminfoDebug.Companion.meminfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HardwareGaugesTest {

    /**
     * A getter rather than a stored value, so every use reads the application Robolectric set up
     * for the test now running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** The texts the view draws, in drawing order. */
    private fun drawnTexts(view: View): List<String> {
        // The shadow canvas records every drawText call. The gauge's value text is the last one
        // drawn, and a view that draws no text makes last() in the tests throw
        // NoSuchElementException.
        val canvas = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val shadow = shadowOf(canvas)
        return (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text }
    }

    /**
     * EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 415 is 41.5 °C. Being sticky, the
     * broadcast still reaches receivers registered later, and a registerReceiver(null, …) read
     * still sees it.
     */
    private fun batteryTemperature(tenths: Int) =
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths))

    @Test
    fun cpuTemperatureComesFromTheBatteryWhereTheZonesAreMissing() {
        // No thermal_zone48 off the device: the monitor reads the battery's 41.5 °C
        batteryTemperature(415)
        val component = CpuTempInfoComponent(context, null)
        component.getCpuTemperatureMonitor().sample()
        ShadowLooper.idleMainLooper()
        // 41.5 °C is drawn as "41", so the fraction is dropped rather than rounded up.
        assertEquals("41", drawnTexts(component).last())
    }

    @Test
    fun fanShowsItsSpeedAsAShareOfTheTopSpeed() {
        // The figure 50 is 3000 out of 6000, so the share is taken of the top speed alone. A share
        // of the span from 1000 would give 40.
        ShadowServiceManager.addBinderService(BatteryServiceStandIn.NAME, IBatteryService::class.java, BatteryServiceStandIn(1000, 6000, 3000))
        val fan = FanInfoComponent(context, null)
        fan.getFanMonitor().sample()
        ShadowLooper.idleMainLooper()
        assertEquals("50", drawnTexts(fan).last())
        // a service gone before the next sample reaches the main thread leaves the figure as it was
        fan.getFanMonitor().sample()
        ShadowServiceManager.setServiceAvailability(BatteryServiceStandIn.NAME, false)
        ShadowLooper.idleMainLooper()
        // The figure is still 50: the lost service leaves neither 0 nor an empty text.
        assertEquals("50", drawnTexts(fan).last())
    }

    @Test
    fun anEmptySysfsNodeReadsAsZero() {
        // A fresh temp file is empty, as a sysfs node with nothing in it would be. deleteOnExit
        // removes it when the JVM ends.
        val node = File.createTempFile("node", null).apply { deleteOnExit() }
        assertEquals(0L, PeriodicMonitorTask.SysfsReader.readSysfsValue(node.path))
    }

    @Test
    fun ringsShowTheirSamplesInTheirUnits() {
        // the nodes' top values are the device's; the rings are given the ones a device has
        val cpu = CpuRingView(context, null).apply { maxValue = 3.2f }
        // 3,140,000 kHz ÷ 1,000,000 = 3.14 GHz, which is the drawn "3.14".
        cpu.onFrequency(3_140_000L)          // kHz
        val gpu = GpuRingView(context, null).apply { maxValue = 900f }
        // 680,000,000 Hz ÷ 1,000,000 = 680 MHz, drawn with no decimals.
        gpu.onGpuFrequency(680_000_000L)     // Hz
        val pwr = PwrRingView(context, null)
        pwr.onPower(-3.5f)                   // W, either sign
        assertEquals("3.14", drawnTexts(cpu).last())
        assertEquals("680", drawnTexts(gpu).last())
        // Power is drawn with two decimals and keeps its sign, so -3.5 becomes "-3.50".
        assertEquals("-3.50", drawnTexts(pwr).last())
    }

    @Test
    fun ramInUseComesFromProcMeminfo() {
        // Clearing the singleton makes getInstance() build MemoryStats again, so no figures are
        // carried over from an earlier test.
        CleanProcessTask.MemoryStats.instance = null
        val ram = RamRingView(context, null)
        ram.getMemoryMonitor().sample()
        ShadowLooper.idleMainLooper()
        // The total memory in bytes is divided by 1e9 to give GB.
        val total = CleanProcessTask.MemoryStats.getInstance().getTotalMemory(context) / 1e9f
        assertTrue(total > 0)
        // Used = total × (1 − MemAvailable/MemTotal). For example, 16 GB with a quarter available
        // gives 12 GB.
        val used = total * (1 - meminfo("MemAvailable").toFloat() / meminfo("MemTotal"))
        // The tolerance is 0.06 GB plus 6% of the used figure, so at 12 GB any text within 0.78
        // passes.
        assertEquals(used, drawnTexts(ram).last().toFloat(), 0.06f + used * 0.06f)
    }

    @Test
    fun gaugesAreSampledWhileThePageIsResumed() {
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The fragment's own lifecycle, not the test, starts and stops sampling here.
        page.get().supportFragmentManager.beginTransaction().add(android.R.id.content, SystemSetViewFragment()).commitNow()
        val cpuTemp = page.get().findViewById<CpuTempInfoComponent>(R.id.cpu_temp_info)
        // Waits on the wall clock: every 100 ms it idles the looper and redraws, until the text
        // matches or withinMillis runs out. Sampling is therefore caught even when it is not
        // driven by the looper alone.
        fun shows(text: String, withinMillis: Long): Boolean {
            val end = System.currentTimeMillis() + withinMillis
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                if (drawnTexts(cpuTemp).last() == text) return true
                Thread.sleep(100)
            }
            return false
        }
        batteryTemperature(300)
        // This view's text carries the unit, so 300 tenths shows as "30°C".
        assertTrue(shows("30°C", 3000))
        page.pause()
        batteryTemperature(450)
        // While the page is paused, 45 °C must not show for 2.5 s. After resume it must show
        // within 3 s.
        assertFalse(shows("45°C", 2500))
        page.resume()
        assertTrue(shows("45°C", 3000))
        page.pause().stop().destroy()
    }
}
