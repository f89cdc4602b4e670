/*
 * Shows the peak_refresh_rate system setting as a text chip and changes that setting on click.
 * While the view is attached, a content observer on the setting refreshes the text and background,
 * and a broadcast receiver for the calibration action keeps the calibrating flag current. A click
 * chooses from the device-model checks and that flag: toggle between 60 Hz and the highest rate
 * the default display supports, or show a timed dialog saying the model is unsupported or
 * calibration is in progress. Writing the setting fires the observer, which is how the chip
 * updates after a toggle.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.framerate

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Display
import androidx.core.content.ContextCompat
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.wiget.TCCTextView
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.utils.Logger
import device.DeviceUtils
import app.dialog.DialogHelper

class FrameRateModeView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) : TCCTextView(context, attrs, defStyleAttr, defStyleRes) {
    companion object {
        /**
         * Returns defaultRate when the setting has not been defined.
         */
        fun readPeakRefreshRate(context: Context, defaultRate: Float): Float {
            return Settings.System.getFloat(context.contentResolver, "peak_refresh_rate", defaultRate)
        }
    }

    private inner class RefreshRateObserver(handler: Handler) : ContentObserver(handler) {
        val uri: Uri = Settings.System.getUriFor("peak_refresh_rate")

        /**
         * The observer's handler is on the main looper, so this runs on the UI thread, where the
         * text and background may be changed.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            updateRefreshState()
        }
    }

    private val horizontalPadding = dpToPx(15)
    private val verticalPadding = dpToPx(2)
    private val refreshRateObserver = RefreshRateObserver(Handler( Looper.getMainLooper()))
    private val calibrationReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without the extra counts as calibrating, because the default is true.
            val isCalibration = intent.getBooleanExtra("calibration.state", true)
            calibrating = isCalibration
        }
    }
    private var display: Display? = null
    private var calibrating = false
    private var defaultRefreshRate: Float = 0f

    init {
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16).toFloat())
        val displayManager = context.getSystemService(DisplayManager::class.java)
        display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        // With no default display, 60 is used as the highest rate.
        defaultRefreshRate = display?.let { findMaxRefreshRate(it.supportedModes) } ?: 60f

        setOnClickListener { view ->
            Logger.logDebug(this::class.simpleName, "setOnClickListener(): 1")
            when(getRefreshMode()) {
                0 -> {
                    val currentRefreshRate = readPeakRefreshRate(context, display?.refreshRate ?: 60f)
                    // The comparison is exact: with a highest rate of 120, a stored 120 switches
                    // to 60, while a stored 60 or 90 switches to 120. When the setting is unset,
                    // the display's current rate is compared instead.
                    when(currentRefreshRate == defaultRefreshRate) {
                        true -> setPeakRefreshRate(60f)
                        false -> setPeakRefreshRate(defaultRefreshRate)
                    }
                }
                1 -> {
                    DialogHelper.showTimedDialog(context, getDisplay(), this, null, context.getString(R.string.frame_rate_title), context.getString(R.string.frame_rate_unsupported_model), 1500L)
                }
                2 -> {
                    DialogHelper.showTimedDialog(context, getDisplay(), this, null, context.getString(R.string.frame_rate_title), context.getString(R.string.frame_rate_calibrating), 1500L)
                }
            }
        }
    }

    private fun getRefreshMode(): Int {
        // The calibrating flag is consulted only for the three high-refresh models; any other
        // model gives 1 whatever the flag says.
        return when(DeviceUtils.isFirstHighRefreshModel() || DeviceUtils.isSecondHighRefreshModel() || DeviceUtils.isThirdHighRefreshModel()) {
            true -> when(calibrating) {
                true -> 2
                false -> 0
            }
            false -> 1
        }
    }

    /**
     * The search starts at 60, so a display whose modes are all at or below 60 yields 60.
     */
    private fun findMaxRefreshRate(modes: Array<Display.Mode>): Float {
        var maxRefreshRate = 60f
        modes.forEach { mode ->
            val refreshRate = mode.refreshRate
            // The rounded rate is used for the comparison, but the raw rate is what gets kept:
            // modes 59.94 and 120.00002 give 60 (because 60 > 60 fails) and then 120.00002.
            val roundRefreshRate = Math.round(refreshRate)

            if (roundRefreshRate > maxRefreshRate) {
                maxRefreshRate = refreshRate
            }
        }

        return maxRefreshRate
    }

    @SuppressLint("DefaultLocale")
    private fun updateRefreshState() {
        val currentRefreshRate = readPeakRefreshRate(context, display?.refreshRate ?: 60f)
        Logger.logDebug(FrameRateModeView::class.simpleName, "refreshState(): currentRefreshRate = $currentRefreshRate")
        // The label shows the rounded rate, so 119.88 displays as 120.
        text = context.getString(R.string.frame_rate_mode_hz, Math.round(currentRefreshRate))

        // 90 falls in the first range, so it gets the normal background. A value above 180 or
        // below 0 leaves the background unchanged.
        when(currentRefreshRate) {
            in 0f .. 90f -> {
                background = ContextCompat.getDrawable(getContext(), R.drawable.bg_refresh_rate_normal)
            }
            in 90f .. 180f -> {
                background = ContextCompat.getDrawable(getContext(), R.drawable.bg_refresh_rate_high)
            }
        }
    }

    private fun setPeakRefreshRate(value: Float): Boolean {
        // 直接修改 peak_refresh_rate
        Settings.System.putFloat(context.contentResolver, "min_refresh_rate", value)
        // Only the result of the peak write is returned, and the click listener does not use it.
        return Settings.System.putFloat(context.contentResolver, "peak_refresh_rate", value)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Descendant URIs are included. The immediate refresh is needed because the observer fires
        // only on later changes.
        context.contentResolver.registerContentObserver(refreshRateObserver.uri, true, refreshRateObserver)
        context.registerReceiver(calibrationReceiver, IntentFilter("user.enter.fps.calibration.action"))
        updateRefreshState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // These calls undo the two registrations made in onAttachedToWindow, which keeps the
        // observer and receiver tied to the time the view is attached.
        context.contentResolver.unregisterContentObserver(refreshRateObserver)
        context.unregisterReceiver(calibrationReceiver)
    }
}
