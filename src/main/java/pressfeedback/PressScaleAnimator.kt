package pressfeedback

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.util.MathUtils
import android.view.View

/**
 * A class that uses an animator to scale in/out when press/release is called.
 */
internal class PressScaleAnimator(private val view: View) {
    private var pressed = false
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = PRESS_TIME
        addUpdateListener { animator: ValueAnimator ->
            val value = animator.animatedValue as Float
            if (pressed) {
                // From current state to scale small
                view.scaleX = MathUtils.lerp(fromScaleX, PRESSED_SCALE, value)
                view.scaleY = MathUtils.lerp(fromScaleY, PRESSED_SCALE, value)
            } else {
                // From small state to current size
                view.scaleX = MathUtils.lerp(1F, fromScaleX, value)
                view.scaleY = MathUtils.lerp(1F, fromScaleY, value)
            }
        }
        // Add a listener that resets the fromScale values to the view's scale when the animation starts.
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Captures the current scale, so an interrupted animation continues from where it
                // stopped instead of jumping.
                fromScaleX = view.scaleX
                fromScaleY = view.scaleY
            }
        })
    }
    /**
     * Declared after animator, but the listeners only read these once an animation runs, after
     * construction.
     */
    private var fromScaleX = view.scaleX
    private var fromScaleY = view.scaleY

    fun release() {
        // Repeated releases are ignored, as are releases without a press.
        if (!pressed) {
            return
        }
        if (animator.isRunning) {
            // Cancelled so the restart captures the partly scaled size as its starting point.
            animator.cancel()
        }
        pressed = false
        animator.setFloatValues(1f, 0f)
        animator.start()
    }

    val isPressed: Boolean
    get() = pressed

    fun press() {
        if (pressed) {
            return
        }
        if (animator.isRunning) {
            animator.cancel()
        }
        pressed = true
        animator.setFloatValues(0f, 1f)
        animator.start()
    }

    companion object {
        private const val PRESSED_SCALE = 0.9f
        private const val PRESS_TIME = 50L
    }
}
