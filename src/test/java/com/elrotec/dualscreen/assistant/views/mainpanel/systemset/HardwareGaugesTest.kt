package com.elrotec.dualscreen.assistant.views.mainpanel.systemset

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.view.View
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.component.CpuTempInfoComponent
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.CpuRingView
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.GpuRingView
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview.PwrRingView
import com.ro.dualscreen.assistant.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class HardwareGaugesTest {

    private val context get() = RuntimeEnvironment.getApplication()

    /** The texts the view draws, in drawing order. */
    private fun drawnTexts(view: View): List<String> {
        val canvas = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val shadow = shadowOf(canvas)
        return (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text }
    }

    @Test
    fun cpuTemperatureComesFromTheBatteryWhereTheZonesAreMissing() {
        // No thermal_zone48 off the device: the monitor reads the battery's 41.5 °C
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 415))
        val component = CpuTempInfoComponent(context, null)
        component.getCpuTemperatureMonitor().sample()
        ShadowLooper.idleMainLooper()
        assertEquals("41", drawnTexts(component).last())
    }

    @Test
    fun ringsShowTheirSamplesInTheirUnits() {
        // the nodes' top values are the device's; the rings are given the ones a device has
        val cpu = CpuRingView(context, null).apply { maxValue = 3.2f }
        cpu.onFrequency(3_140_000L)          // kHz
        val gpu = GpuRingView(context, null).apply { maxValue = 900f }
        gpu.onGpuFrequency(680_000_000L)     // Hz
        val pwr = PwrRingView(context, null)
        pwr.onPower(-3.5f)                   // W, either sign
        assertEquals("3.14", drawnTexts(cpu).last())
        assertEquals("680", drawnTexts(gpu).last())
        assertEquals("-3.50", drawnTexts(pwr).last())
    }
}
