/*
 * A ring fed by a MemoryMonitor while attached; each report resets both the ring's top and its
 * progress.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview

import android.content.Context
import android.util.AttributeSet
import app.monitor.MemoryMonitor
import app.ui.ringview.RingProgressView

/**
 * Memory in use in GB (1000^3 bytes, as the memory figures are counted) against the total.
 */
class RamRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    RingProgressView(context, attrs, defStyleAttr, defStyleRes), MemoryMonitor.MemoryCallback {

    private val memoryMonitor = MemoryMonitor(context, 1500, this)

    fun getMemoryMonitor(): MemoryMonitor = memoryMonitor

    override fun onMemory(ram: Long, extraRam: Long) {
        // E.g. extraRam 8e9 and ram 3e9 give a top of 8 and progress 5.
        maxValue = extraRam / 1e9f
        setProgressWithAnimation((extraRam - ram) / 1e9f)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        memoryMonitor.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        memoryMonitor.stop()
    }
}
