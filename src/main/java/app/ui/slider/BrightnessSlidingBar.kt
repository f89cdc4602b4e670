/*
 * Base for brightness sliders built on ObroRexView: it converts between raw brightness values and
 * 0..100 percentages, swaps the bar icon by progress, and forwards drags and commits to
 * subclasses. Subclasses implement updateSliding and onSlidingAttached. On detach, any held
 * controller is released and cleared.
 */
package app.ui.slider

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.system.BuildUtils
import brightness.BrightnessController
import com.ro.dualscreen.assistant.R
import com.ro.dualscreen.assistant.extension.divideInts
import obrorex.ObroRexView

/** 亮度条 */
abstract class BrightnessSlidingBar
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ObroRexView(context, attrs, defStyleAttr, defStyleRes) {

    // Nothing here assigns it. Detaching releases it and sets it to null.
    var mBrightnessA13: BrightnessController? = null

    /** Top of the raw scale: the controller's 0..65535 from Android 13, before it the 0..255 setting. */
    val brightnessMax get() = if (BuildUtils.isTiramisuOrLater()) BrightnessController.GAMMA_MAX.toInt() else 255

    /** Maps a value within [min, max] to a 0..100 percentage. */
    fun toPercent(value: Int, max: Int, min: Int): Int {
        return (divideInts(value - min, max - min) * 100).toInt()
    }

    /** Maps a 0..100 percentage back to a value within [min, max]. */
    fun percentToValue(percent: Int, max: Int, min: Int): Int {
        // Example: percent 50 with max 255 and min 0 gives 0.5 × 255 = 127.5, truncated to 127.
        return (percent * 0.01f * (max - min) + min).toInt()
    }

    open fun createBrightnessController(): BrightnessController {
        // Passes ignoreValue as the callback, so the default controller's reported values are
        // discarded.
        return BrightnessController(context, ::ignoreValue)
    }

    private fun ignoreValue(value: Int?) { }

    // Receives true while the user drags and false once the value is committed.
    abstract fun updateSliding(brightness: Int, slidingState: Boolean)
    abstract fun onSlidingAttached()

    /** monitor ObroRexView element's change, and change the sliding bar drawable */
    private val mOnSlidingProgressChanged = object : ObroRexView.OnSlidingProgressChangedListener {
        override fun onProgressChanged(max: Int, progress: Int) {
            // Progress above 50 shows the high icon, 1 to 50 the low icon, and 0 or less the
            // closed icon; exactly 50 counts as low.
            if (progress * 0.01f > 0.5f) {
                setSlidingBarDrawable(ContextCompat.getDrawable(context, R.drawable.img_brightness_high))
            } else if (progress * 0.01f > 0) {
                setSlidingBarDrawable(ContextCompat.getDrawable(context, R.drawable.img_brightness_low))
            } else {
                setSlidingBarDrawable(ContextCompat.getDrawable(context, R.drawable.img_brightness_closed))
            }
        }

        override fun onProgressDragged(value: Int) {
            updateSliding(value, true)
        }

        override fun onProgressCommitted(value: Int) {
            updateSliding(value, false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onSlidingAttached()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the field keeps a repeated detach from releasing the same controller twice.
        mBrightnessA13?.release()
        mBrightnessA13 = null
    }

    init {
        // The listener property is declared above this block, so it is already set here; moving
        // init above it would register null.
        setOnSlidingProgressChanged(mOnSlidingProgressChanged)
    }
}
