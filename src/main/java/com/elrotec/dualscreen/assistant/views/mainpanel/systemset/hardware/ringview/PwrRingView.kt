/*
 * A ring for the battery's signed power, fed by a BatteryPowerMonitor while the view is attached.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.hardware.ringview

import android.content.Context
import android.util.AttributeSet
import app.monitor.BatteryPowerMonitor
import app.ui.ringview.RingProgressView

/**
 * The battery's power in watts, signed as current_now is: the ring runs clockwise from 0 for one
 * sign and counter-clockwise for the other, up to MAX_WATTS either way.
 */
class PwrRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    RingProgressView(context, attrs, defStyleAttr, defStyleRes), BatteryPowerMonitor.BatteryPowerCallback {

    private val pwrMonitor = BatteryPowerMonitor(context, 1500, this)

    /**
     * The bounds sit MAX_WATTS either side of a 0 median; they are fixed and never adjusted to the
     * readings.
     */
    init {
        maxValue = MAX_WATTS
        setMinValue(-MAX_WATTS)
        setMedianValue(0f)
    }

    override val whetherToReverse: Boolean
        get() = true

    fun getPwrMonitor(): BatteryPowerMonitor = pwrMonitor

    override fun onPower(power: Float) {
        // The reading is passed on in watts as received, with no clamping to MAX_WATTS here.
        setProgressWithAnimation(power)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pwrMonitor.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pwrMonitor.stop()
    }

    private companion object {
        const val MAX_WATTS = 20f
    }
}
