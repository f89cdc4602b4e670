/*
 * A ring showing CPU frequency, fed by a CpuFrequencySampler that runs while the view is attached.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview

import android.content.Context
import android.util.AttributeSet
import app.monitor.CpuFrequencySampler
import app.ui.ringview.RingProgressView

/**
 * The CPU's current frequency in GHz against its top frequency; the nodes give kHz.
 */
class CpuRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    RingProgressView(context, attrs, defStyleAttr, defStyleRes), CpuFrequencySampler.FrequencyCallback {

    private val cpuFreqMonitor = CpuFrequencySampler(1500, this)

    init {
        // The top is read once at construction: 3,000,000 kHz divided by 1,000,000 gives 3.0 GHz.
        maxValue = CpuFrequencySampler.CpuFrequencyReader.maxFrequency() / 1_000_000f
    }

    fun getCpuFreqMonitor(): CpuFrequencySampler = cpuFreqMonitor

    override fun onFrequency(frequency: Long) {
        // Uses the same divisor as maxValue, so progress and top share one scale.
        setProgressWithAnimation(frequency / 1_000_000f)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        cpuFreqMonitor.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cpuFreqMonitor.stop()
    }
}
