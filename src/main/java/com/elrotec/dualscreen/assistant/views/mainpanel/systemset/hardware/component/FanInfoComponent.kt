/*
 * Shows a value from a BatteryLevelMonitor, which runs while the view is attached.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.component

import android.content.Context
import android.util.AttributeSet
import app.monitor.BatteryLevelMonitor
import app.ui.hardware.HardwareInfoComponent

/**
 * The fan's speed as a percentage of its top speed, from the device's battery and fan service.
 */
class FanInfoComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    HardwareInfoComponent(context, attrs, defStyleAttr, defStyleRes), BatteryLevelMonitor.BatteryLevelCallback {

    private val fanMonitor = BatteryLevelMonitor(1500, this)

    fun getFanMonitor(): BatteryLevelMonitor = fanMonitor

    override fun onBatteryInfo(level: Int, pct: Int) {
        // Only level is shown, as a float; pct is not used.
        setContent(level.toFloat())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with stop in onDetachedFromWindow; the view model's onResume and onPause act on
        // this same monitor.
        fanMonitor.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        fanMonitor.stop()
    }
}
