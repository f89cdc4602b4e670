/*
 * Converts between a display's linear brightness and a 0..65535 gamma slider value. attachDisplay
 * registers one brightness-only display listener that feeds readBrightness into onChanged, and
 * release removes it. applyBrightness maps back from the slider value and picks a temporary or a
 * stored setting.
 */
package brightness

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.util.MathUtils
import android.view.Display
import com.android.internal.display.BrightnessUtils
import kotlin.math.roundToInt

/**
 * One display's brightness on the sliders' 0..65535 gamma scale: reads it, sets it, and reports
 * its changes to [onChanged] from [attachDisplay] until [release].
 */
class BrightnessController(context: Context, private val onChanged: (Int?) -> Unit) {

    private val displayManager = context.getSystemService(DisplayManager::class.java)
    private var display: Display? = null

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            // The listener hears every display, so only the attached one's id passes; with none
            // attached the id is null and nothing matches.
            if (displayId == display?.displayId) onChanged(readBrightness())
        }
    }

    fun attachDisplay(display: Display?) {
        // Releasing first keeps the listener from being registered twice; a null display leaves
        // the controller released.
        release()
        this.display = display ?: return
        displayManager.registerDisplayListener(
            displayListener, Handler(Looper.getMainLooper()),
            DisplayManager.EVENT_FLAG_DISPLAY_BRIGHTNESS
        )
    }

    /** Null while no display is attached or the display reports no brightness. */
    fun readBrightness(): Int? {
        val info = display?.brightnessInfo ?: return null
        // norm places brightness within its own min..max as 0..1, e.g. min 0.1, max 0.5,
        // brightness 0.3 gives 0.5, which is then gamma-converted and scaled to 0..65535.
        val linear = MathUtils.norm(info.brightnessMinimum, info.brightnessMaximum, info.brightness)
        return (BrightnessUtils.convertLinearToGamma(linear) * GAMMA_MAX).roundToInt()
    }

    /** While [tracking] (a drag) the value is only shown; otherwise it is also stored. */
    fun applyBrightness(tracking: Boolean, value: Int) {
        val display = display ?: return
        val info = display.brightnessInfo ?: return
        // The inverse of readBrightness: the slider value becomes a 0..1 gamma fraction, is
        // linearized, then mapped back into min..max.
        val linear = MathUtils.lerp(
            info.brightnessMinimum, info.brightnessMaximum,
            BrightnessUtils.convertGammaToLinear(value / GAMMA_MAX)
        )
        if (tracking) {
            displayManager.setTemporaryBrightness(display.displayId, linear)
        } else {
            displayManager.setBrightness(display.displayId, linear)
        }
    }

    fun release() {
        // Unregisters only while attached, matching the single registration in attachDisplay.
        if (display != null) displayManager.unregisterDisplayListener(displayListener)
        display = null
    }

    companion object {
        const val GAMMA_MAX = 65535f
    }
}
