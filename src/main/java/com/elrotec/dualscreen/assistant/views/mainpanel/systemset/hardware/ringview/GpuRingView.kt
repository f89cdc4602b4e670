/*
 * A ring showing GPU frequency, fed by a GpuFrequencyMonitor that runs while the view is attached.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview

import android.content.Context
import android.util.AttributeSet
import app.monitor.GpuFrequencyMonitor
import app.ui.ringview.RingProgressView

/**
 * The GPU's current frequency in MHz against its top frequency; the nodes give Hz.
 */
class GpuRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    RingProgressView(context, attrs, defStyleAttr, defStyleRes), GpuFrequencyMonitor.GpuFrequencyCallback {

    private val gpuFreqMonitor = GpuFrequencyMonitor(1500, this)

    init {
        // The top is read once at construction: 900,000,000 Hz divided by 1,000,000 gives 900 MHz.
        maxValue = GpuFrequencyMonitor.maxGpuFrequency() / 1_000_000f
    }

    fun getGpuFreqMonitor(): GpuFrequencyMonitor = gpuFreqMonitor

    override fun onGpuFrequency(frequency: Long) {
        // Uses the same divisor as maxValue, so progress and top share one scale.
        setProgressWithAnimation(frequency / 1_000_000f)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        gpuFreqMonitor.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        gpuFreqMonitor.stop()
    }
}
