/*
 * Shows one CPU temperature from a ThermalMonitor that reports zones through five callbacks. Each
 * callback stores its reading in a slot and redraws with the highest slot in degrees; the monitor
 * runs while the view is attached.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.component

import android.content.Context
import android.util.AttributeSet
import app.monitor.ThermalMonitor
import app.ui.hardware.HardwareInfoComponent

/**
 * CPU temperature in degrees Celsius: the hottest of the zones the monitor reads, or the battery's
 * temperature, which the monitor hands over as zone 48 alone. Readings come in thousandths of a
 * degree.
 */
class CpuTempInfoComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    HardwareInfoComponent(context, attrs, defStyleAttr, defStyleRes), ThermalMonitor.ThermalCallback {

    /**
     * Slots in callback order 48, 36, 43, 69, 94; each starts at 0 and keeps its last reading
     * until that zone reports again.
     */
    private val zoneTemps = FloatArray(5)
    private val cpuTemperatureMonitor = ThermalMonitor(1500, this)

    fun getCpuTemperatureMonitor(): ThermalMonitor = cpuTemperatureMonitor

    override fun setZone48Temp(temp: Float) = showZoneTemp(0, temp)
    override fun setZone36Temp(temp: Float) = showZoneTemp(1, temp)
    override fun setZone43Temp(temp: Float) = showZoneTemp(2, temp)
    override fun setZone69Temp(temp: Float) = showZoneTemp(3, temp)
    override fun setZone94Temp(temp: Float) = showZoneTemp(4, temp)

    private fun showZoneTemp(zone: Int, temp: Float) {
        zoneTemps[zone] = temp
        // E.g. slots 45000, 52000, 0, 0, 0 show 52.0.
        setContent(zoneTemps.max() / 1000f)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        cpuTemperatureMonitor.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cpuTemperatureMonitor.stop()
    }
}
